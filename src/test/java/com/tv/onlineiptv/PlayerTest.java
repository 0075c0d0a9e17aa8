/*
 * Exercises the Player screen, reached either through Splash and Channels against server version 1
 * or built directly from hand-made extras. The tests read private Player state (mediaSource,
 * player, playlists, fullPlaylists, bufferDeadline, adManager) by reflection, wait on the app's
 * real threads through AppRun.waitFor, and check the messages logged under the Analytics tag.
 * tearDown stops both the server replacement and any MockWebServer a test started.
 */
package com.tv.onlineiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import data.Serializer;
import model.Channel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Always the most recently started Player; view() and shown() look up in it, so reopening
     * changes what they read.
     */
    private Player player;
    private MockWebServer web;

    @After
    public void tearDown() throws Exception {
        AppRun.stopServer();
        if (web != null) {
            web.shutdown();
        }
    }

    /** Splash, then Channels, then the channel at index in all channels or (favourites first) in the favourites. */
    private Player open(int index, boolean all) throws Exception {
        AppRun.serve(1);
        Channels channels = AppRun.channels().get();
        RecyclerView grid = channels.findViewById(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();
        if (!all) {
            // The favourites become News One and Arena Sport; once sorted, index 0 is Arena Sport
            // and index 1 is News One.
            grid.getChildAt(0).performLongClick();
            grid.getChildAt(2).performLongClick();
            channels.findViewById(R.id.favorites).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.getChildAt(index).performClick();
        // Player is built from the Intent Channels just started.
        return start(shadowOf(channels).getNextStartedActivity());
    }

    /** Player with the extras Channels gives it, over a list of channels made here. */
    private Player open(String... urls) {
        // Channels are named by position (Channel 0, Channel 1, and so on) with no logo and guide
        // id -1; playlistPositions maps each name to its index.
        ArrayList<Channel> list = new ArrayList<>();
        HashMap<String, Integer> positions = new HashMap<>();
        for (String url : urls) {
            positions.put("Channel " + list.size(), list.size());
            list.add(new Channel("Channel " + list.size(), url, null, -1, null, false));
        }
        // settings holds two empty arrays and favorite is an empty map; the same list serves as
        // both the full list and the shown list, with isAll true.
        Intent intent = new Intent().putExtra("settings", new Object[][]{{}, {}}).putExtra("userAgent", "Agent")
                .putExtra("fullPlaylists", list).putExtra("playlists", list).putExtra("playlistPositions", positions)
                .putExtra("favorite", new HashMap<String, String>()).putExtra("isAll", true);
        // Picasso's provider is set up here because this path never calls AppRun.serve.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        return start(intent.setClassName("com.tv.onlineiptv", Player.class.getName()));
    }

    /**
     * Builds Player through create, start and resume and keeps it for the other helpers.
     */
    private Player start(Intent intent) {
        player = Robolectric.buildActivity(Player.class, intent).setup().get();
        return player;
    }

    private <T extends View> T view(int id) {
        return player.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void waitForPlaying() throws Exception {
        AppRun.waitFor(() -> view(R.id.player).getAlpha() == 1);
        // These tests take alpha 1 on the player view, with the progress bar hidden, as the sign
        // that playback is ready.
        assertEquals(1, view(R.id.player).getAlpha(), 0);
        assertFalse(shown(R.id.progressbar));
    }

    private Object source() {
        return ReflectionHelpers.getField(player, "mediaSource");
    }

    private static boolean logged(String text) {
        // Analytics events are read back from the log; a text matches if it appears anywhere in a
        // message.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.contains(text));
    }

    private void drag(View view, float x, float dy) {
        // A vertical drag at a fixed x: down at y 200, a move 300 ms later, then a quick release.
        // A negative dy drags upward.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, x, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 310, MotionEvent.ACTION_UP, x, 200 + dy, 0));
    }

    /**
     * One mouse wheel event at (x, 100) whose AXIS_VSCROLL value is notches, so positive values
     * scroll up.
     */
    private void wheel(View view, float x, float notches) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = 100;
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, notches);
        view.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
    }

    @Test
    public void aChannelPlaysWhenReadyThroughItsOwnSourceAndIsCounted() throws Exception {
        open(0, true);
        // Channel 0 and channel 1 end up with different media source classes, each chosen for its
        // own address.
        assertTrue(source() instanceof r1.h_2);
        waitForPlaying();
        // An open event naming the channel has been logged.
        assertTrue(logged("open") && logged("News One"));
        open(1, true);
        assertTrue(source() instanceof p1.c_2);
        waitForPlaying();
    }

    @Test
    public void aPageAddressPlaysTheStreamBetweenItsMarkersWithReferer() throws Exception {
        // The channel address is a page URL, then ---, then Base64 of the text around the link
        // with --- where the link sits. With src='---', the page <video src='X' autoplay> gives X.
        web = new MockWebServer();
        String page = web.url("/page").toString();
        String stream = web.url("/live/a.m3u8").toString();
        web.enqueue(new MockResponse().setBody("<video src='" + stream + "' autoplay>"));
        web.enqueue(new MockResponse().setBody("#EXTM3U"));
        open(page + "---" + Base64.encodeToString("src='---'".getBytes(), Base64.NO_WRAP));
        waitForPlaying();
        // The page is fetched with the user agent from the extras and itself as Referer; the
        // stream is then requested at the extracted link with the same Referer.
        RecordedRequest pageRequest = web.takeRequest();
        assertEquals("Agent", pageRequest.getHeader("User-Agent"));
        assertEquals(page, pageRequest.getHeader("Referer"));
        RecordedRequest streamRequest = web.takeRequest();
        assertEquals("/live/a.m3u8", streamRequest.getPath());
        assertEquals(page, streamRequest.getHeader("Referer"));

        // When the page has no markers, playback falls back to the page address itself, so the
        // second request is /page again.
        web.enqueue(new MockResponse().setBody("no markers here"));
        web.enqueue(new MockResponse().setBody("#EXTM3U"));
        open(page + "---" + Base64.encodeToString("src='---'".getBytes(), Base64.NO_WRAP));
        waitForPlaying();
        web.takeRequest();
        assertEquals("/page", web.takeRequest().getPath());

        // An address where nothing answers: when the page cannot be read, the source is built on
        // the page address unchanged.
        String closed = "http://127.0.0.1:9/page.html";
        open(closed + "---" + Base64.encodeToString("src='---'".getBytes(), Base64.NO_WRAP));
        AppRun.waitFor(() -> source() != null);
        assertEquals(closed, ReflectionHelpers.getField(source(), "uri").toString());
    }

    @Test
    public void errorsAreRetriedForTenSecondsThenShown() throws Exception {
        web = new MockWebServer();
        // Enough 404 answers for every retry the test can make.
        for (int response = 0; response < 1000; response++) {
            web.enqueue(new MockResponse().setResponseCode(404));
        }
        open(web.url("/gone.m3u8").toString());
        // At least three requests show the stream is retried while the error stays hidden.
        AppRun.waitFor(() -> web.getRequestCount() >= 3);
        assertTrue(web.getRequestCount() >= 3);
        assertFalse(shown(R.id.error));
        // Ten seconds after the first error (the window is kept in wall-clock time).
        ReflectionHelpers.setField(player, "bufferDeadline", System.currentTimeMillis() - 1);
        AppRun.waitFor(() -> shown(R.id.error));
        assertTrue(shown(R.id.error));
        assertTrue(logged("error"));
    }

    @Test
    public void tapsTheTimerAndTheRemoteShowAndHideTheOverlayAndTheStripSwitches() throws Exception {
        open(1, true);
        View screen = view(R.id.player);
        // The overlay starts hidden.
        assertFalse(shown(R.id.header));
        AppRun.tap(screen);
        // A tap shows the header, the strip and the banner together, and the playing channel's
        // entry (index 1) carries the highlight colour.
        assertTrue(shown(R.id.header) && shown(R.id.nav) && shown(R.id.banner));
        RecyclerView strip = view(R.id.navigationView);
        assertEquals(0xFF339EC9, ((android.graphics.drawable.ColorDrawable) strip.getChildAt(1).getBackground()).getColor());
        AppRun.tap(screen);
        assertFalse(shown(R.id.header) || shown(R.id.nav) || shown(R.id.banner));
        // OK on the remote shows the overlay again, and it hides by itself within six seconds.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(shown(R.id.header));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(shown(R.id.header));
        AppRun.tap(screen);
        // Switching channel from the strip first asks for storage with request code 1024; once
        // granted, the sport stream is loaded.
        strip.getChildAt(2).performClick();
        assertEquals(1024, shadowOf(player).getLastRequestedPermission().requestCode);
        AppRun.answerStorage(player, true);
        AppRun.waitFor(() -> source() != null && ReflectionHelpers.getField(source(), "uri").toString().contains("sport"));
        assertTrue(ReflectionHelpers.getField(source(), "uri").toString().endsWith("/live/sport.m3u8"));
    }

    @Test
    public void theGuideShowsTheProgrammeOnAirFromTheServerThenFromTheDatabase() throws Exception {
        open(0, true);
        AppRun.tap(view(R.id.player));
        AppRun.waitFor(() -> shown(R.id.timeCont));
        // Guide titles come as Programme 1.n; the rest reads like Left 12 min, next: Programme
        // 1.3, and start times fall on the hour or half hour.
        assertTrue(((TextView) view(R.id.current)).getText().toString().startsWith("Programme 1."));
        String next = ((TextView) view(R.id.next)).getText().toString();
        assertTrue(next, next.matches("Left \\d\\d min, next: Programme 1\\.\\d+"));
        assertTrue(((TextView) view(R.id.timeStart)).getText().toString().matches("\\d\\d:[03]0"));
        android.widget.ProgressBar progress = view(R.id.progressTime);
        // The progress bar runs from 0 to 180, and the current value lies within that range.
        assertEquals(180, progress.getMax());
        assertTrue(progress.getProgress() >= 0 && progress.getProgress() <= 180);
        // With the server stopped, hiding and showing the overlay still shows the guide, now read
        // from the database.
        AppRun.stopServer();
        AppRun.tap(view(R.id.player));
        AppRun.tap(view(R.id.player));
        assertTrue(shown(R.id.timeCont));
        player.finish();
        // Channel 2 has no guide, so the block stays hidden and the title empty.
        open(2, true);
        AppRun.tap(view(R.id.player));
        assertFalse(shown(R.id.timeCont));
        assertEquals("", ((TextView) view(R.id.current)).getText().toString());
    }

    @Test
    public void pauseZoomAndExitDoWhatTheySay() throws Exception {
        open(0, true);
        View pause = view(R.id.pause);
        // Pause turns play-when-ready off and switches the icon to play; a second click switches
        // it back.
        pause.performClick();
        assertFalse(((com.google.android.exoplayer2.k_2) ReflectionHelpers.getField(player, "player")).getPlayWhenReady());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) pause).getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) pause).getDrawable()).getCreatedFromResId());
        // Two zoom-ins give 1.2, so each step adds 0.1 to the starting 1.0; thirty more stop at
        // about 3.0.
        view(R.id.zoomIn).performClick();
        view(R.id.zoomIn).performClick();
        assertEquals(1.2f, view(R.id.player).getScaleX(), 0.001f);
        for (int click = 0; click < 30; click++) {
            view(R.id.zoomIn).performClick();
        }
        assertEquals(3.0f, view(R.id.player).getScaleX(), 0.11f);
        // Brightness set on the window is carried over with the zoom, so both scale 3.0 and
        // brightness 0.7 return after Back and a reopen.
        player.getWindow().getAttributes().screenBrightness = 0.7f;
        // Back finishes with RESULT_OK and returns the full list but not the shown list, plus a
        // vpn array whose second element stays null when no VPN was seen.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(3, ((ArrayList<?>) result.getSerializableExtra("fullPlaylists")).size());
        assertNull(result.getSerializableExtra("playlists"));
        assertNull(((String[]) result.getSerializableExtra("vpn"))[1]);
        open(0, true);
        assertEquals(3.0f, view(R.id.player).getScaleX(), 0.11f);
        assertEquals(0.7f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        // Forty zoom-outs stop at about 0.25.
        for (int click = 0; click < 40; click++) {
            view(R.id.zoomOut).performClick();
        }
        assertEquals(0.25f, view(R.id.player).getScaleX(), 0.06f);
    }

    @Test
    public void dragsAndTheWheelChangeVolumeAndBrightnessAndTheWheelScrollsTheStrip() throws Exception {
        // Twelve channels, so the strip is long enough to scroll.
        String[] urls = new String[12];
        java.util.Arrays.fill(urls, "http://127.0.0.1:9/a.m3u8");
        open(urls);
        View screen = view(R.id.player);
        android.media.AudioManager audio = (android.media.AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        // The right edge controls volume. Dragging up raises it and shows the box with the level
        // as a truncated percentage, so volume 8 of 15 reads 53%.
        drag(screen, screen.getWidth() - 10, -100);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > volume);
        assertTrue(shown(R.id.box));
        int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        assertEquals((int) ((double) audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) / max * 100) + "%",
                ((TextView) view(R.id.value)).getText().toString());
        float brightness = player.getWindow().getAttributes().screenBrightness;
        // The left edge controls brightness, and dragging down lowers it.
        drag(screen, 10, 100);
        assertTrue(player.getWindow().getAttributes().screenBrightness < brightness);
        brightness = player.getWindow().getAttributes().screenBrightness;
        // One notch up on the left adds 0.1 brightness and shows it truncated, so 0.5 becomes 0.6
        // and reads 60%. One notch down on the right lowers the volume by one step.
        wheel(screen, 10, 1);
        assertEquals(brightness + 0.1f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(((int) ((brightness + 0.1f) * 100)) + "%", ((TextView) view(R.id.value)).getText().toString());
        volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        wheel(screen, screen.getWidth() - 10, -1);
        assertEquals(volume - 1, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        AppRun.tap(screen);
        RecyclerView strip = view(R.id.navigationView);
        // With the overlay shown, the wheel over the strip scrolls it sideways.
        wheel(strip, 10, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(strip.computeHorizontalScrollOffset() > 0);
    }

    @Test
    public void favouritesFromTheStripAreSavedAndRemovingThePlayingOneMovesOn() throws Exception {
        // The shown list is the favourites, Arena Sport then News One, with News One at index 1
        // playing.
        open(1, false);
        AppRun.tap(view(R.id.player));
        RecyclerView strip = view(R.id.navigationView);
        // Unmarking the playing channel from the strip drops it from playlists and moves on to the
        // one that remains, the sport stream.
        strip.getChildAt(1).performLongClick();
        AppRun.waitFor(() -> ReflectionHelpers.getField(source(), "uri").toString().contains("sport"));
        assertEquals(1, ((ArrayList<Channel>) ReflectionHelpers.getField(player, "playlists")).size());
        assertTrue(ReflectionHelpers.getField(source(), "uri").toString().endsWith("/live/sport.m3u8"));
        shadowOf(Looper.getMainLooper()).idle();
        // Unmarking the last favourite ends Player, whose result carries an empty favourites map.
        strip.getChildAt(0).performLongClick();
        assertTrue(player.isFinishing());
        assertEquals(0, ((HashMap<?, ?>) shadowOf(player).getResultIntent().getSerializableExtra("favorite")).size());

        // From the all list, marking Cinema in the strip saves it to the preferences and flags it
        // in fullPlaylists.
        open(0, true);
        AppRun.tap(view(R.id.player));
        strip = view(R.id.navigationView);
        strip.getChildAt(1).performLongClick();
        HashMap<String, String> saved = (HashMap<String, String>) new Serializer().deserialize(player
                .getSharedPreferences(PlaylistLoader.prefsName, 0).getString("favorite", null));
        assertEquals(java.util.Collections.singleton("Cinema"), saved.keySet());
        assertTrue(((ArrayList<Channel>) ReflectionHelpers.getField(player, "fullPlaylists")).get(1).isFavorite());
    }

    @Test
    public void aVpnEndsPlaybackAtOnceAndAReadyInterstitialTakesAChannelSwitch() throws Exception {
        // The VPN must be in place before Player opens.
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        open(0, true);
        // Player ends at once without creating a source and reports VPN as the second element of
        // the vpn array.
        assertTrue(player.isFinishing());
        assertNull(source());
        assertEquals("VPN", ((String[]) shadowOf(player).getResultIntent().getSerializableExtra("vpn"))[1]);
        // The VPN is removed for the second half of the test.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());

        open(0, true);
        AppRun.tap(view(R.id.player));
        // The banner shows Ad, and ten minutes of looper time later an interstitial has loaded and
        // adReady is set.
        AppRun.waitFor(() -> "Ad".contentEquals(((TextView) ((android.view.ViewGroup) view(R.id.banner)).getChildAt(0)).getText()));
        assertEquals(1, ((android.view.ViewGroup) view(R.id.banner)).getChildCount());
        PlaylistLoader ads = ReflectionHelpers.getField(player, "adManager");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(ads.adReady && ads.interstitialAds.isReady());
        Object playing = source();
        // Granting storage beforehand skips the permission request, so the click goes straight to
        // the channel switch.
        shadowOf(player.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((RecyclerView) view(R.id.navigationView)).getChildAt(1).performClick();
        // Right after the click the source is unchanged: the ready interstitial takes the switch
        // first.
        assertEquals(playing, source());
        // adReady clears once the interstitial has been used, and a source is still set
        // afterwards.
        AppRun.waitFor(() -> !ads.adReady);
        assertFalse(ads.adReady);
        assertNotEquals(null, source());
    }
}
