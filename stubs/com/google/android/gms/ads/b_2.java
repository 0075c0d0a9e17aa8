package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad error: a() is its code. */
public class b_2 {
    private final int code;

    public b_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
