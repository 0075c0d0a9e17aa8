package d2;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the media player library's HTTP data source factory: opens http(s) addresses with
 * the user agent and timeouts given. The transfer listener, always null here, is not used.
 */
public class o_2 implements f_2.a_2 {
    private final String userAgent;
    private final int connectMs;
    private final int readMs;
    private final boolean crossProtocolRedirects;

    public o_2(String userAgent, Object listener, int connectMs, int readMs, boolean crossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectMs = connectMs;
        this.readMs = readMs;
        this.crossProtocolRedirects = crossProtocolRedirects;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectMs);
            connection.setReadTimeout(readMs);
            connection.setRequestProperty("User-Agent", userAgent);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (status / 100 == 3 && location != null && crossProtocolRedirects && redirects < 20) {
                url = new URL(url, location);
                continue;
            }
            // Codes from 300 to 399 that are not followed pass through here; the library's HTTP
            // source rejects any code outside 200 to 299.
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + uri);
            }
            return connection.getInputStream();
        }
    }
}
