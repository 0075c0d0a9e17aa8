package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' load error: an ad error with its code in a(). */
public class h_2 extends b_2 {
    public h_2(int code) {
        super(code);
    }
}
