/*
 * Drives AdRotationManager for banners and InterstitialAdManager one main-looper task at a time.
 * Each listener callback is recorded in heard, so the tests can check the order of networks tried,
 * views swapped and callbacks received. Type numbers 1, 2 and 3 choose networks, and an empty unit
 * id makes a network report No fill, as the heard lists show. The last test checks that five
 * configuration classes each store their ten constructor values in the same fields of b_2.
 */
package com.network.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.mediation.b_2;
import com.google.android.gms.ads.mediation.d_2;
import com.google.android.gms.ads.mediation.e_2;
import com.google.android.gms.ads.mediation.f_2;
import com.google.android.gms.ads.mediation.g_2;
import com.google.android.gms.ads.mediation.h_2;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit creates a fresh instance for each test, so every test gets its own started activity
     * and an empty heard list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    /**
     * Runs exactly one queued main-looper task, so each step of a rotation can be observed on its
     * own.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void theBannerRotatesToTheNextNetworkOnFailureAndWrapsAround() {
        LinearLayout container = new LinearLayout(activity);
        AdRotationManager banners = new AdRotationManager(activity, container);
        banners.setListener(new AdRotationManager.AdRotationListener() {
            @Override
            public void onAdLoaded(int adType) {
                heard.add("loaded " + adType);
            }

            @Override
            public void onAdFailed(int adType, String error) {
                heard.add("failed " + adType + " " + error);
            }
        });
        // Two banner networks, both with an empty unit, so each one fails in turn.
        banners.createAd(1, "");
        banners.createAd(2, "");
        banners.loadAd();
        assertEquals(1, container.getChildCount());
        // The first network's view is already in the container right after loadAd, before any task
        // has run.
        assertTrue(container.getChildAt(0) instanceof h2.e_2);
        // After one task the first network has failed and the container holds a BannerAdView.
        step();
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
        // After the second failure the looper is idle, so the retry after a full round of failures
        // is delayed, not queued at once.
        step();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // runOneTask advances the clock to that delayed retry, and the first network's view comes
        // back.
        step();
        assertTrue(container.getChildAt(0) instanceof h2.e_2);
        // Each network failed once, in order, and nothing loaded.
        assertEquals(Arrays.asList("failed 1 No fill", "failed 2 No fill"), heard);
        // pause and resume add no callbacks. After destroy, the pending task empties the container
        // and no listener is called.
        banners.pause();
        banners.resume();
        banners.destroy();
        step();
        assertEquals(0, container.getChildCount());
        assertEquals(2, heard.size());

        // A second manager on the same container: type 3 is created without a unit argument, and
        // network 2 gets a real unit.
        banners = new AdRotationManager(activity, container);
        banners.createAd(3);
        banners.createAd(2, "unit");
        banners.loadAd();
        // idle runs every due task, which is enough for a network to show a TextView reading Ad.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = (TextView) container.getChildAt(0);
        assertEquals("Ad", shown.getText().toString());
        // destroy clears the text of the shown view at once.
        banners.destroy();
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void interstitialsLoadShowAndReloadTheSameNetworkAfterDismissal() {
        InterstitialAdManager interstitials = new InterstitialAdManager(activity);
        interstitials.setListener(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdLoaded(int adType) {
                heard.add("loaded " + adType);
            }

            @Override
            public void onAdDismissed(int adType) {
                heard.add("dismissed " + adType);
            }

            @Override
            public void onAdFailed(int type, String error) {
                heard.add("failed " + type + " " + error);
            }
        });
        // Network 1 has no unit and fails; network 2 has a unit and loads.
        interstitials.createAd(1, "");
        interstitials.createAd(2, "unit");
        interstitials.loadAd();
        // After one task only the failure has happened, so nothing is ready yet.
        step();
        assertFalse(interstitials.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitials.isReady());
        // Showing the ad uses it up: isReady is false one task later, until the next load
        // completes.
        interstitials.show(activity);
        step();
        assertFalse(interstitials.isReady());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitials.isReady());
        // Network 2 is heard loading twice before and twice after its dismissal, and network 1 is
        // never tried again.
        assertEquals(Arrays.asList("failed 1 No fill", "loaded 2", "loaded 2", "dismissed 2", "loaded 2", "loaded 2"), heard);
    }

    @Test
    public void aGoogleInterstitialShowsFromItsLoadedCallbackAndARoundOfFailuresWaits() {
        final InterstitialAdManager interstitials = new InterstitialAdManager(activity);
        interstitials.setListener(new InterstitialAdManager.InterstitialAdListener() {
            // The listener shows the interstitial as soon as it loads, so loading, showing and
            // dismissal all fit in two looper tasks.
            @Override
            public void onAdLoaded(int adType) {
                interstitials.show(activity);
            }

            @Override
            public void onAdDismissed(int adType) {
                heard.add("dismissed " + adType);
            }

            @Override
            public void onAdFailed(int type, String error) {
            }
        });
        interstitials.createAd(1, "unit");
        interstitials.loadAd();
        step();
        step();
        assertEquals(Arrays.asList("dismissed 1"), heard);
        interstitials.destroy();
        step();

        // A manager without a listener whose only network fails: the idle looper after one task
        // shows the retry waits, and destroy then lets the pending task run without throwing.
        InterstitialAdManager failing = new InterstitialAdManager(activity);
        failing.createAd(1, "");
        failing.loadAd();
        step();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        step();
        failing.destroy();
        step();
    }

    @Test
    public void eachMediationConfigurationHandsOnItsTenValuesInOrder() {
        Context context = activity;
        Bundle endpoint = new Bundle();
        Bundle custom = new Bundle();
        Location location = new Location("gps");
        // All five subclasses take the same ten values in the same order. e_2 also takes an extra
        // argument before the last one, and g_2 an extra trailing null; neither is among the
        // compared fields.
        List<b_2> configurations = Arrays.asList(
                new d_2(context, "server", endpoint, custom, true, location, 7, 8, "third", "fourth"),
                new e_2(context, "server", endpoint, custom, true, location, 7, 8, "third", h2.c_2.i, "fourth"),
                new f_2(context, "server", endpoint, custom, true, location, 7, 8, "third", "fourth"),
                new g_2(context, "server", endpoint, custom, true, location, 7, 8, "third", "fourth", null),
                new h_2(context, "server", endpoint, custom, true, location, 7, 8, "third", "fourth"));
        for (b_2 configuration : configurations) {
            // Comparing whole lists puts all ten values of a failing configuration into one
            // message.
            assertEquals(Arrays.asList(context, "server", endpoint, custom, true, location, 7, 8, "third", "fourth"),
                    Arrays.asList(configuration.context, configuration.serverParameters, configuration.endpointData,
                            configuration.customData, configuration.isTesting, configuration.location, configuration.firstTag,
                            configuration.secondTag, configuration.thirdTag, configuration.fourthTag));
        }
    }
}
