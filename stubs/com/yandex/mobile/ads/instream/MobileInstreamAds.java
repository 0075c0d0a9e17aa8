package com.yandex.mobile.ads.instream;

/** Stand-in for Yandex Mobile Ads' instream settings: nothing to preload here. */
public class MobileInstreamAds {
    public static void setAdGroupPreloading(boolean preloading) {
    }
}
