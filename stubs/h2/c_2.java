package h2;

/** Stand-in for Google Mobile Ads' ad size: i is the standard banner. */
public class c_2 {
    public static final c_2 i = new c_2();
}
