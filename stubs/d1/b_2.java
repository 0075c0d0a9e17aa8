package d1;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Stand-in for the media player library's OkHttp data source factory: opens addresses through the given client, so its interceptors apply. */
public class b_2 implements d2.f_2.a_2 {
    private final OkHttpClient client;
    private final String userAgent;

    /**
     * The meter is dropped; the library's factory hands it to its data sources as transfer
     * listener.
     */
    public b_2(OkHttpClient client, String userAgent, d2.k_2 bandwidthMeter) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        Response response = client.newCall(new Request.Builder().url(uri.toString()).header("User-Agent", userAgent).build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + uri);
        }
        return response.body().byteStream();
    }
}
