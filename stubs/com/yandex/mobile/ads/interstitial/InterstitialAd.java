package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import adstub.PlaceholderView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

/** Stand-in for Yandex Mobile Ads' interstitial (see adstub.PlaceholderView): shown, then dismissed. */
public class InterstitialAd {
    private String adUnitId;
    private InterstitialAdEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (PlaceholderView.fills(adUnitId)) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(new AdRequestError(PlaceholderView.NO_FILL));
                }
            }
        });
    }

    public void show() {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Both callbacks come in one posted task with nothing on screen, unlike
                    // Yandex's ad, which stays up until closed.
                    listener.onAdShown();
                    listener.onAdDismissed();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
