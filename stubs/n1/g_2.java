package n1;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the media player library's source that wraps another (looping): it reads what the wrapped one reads. */
public class g_2 implements i_2 {
    private final i_2 source;

    public g_2(i_2 source) {
        this.source = source;
    }

    @Override
    public InputStream open() throws IOException {
        return source.open();
    }
}
