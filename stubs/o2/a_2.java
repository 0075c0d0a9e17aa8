package o2;

import android.app.Activity;
import android.content.Context;

import adstub.PlaceholderView;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.h_2;
import h2.f_2;

/** Stand-in for Google Mobile Ads' interstitial (see adstub.PlaceholderView): a loads, b sets the callback, d shows. */
public class a_2 {
    private f_2 callback;

    public static void a(Context context, final String adUnitId, e_2 request, final b_2 loadCallback) {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                if (PlaceholderView.fills(adUnitId)) {
                    loadCallback.b(new a_2());
                } else {
                    loadCallback.a(new h_2(PlaceholderView.NO_FILL));
                }
            }
        });
    }

    public void b(f_2 callback) {
        this.callback = callback;
    }

    /** Shown and at once dismissed. */
    public void d(Activity activity) {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // Only the dismissal fires, with nothing on screen; Google's ad reports
                    // showing first and dismisses when closed.
                    callback.b();
                }
            }
        });
    }
}
