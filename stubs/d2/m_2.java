package d2;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the media player library's default data source factory: http(s) goes to the HTTP factory, other addresses to the content resolver. */
public class m_2 implements f_2.a_2 {
    private final Context context;
    private final o_2 http;

    public m_2(Context context, Object listener, o_2 http) {
        this.context = context;
        this.http = http;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return http.open(uri);
        }
        // Asset addresses fail here, though the library's default source reads them.
        return context.getContentResolver().openInputStream(uri);
    }
}
