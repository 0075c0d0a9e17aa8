package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads' initialisation (no ad service here): nothing to set up. */
public class MobileAds {
    public static void a(Context context) {
    }
}
