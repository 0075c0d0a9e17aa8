package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Stand-in for the analytics tracker: sending a hit writes it to the log, nothing else. */
public class f_2 {
    private final String trackingId;

    f_2(String trackingId) {
        this.trackingId = trackingId;
    }

    public void d(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + hit);
    }
}
