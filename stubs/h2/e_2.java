package h2;

import android.content.Context;

import adstub.PlaceholderView;
import com.google.android.gms.ads.h_2;

/** Stand-in for Google Mobile Ads' banner view (see adstub.PlaceholderView): a destroy, b load, c pause, d resume. */
public class e_2 extends PlaceholderView {
    private String adUnitId;
    private a_2 listener;

    public e_2(Context context) {
        super(context);
    }

    /**
     * Ignored here; Google's AdView needs a size before loading and lays the banner out at it.
     */
    public void setAdSize(c_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void a() {
        listener = null;
        clear();
    }

    public void b(com.google.android.gms.ads.e_2 request) {
        later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fills(adUnitId)) {
                    showLoaded();
                    listener.h();
                } else {
                    listener.f(new h_2(NO_FILL));
                }
            }
        });
    }

    public void c() {
    }

    public void d() {
    }
}
