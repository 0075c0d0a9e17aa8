package p1;

/** Stand-in for the media player library's DASH chunk source; a_2 is its factory over a data source factory. */
public class f_2 {
    public static class a_2 {
        public a_2(d2.f_2.a_2 dataSourceFactory) {
        }
    }
}
