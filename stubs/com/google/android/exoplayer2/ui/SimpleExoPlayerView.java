package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.k_2;

/** Stand-in for the media player library's view: a frame that holds the video surface. */
public class SimpleExoPlayerView extends FrameLayout {
    private k_2 player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public void setPlayer(k_2 player) {
        // Only stores the player; ExoPlayer's view also attaches its video output.
        this.player = player;
    }
}
