/*
 * Robolectric tests that build Splash and SplashTV against a server started by AppRun.serve, then
 * check the Intent each one starts for Channels: the parsed playlist, the favorites, the settings
 * and the update and market flags. tearDown stops the server after every test. The last test calls
 * no serve and expects the server error, so it relies on that. Steps the splash may take after
 * setup() returns, such as a permission request or a toast, are polled with AppRun.waitFor before
 * the test acts on them.
 */
package com.tv.onlineiptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import data.Serializer;
import model.Channel;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    @Test
    public void bothSplashesOpenChannelsWithTheServersPlaylistAndSettings() throws Exception {
        AppRun.serve(1);
        HashMap<String, String> saved = new HashMap<>();
        saved.put("Cinema", "");
        // commit() writes synchronously, so the favorites are stored before the splash is built.
        // The same map must come back as the favorite extra, and the second channel must be
        // flagged favorite.
        RuntimeEnvironment.getApplication().getSharedPreferences(PlaylistLoader.prefsName, 0).edit()
                .putString("favorite", new Serializer().serialize(saved)).commit();
        // The same server and preferences feed both classes, so both must produce the same extras.
        for (Class<? extends Activity> splashClass : new Class[]{Splash.class, SplashTV.class}) {
            Activity splash = Robolectric.buildActivity(splashClass).setup().get();
            Intent intent = AppRun.nextStarted(splash);
            assertEquals(Channels.class.getName(), intent.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            ArrayList<Channel> channels = (ArrayList<Channel>) intent.getSerializableExtra("playlists");
            assertEquals(3, channels.size());
            Channel news = channels.get(0);
            assertEquals("News One", news.getName());
            // Only the endings are checked, which keeps the server's host and port out of the
            // test.
            assertTrue(news.getUrl().endsWith("/live/news.m3u8"));
            assertTrue(news.getLogo().endsWith("/logo/1.png"));
            assertEquals(1, news.getEpgId());
            assertTrue(news.getEpgUrl().endsWith("/epg.xml"));
            assertFalse(news.isFavorite());
            assertTrue(channels.get(1).isFavorite());
            // The third channel has no EPG id, which shows as -1. Its URL keeps a "/page.html---"
            // piece instead of ending in a stream path.
            assertEquals(-1, channels.get(2).getEpgId());
            assertTrue(channels.get(2).getUrl().contains("/page.html---"));
            assertEquals(Integer.valueOf(2), ((HashMap<String, Integer>) intent.getSerializableExtra("playlistPositions")).get("Arena Sport"));
            assertEquals(saved, intent.getSerializableExtra("favorite"));
            // A default of true makes these checks fail when the extra is missing, so both extras
            // must be present and false.
            assertFalse(intent.getBooleanExtra("update", true));
            assertFalse(intent.getBooleanExtra("market", true));
            Object[][] settings = (Object[][]) intent.getSerializableExtra("settings");
            assertArrayEquals(new Object[]{1, "banner-unit"}, (Object[]) settings[0][0]);
            assertArrayEquals(new Object[]{3}, (Object[]) settings[0][1]);
            assertArrayEquals(new Object[]{2, "interstitial-unit"}, (Object[]) settings[1][0]);
            assertNull(((String[]) intent.getSerializableExtra("vpn"))[1]);
            assertEquals("OnlineIPTV/1.0", intent.getStringExtra("userAgent"));
        }
    }

    @Test
    public void anUpdateAsksForStorageAndGoesOnDownloadingOnlyIfGranted() throws Exception {
        AppRun.serve(2);
        for (Class<? extends Activity> splashClass : new Class[]{Splash.class, SplashTV.class}) {
            Activity refused = Robolectric.buildActivity(splashClass).setup().get();
            // The permission request may come after setup() returns, so the test polls for it
            // before refusing storage.
            AppRun.waitFor(() -> shadowOf(refused).getLastRequestedPermission() != null);
            AppRun.answerStorage(refused, false);
            // Refused storage still leads on to Channels with update true, and a default of false
            // makes a missing extra fail. Nothing is enqueued with DownloadManager.
            assertTrue(AppRun.nextStarted(refused).getBooleanExtra("update", false));
            assertEquals(0, shadowOf((DownloadManager) refused.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        }
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppRun.waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // 1024 is the request code the splash must use for the storage request.
        assertEquals(1024, shadowOf(splash).getLastRequestedPermission().requestCode);
        AppRun.answerStorage(splash, true);
        Intent intent = AppRun.nextStarted(splash);
        DownloadManager downloads = (DownloadManager) splash.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The test has no enqueue id, so ids are scanned from 0. The count of 1 asserted above
        // means a request exists, so the loop finds it and ends.
        for (long id = 0; request == null; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertTrue(shadowOf(request).getUri().toString().endsWith("/app.apk"));
        assertTrue(intent.getBooleanExtra("update", false));
        assertFalse(intent.getBooleanExtra("market", true));
    }

    @Test
    public void anUpdateFromTheStoreGoesOnWithoutAsking() throws Exception {
        AppRun.serve(2);
        Context app = RuntimeEnvironment.getApplication();
        // Marking the app as installed by com.android.vending, the Play Store, must make the
        // splash skip the storage request and set market to true.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent intent = AppRun.nextStarted(splash);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(intent.getBooleanExtra("update", false));
        assertTrue(intent.getBooleanExtra("market", false));
    }

    @Test
    public void anUnreachableServerIsShownOnTheSplash() throws Exception {
        // No serve call here, so nothing answers. The splash must show server_error as a toast,
        // start nothing and stay open.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(splash.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
