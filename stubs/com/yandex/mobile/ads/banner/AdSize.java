package com.yandex.mobile.ads.banner;

/** Stand-in for Yandex Mobile Ads' banner size. */
public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();
}
