package e2;

import android.net.Uri;

/** Stand-in for the media player library's content type of an address: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
public class u_2 {
    public static int u(Uri uri) {
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase();
        if (path.endsWith(".mpd")) {
            return 0;
        }
        if (path.endsWith(".ism") || path.endsWith(".isml") || path.endsWith(".ism/manifest") || path.endsWith(".isml/manifest")) {
            return 1;
        }
        return path.endsWith(".m3u8") ? 2 : 3;
    }
}
