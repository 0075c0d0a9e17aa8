package o2;

import com.google.android.gms.ads.h_2;

/** Stand-in for Google Mobile Ads' interstitial load callback: b loaded, a failed. */
public abstract class b_2 {
    public void b(a_2 interstitialAd) {
    }

    public void a(h_2 loadAdError) {
    }
}
