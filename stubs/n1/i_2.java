package n1;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the media player library's media source: open() opens its manifest. */
public interface i_2 {
    InputStream open() throws IOException;
}
