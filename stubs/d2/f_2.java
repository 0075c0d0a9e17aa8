package d2;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the media player library's data source; a_2 is the factory that opens an address. */
public class f_2 {
    public interface a_2 {
        InputStream open(Uri uri) throws IOException;
    }
}
