package b2;

/** Stand-in for the media player library's track selector (nothing to select without a renderer). */
public class c_2 {
    public c_2(a_2.a_3 selectionFactory) {
    }
}
