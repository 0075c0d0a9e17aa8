/*
 * Drives the Channels screen, started from Splash against server version 1, whose playlist is News
 * One, Cinema and Arena Sport in that order. setUp gives each test a fresh server and screen, and
 * start() can be called again to relaunch and see what survived in the shared preferences. The
 * helpers wrap searches, remote keys and long presses, and read the grid's selection highlight and
 * favourite marks.
 */
package com.tv.onlineiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import data.Serializer;
import model.Channel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private Channels channels;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // The server must be up before start(), since Splash moves on to Channels only after
        // contacting it.
        AppRun.serve(1);
        start();
    }

    @After
    public void tearDown() {
        AppRun.stopServer();
    }

    private void start() throws Exception {
        channels = AppRun.channels().get();
        grid = channels.findViewById(R.id.grid);
        // Runs the tasks posted by the launch so the grid has its cards laid out.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the search text starts the adapter's filter, whose result reaches the grid later;
     * waitFor pumps the looper until the expected number of cards shows.
     */
    private void search(String text, int shown) throws Exception {
        ((EditText) channels.findViewById(R.id.search)).setText(text);
        AppRun.waitFor(() -> grid.getChildCount() == shown);
    }

    private void key(int keyCode, int action) {
        grid.dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
    }

    private int selectedIndex() {
        for (int index = 0; index < grid.getChildCount(); index++) {
            // The selected card is recognised by this background colour alone; -1 means no card
            // has it.
            if (((CardView) grid.getChildAt(index)).getCardBackgroundColor().getDefaultColor() == -12929561) {
                return index;
            }
        }
        return -1;
    }

    private boolean marked(int index) {
        return grid.getChildAt(index).findViewById(R.id.favorite).getVisibility() == View.VISIBLE;
    }

    private void longPress(int index) {
        grid.getChildAt(index).performLongClick();
        idle();
    }

    @Test
    public void theGridShowsEveryChannelWithLogoNameAndMarkAndTheFavouritesSorted() throws Exception {
        // The grid keeps the playlist's order, unsorted.
        assertEquals(Arrays.asList("News One", "Cinema", "Arena Sport"), AppRun.names(grid));
        ImageView logo = grid.getChildAt(0).findViewById(R.id.logo);
        AppRun.waitFor(() -> AppRun.loaded(logo));
        assertTrue(AppRun.loaded(logo));
        assertFalse(marked(0));
        // A long press toggles the favourite, so cards 0 and 2 mark News One and Arena Sport.
        longPress(0);
        longPress(2);
        assertTrue(marked(0));
        assertTrue(marked(2));
        // The favourites view lists them sorted by name, Arena Sport first.
        channels.findViewById(R.id.favorites).performClick();
        idle();
        assertEquals(Arrays.asList("Arena Sport", "News One"), AppRun.names(grid));
    }

    @Test
    public void searchFiltersByNameInAnyCaseAndClearingRestores() throws Exception {
        // The filter's worker part alone leaves the list that the grid was told of.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(((ChannelAdapter) grid.getAdapter()).getFilter(),
                "performFiltering", org.robolectric.util.ReflectionHelpers.ClassParameter.from(CharSequence.class, "NEWS"));
        // Calling performFiltering directly leaves the adapter's count at three; only a published
        // result changes what the grid holds.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Matching ignores case: NEWS finds News One.
        search("NEWS", 1);
        assertEquals(Collections.singletonList("News One"), AppRun.names(grid));
        // The letter a matches Cinema and Arena Sport, but not News One.
        search("a", 2);
        assertEquals(Arrays.asList("Cinema", "Arena Sport"), AppRun.names(grid));
        search("", 3);
        assertEquals(3, grid.getChildCount());
        // A search with no match leaves the grid empty rather than failing.
        search("nothing like it", 0);
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void arrowsMoveAndClampOkOpensAndAHeldOkToggles() {
        grid.requestFocus();
        // With nothing selected, the first arrow only selects card 0 and does not move.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN);
        assertEquals(0, selectedIndex());
        // DOWN moves two cards on, so a row holds two here. LEFT steps back one index even across
        // rows, and UP from the top row stays where it is.
        key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.ACTION_DOWN);
        assertEquals(2, selectedIndex());
        key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.ACTION_DOWN);
        assertEquals(1, selectedIndex());
        key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_DOWN);
        assertEquals(1, selectedIndex());
        // OK acts on release: the Player Intent carries the selected index, 1.
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.ACTION_UP);
        Intent player = shadowOf(channels).getNextStartedActivity();
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("id", -1));
        // Two downs before the up count as a held OK, which marks the channel as a favourite and
        // starts no Player.
        key(KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_DOWN);
        key(KeyEvent.KEYCODE_ENTER, KeyEvent.ACTION_UP);
        assertTrue(marked(1));
        assertEquals(null, shadowOf(channels).getNextStartedActivity());
    }

    @Test
    public void favouritesFollowInBothListsAndThePreferencesAndSurviveARestart() throws Exception {
        // Card 2 is toggled on and off again, leaving Cinema as the only favourite.
        longPress(1);
        longPress(2);
        longPress(2);
        assertTrue(marked(1));
        assertFalse(marked(2));
        // The favourites are stored under the key favorite as a Serializer string of a HashMap
        // keyed by channel name.
        HashMap<String, String> saved = (HashMap<String, String>) new Serializer().deserialize(channels
                .getSharedPreferences(PlaylistLoader.prefsName, 0).getString("favorite", null));
        assertEquals(Collections.singleton("Cinema"), saved.keySet());
        // Marking News One makes two favourites, shown as Cinema then News One.
        longPress(0);
        channels.findViewById(R.id.favorites).performClick();
        idle();
        assertEquals(Arrays.asList("Cinema", "News One"), AppRun.names(grid));
        // Unmarking from the favourites view removes the card at once.
        longPress(0);
        assertEquals(Collections.singletonList("News One"), AppRun.names(grid));
        // The all view shows the same change: Cinema at card 1 is no longer marked.
        channels.findViewById(R.id.all).performClick();
        idle();
        assertFalse(marked(1));
        // A fresh Splash and Channels read the saved preferences: News One is still marked and
        // Cinema is not.
        start();
        assertTrue(marked(0));
        assertFalse(marked(1));
    }

    @Test
    public void aChannelOpensInPlayerFromEitherListAndItsChangesComeBack() throws Exception {
        // The favourites are now Cinema and Arena Sport.
        longPress(1);
        longPress(2);
        // From the all list, the Intent carries the clicked index, isAll true and all three
        // channels.
        grid.getChildAt(2).performClick();
        Intent all = shadowOf(channels).getNextStartedActivity();
        assertEquals(2, all.getIntExtra("id", -1));
        assertTrue(all.getBooleanExtra("isAll", false));
        assertEquals(3, ((List<Channel>) all.getSerializableExtra("playlists")).size());
        channels.findViewById(R.id.favorites).performClick();
        idle();
        // From the favourites list, id indexes the sorted favourites (Arena Sport, Cinema), so 1
        // is Cinema; the full list is sent separately as fullPlaylists.
        grid.getChildAt(1).performClick();
        Intent favorites = shadowOf(channels).getNextStartedActivity();
        assertFalse(favorites.getBooleanExtra("isAll", true));
        assertEquals(1, favorites.getIntExtra("id", -1));
        List<Channel> list = (List<Channel>) favorites.getSerializableExtra("playlists");
        assertEquals("Cinema", list.get(favorites.getIntExtra("id", -1)).getName());
        assertEquals(3, ((List<Channel>) favorites.getSerializableExtra("fullPlaylists")).size());

        // Player runs on the favourites Intent, and a long press on the strip's first entry, Arena
        // Sport, unmarks it.
        Player player = org.robolectric.Robolectric.buildActivity(Player.class, favorites).setup().get();
        AppRun.tap(player.findViewById(R.id.player));
        RecyclerView strip = player.findViewById(R.id.navigationView);
        strip.getChildAt(0).performLongClick();
        player.findViewById(R.id.exit).performClick();
        // Player's result is delivered to Channels explicitly, as if Player had been started for a
        // result with this Intent.
        shadowOf(channels).receiveResult(favorites, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // Channels applies the returned favourites, leaving only Cinema.
        AppRun.waitFor(() -> AppRun.names(grid).equals(Collections.singletonList("Cinema")));
        assertEquals(Collections.singletonList("Cinema"), AppRun.names(grid));
        channels.findViewById(R.id.all).performClick();
        idle();
        assertFalse(marked(2));
        assertTrue(marked(1));
    }

    @Test
    public void aVpnAndAnUpdateAreTold() throws Exception {
        // Gives the active network a VPN transport before the relaunch.
        ConnectivityManager connectivity = (ConnectivityManager) channels.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        // Server version 2 together with a recorded installer package should produce the update
        // notice.
        AppRun.serve(2);
        channels.getPackageManager().setInstallerPackageName(channels.getPackageName(), "com.android.vending");
        // Neither notice shows before start() relaunches under these conditions; afterwards both
        // have been shown.
        assertFalse(ShadowToast.showedToast(channels.getString(R.string.vpn)));
        start();
        assertTrue(ShadowToast.showedToast(channels.getString(R.string.vpn)));
        assertTrue(ShadowToast.showedToast(channels.getString(R.string.update_market)));
    }
}
