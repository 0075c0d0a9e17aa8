package h2;

import com.google.android.gms.ads.h_2;

/** Stand-in for Google Mobile Ads' banner listener: e closed, f failed to load, h loaded, i opened. */
public abstract class a_2 {
    public void e() {
    }

    public void f(h_2 loadAdError) {
    }

    public void h() {
    }

    public void i() {
    }
}
