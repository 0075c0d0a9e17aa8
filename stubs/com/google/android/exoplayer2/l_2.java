package com.google.android.exoplayer2;

/** Stand-in for the media player library's timeline, which this code does not read. */
public class l_2 {
}
