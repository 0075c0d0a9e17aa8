package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/** Stand-in for AppLovin's interstitial factory. */
public class AppLovinInterstitialAd {
    /**
     * Both arguments go unused here.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
