package com.my.target.ads;

import android.content.Context;

/** Stand-in for myTarget's interstitial: its listener has no methods here, so loads and shows report nothing. */
public class InterstitialAd {
    public InterstitialAd(int slotId, Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
    }

    public void load() {
    }

    public void show() {
    }

    public void destroy() {
    }

    public interface InterstitialAdListener {
    }
}
