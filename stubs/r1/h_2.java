package r1;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the media player library's HLS source: its playlist is the address, read through the data source factory. */
public class h_2 implements n1.i_2 {
    private final Uri uri;
    private final d2.f_2.a_2 dataSourceFactory;

    public h_2(Uri uri, d2.f_2.a_2 dataSourceFactory, int minLoadableRetryCount, Handler handler, Object listener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public InputStream open() throws IOException {
        // Only the playlist; the library's HLS source also fetches segments.
        return dataSourceFactory.open(uri);
    }
}
