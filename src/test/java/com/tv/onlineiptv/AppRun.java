/*
 * Static helpers shared by the app's Robolectric tests. They keep a single server replacement,
 * pump the paused main looper alongside the app's real threads, fake a tap and a permission
 * answer, and read the names a list shows. Tests call serve before launching any screen and
 * stopServer in teardown. channels() chains Splash into Channels the same way a launch does.
 */
package com.tv.onlineiptv;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Plays Android's part for the tests: the server replacement on the app's port, the launcher, and the clock. */
final class AppRun {
    /**
     * Only one server replacement exists at a time. serve stops the previous one first so port
     * 8086 is free again.
     */
    private static StubServer server;

    private AppRun() {}

    static void serve(int version) throws Exception {
        stopServer();
        // The version is handed to StubServer: the tests use 1, and 2 where an update notice is
        // expected.
        server = new StubServer(8086, version);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, with short real sleeps for the app's threads, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, each advancing 10 ms of looper time and sleeping 10 ms of real
        // time, about 5 s in all. On timeout it returns quietly, so callers assert the condition
        // themselves afterwards.
        for (int round = 0; round < 500 && !condition.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Answers the storage request (1024) as the system does: the request ends, then the activity hears the result. */
    static void answerStorage(Activity activity, boolean granted) {
        // Clears the activity's private flag for a pending permission request, as the system does
        // when the dialog closes, so later requests are not taken as still in progress.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        if (granted) {
            // Only a grant changes the app's permission state; a denial is just reported as
            // PERMISSION_DENIED.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(1024, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * Returns the first Intent this activity started for a screen in its own package.
     */
    static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The permission requests' own screens are passed over.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getPackageName().equals(from.getPackageName()));
        // getNextStartedActivity removes each Intent it returns, so Intents for other packages are
        // dropped during the wait.
        assertNotNull("no activity started", next[0]);
        return next[0];
    }

    /** A finger's tap: down, then up 100 ms later. */
    static void tap(View view) {
        // Both events are at (10, 10) in the view's coordinates. The first two arguments of obtain
        // are the down time and the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the tap posted, such as the click callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether Picasso has put the loaded image (not the placeholder) into the view. */
    static boolean loaded(ImageView view) {
        // Matched by the simple class name; a placeholder or a null drawable gives false.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    /** The names the grid or strip shows, in order. */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int index = 0; index < list.getChildCount(); index++) {
            // Reads only the attached children, that is the rows currently laid out, and each row
            // must contain an R.id.name TextView.
            names.add(((TextView) list.getChildAt(index).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** Launches Splash against the server replacement and starts the Channels screen it opens. */
    static ActivityController<Channels> channels() throws Exception {
        // Unlike Start, Splash gets no launcher Intent here.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // setup runs create, start and resume. The controller is returned so callers can drive
        // further lifecycle steps.
        return Robolectric.buildActivity(Channels.class, nextStarted(splash)).setup();
    }
}
