package z0;

/** Stand-in for the media player library's playback parameters, which this code does not read. */
public class i_2 {
}
