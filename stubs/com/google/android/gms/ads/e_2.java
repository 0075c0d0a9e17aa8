package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request and its builder (a_2, built by g()). */
public class e_2 {
    public static class a_2 {
        public e_2 g() {
            return new e_2();
        }
    }
}
