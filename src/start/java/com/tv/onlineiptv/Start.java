/*
 * Walks the app from launch to playback against the local server replacement, waiting at each
 * screen until its images or overlay are in place before recording it. The order is required: the
 * server must be serving before Splash contacts it, each next screen is built from the Intent the
 * previous one started, and the server is stopped at the end.
 */
package com.tv.onlineiptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start on its host here, Robolectric (mvn -Pstart test): the server replacement on
 * this machine, Splash launched as the launcher does, then each screen the app starts in turn
 * (Channels, then Player of the first channel). Prints what each screen shows and saves a picture
 * of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class Start {
    @Test
    public void start() throws Exception {
        // AppRun.serve also sets up Picasso's content provider before any screen loads an image.
        AppRun.serve(1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        show("splash", splash);
        // nextStarted waits until Splash starts a screen of this app's own package, skipping any
        // others.
        Channels channels = Robolectric.buildActivity(Channels.class, AppRun.nextStarted(splash)).setup().get();
        RecyclerView grid = channels.findViewById(R.id.grid);
        ImageView logo = grid.getChildAt(0).findViewById(R.id.logo);
        // The first card must show its loaded logo, not the placeholder, before the picture is
        // taken.
        AppRun.waitFor(() -> AppRun.loaded(logo));
        System.out.println("channels in the grid: " + grid.getAdapter().getItemCount());
        show("channels", channels);
        // Clicking the first card makes Channels start Player, and that Intent is the one Player
        // is built from.
        grid.getChildAt(0).performClick();
        Player player = Robolectric.buildActivity(Player.class, shadowOf(channels).getNextStartedActivity()).setup().get();
        // The player view reaching alpha 1 marks playback as ready; the tap after it brings up the
        // overlay with the strip.
        AppRun.waitFor(() -> player.findViewById(R.id.player).getAlpha() == 1);
        AppRun.tap(player.findViewById(R.id.player));
        RecyclerView strip = player.findViewById(R.id.navigationView);
        // Both the guide block (timeCont) and the strip's first logo must be showing.
        AppRun.waitFor(() -> player.findViewById(R.id.timeCont).isShown() && AppRun.loaded(strip.getChildAt(0).findViewById(R.id.logo)));
        System.out.println("playing: " + (player.findViewById(R.id.player).getAlpha() == 1));
        show("player", player);
        AppRun.stopServer();
    }

    /**
     * Prints the visible texts of the activity's whole window and writes a PNG of it.
     */
    private static void show(String name, Activity activity) throws Exception {
        // Lets Picasso's fade-in end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + texts);
        // The picture takes the decor view's laid-out size, which the @Config qualifiers fix to a
        // landscape 800x450 dp screen.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and target/ must already exist, because
        // FileOutputStream does not create folders.
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and everything under them are left out, so the list matches what is on
        // screen; empty TextViews are skipped as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collect(((ViewGroup) view).getChildAt(index), texts);
            }
        }
    }
}
