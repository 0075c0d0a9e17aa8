package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for the media player library's factory. */
public class d_2 {
    public static k_2 a(Context context, b2.c_2 trackSelector) {
        return new k_2();
    }
}
