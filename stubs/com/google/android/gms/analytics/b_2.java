package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for the analytics service (stubs/): i() the instance, k() a tracker of a tracking id. */
public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 i(Context context) {
        return INSTANCE;
    }

    public f_2 k(String trackingId) {
        return new f_2(trackingId);
    }
}
