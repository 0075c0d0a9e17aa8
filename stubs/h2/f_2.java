package h2;

/** Stand-in for Google Mobile Ads' full-screen content callback: b() the ad was dismissed. */
public abstract class f_2 {
    public void b() {
    }
}
