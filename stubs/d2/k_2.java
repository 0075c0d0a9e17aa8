package d2;

/** Stand-in for the media player library's bandwidth meter. */
public class k_2 {
}
