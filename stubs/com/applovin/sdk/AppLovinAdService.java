package com.applovin.sdk;

import adstub.PlaceholderView;

/** Stand-in for AppLovin's ad service (see adstub.PlaceholderView): it takes no ad unit id, so every load fills. */
public class AppLovinAdService {
    /**
     * Always fills here, while AppLovin's service can fail.
     */
    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        PlaceholderView.later(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd());
            }
        });
    }
}
