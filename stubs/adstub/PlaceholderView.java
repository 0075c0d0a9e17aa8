package adstub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in shared by the ad SDK stand-ins of stubs/ (no ad service is reached): a banner is this
 * plain view, showing the word "Ad" once loaded, and every answer of a network comes later on the
 * main thread. A load fills when an ad unit id is given, else it fails with NO_FILL.
 */
public class PlaceholderView extends TextView {
    public static final int NO_FILL = 3;

    public PlaceholderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight(50);
    }

    public void showLoaded() {
        setText("Ad");
        setTextColor(0xFF000000);
        setBackgroundColor(0xFFFFD54F);
    }

    /** What a destroyed banner shows: nothing. */
    public void clear() {
        setText("");
        setBackground(null);
    }

    public static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }
}
