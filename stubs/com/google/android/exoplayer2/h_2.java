package com.google.android.exoplayer2;

/** Stand-in for the media player library's player type; a_2 is its event listener. */
public interface h_2 {
    interface a_2 {
        /** 2 buffering, 3 ready. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void e(b_2 error);

        void h(z0.i_2 parameters);

        void i(n1.p_2 trackGroups, b2.g_2 trackSelections);

        void j(l_2 timeline, Object manifest);

        void c(boolean isLoading);

        void d(int reason);

        void b();
    }
}
