package com.yandex.mobile.ads.banner;

import android.content.Context;

import adstub.PlaceholderView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/** Stand-in for Yandex Mobile Ads' banner view (see adstub.PlaceholderView). */
public class BannerAdView extends PlaceholderView {
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored here; in Yandex Mobile Ads the size sets the banner's dimensions.
     */
    public void setAdSize(AdSize size) {
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fills(adUnitId)) {
                    showLoaded();
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(new AdRequestError(NO_FILL));
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        clear();
    }
}
