package n1;

/** Stand-in for the media player library's track groups, which this code does not read. */
public class p_2 {
}
