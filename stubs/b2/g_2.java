package b2;

/** Stand-in for the media player library's track selections, which this code does not read. */
public class g_2 {
}
