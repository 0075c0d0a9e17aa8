package com.applovin.adview;

import adstub.PlaceholderView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/** Stand-in for AppLovin's interstitial dialog: showing reports the ad displayed, then hidden. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener listener;

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is shown here, and adHidden follows adDisplayed at once, while AppLovin hides the ad
     * only when a user closes it.
     */
    public void showAndRender(final AppLovinAd ad) {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                }
            }
        });
    }
}
