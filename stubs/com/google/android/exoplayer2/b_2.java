package com.google.android.exoplayer2;

/** Stand-in for the media player library's playback error: the cause is why the source could not be read. */
public class b_2 extends Exception {
    public b_2(Throwable cause) {
        super(cause);
    }
}
