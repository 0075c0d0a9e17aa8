package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Stand-in for the media player library's player (stubs/; no video is decoded, that part is a
 * renderer). h(source) reads the source's manifest through its data source off the main thread;
 * on the main thread the listeners then hear state 2 and 3, or e(error) with the cause. stop()
 * drops a pending load.
 */
public class k_2 implements h_2 {
    private final ArrayList<h_2.a_2> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int generation;

    public void f(h_2.a_2 listener) {
        listeners.add(listener);
    }

    public void J(TextureView surface) {
    }

    public void h(final n1.i_2 source) {
        final int prepared = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception failure = null;
                try (InputStream manifest = source.open()) {
                    byte[] buffer = new byte[8192];
                    while (manifest.read(buffer) != -1) {
                        // The whole manifest is read.
                    }
                } catch (Exception e) {
                    failure = e;
                }
                final Exception error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        for (h_2.a_2 listener : new ArrayList<>(listeners)) {
                            if (prepared != generation) {
                                return;
                            }
                            if (error != null) {
                                listener.e(new b_2(error));
                            } else {
                                listener.onPlayerStateChanged(playWhenReady, 2);
                                listener.onPlayerStateChanged(playWhenReady, 3);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        generation++;
    }

    public void release() {
        generation++;
        listeners.clear();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }
}
