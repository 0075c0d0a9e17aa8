package b2;

/** Stand-in for the media player library's adaptive track selection; a_3 is its factory. */
public class a_2 {
    public static class a_3 {
        public a_3(d2.k_2 bandwidthMeter) {
        }
    }
}
