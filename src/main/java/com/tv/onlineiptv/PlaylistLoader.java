/*
 * Runs start-up in a fixed order. checkUpdate reads the network state, then on a worker thread
 * fetches the settings JSON and compares its version with the installed versionCode. An update
 * from outside a store either asks for the write permission (after which the caller runs
 * downloadUpdate or continueLoading) or downloads at once; without an update the playlist loads
 * directly. loadPlaylist turns the M3U text into channels and a name-to-index map, marks stored
 * favourites, and posts everything to the listener on the main thread, while any failure only logs
 * and shows a toast. initAds and startAdTimer drive the adReady flag.
 */
package com.tv.onlineiptv;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.network.ads.AdRotationManager;
import com.network.ads.InterstitialAdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import data.Serializer;
import model.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the app's settings from its server (the address is the string resource "server") and the
 * M3U playlist they name, checks for an update, and starts the ads. The settings file is JSON:
 * version (the newest versionCode), apk (its address), playlist, userAgent (for streams), and
 * banner and interstitial, each a list of networks [type, createAd's argument if any].
 */
public class PlaylistLoader {
    public static final String prefsName = "onlineiptv";
    private static final String TRACKING_ID = "UA-0000000-1";
    /** How long the player plays before an interstitial may be shown. */
    private static final long AD_INTERVAL = 10 * 60 * 1000;
    /**
     * Matches key="value" pairs such as tvg-logo="x.png"; a value cannot contain a double quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public AdRotationManager adsManager;
    public InterstitialAdManager interstitialAds;
    /**
     * Set true by adTimer once AD_INTERVAL has passed, and set false again when an interstitial is
     * dismissed.
     */
    public boolean adReady;
    /**
     * A main-thread handler for results, toasts and the ad timer, so the result listener and the
     * toasts run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable adTimer = new Runnable() {
        @Override
        public void run() {
            adReady = true;
        }
    };
    private PlaylistLoadListener resultListener;
    private Activity activity;
    /**
     * Filled in by the worker in checkUpdate and read later by downloadUpdate and loadPlaylist, so
     * neither of those may run before the settings are fetched.
     */
    private JSONObject settings;
    private boolean update;
    private boolean market;
    private String[] vpn;

    public void setResultListener(PlaylistLoadListener resultListener) {
        this.resultListener = resultListener;
    }

    public String getTrackingId() {
        return TRACKING_ID;
    }

    public void checkUpdate(final Activity activity) {
        this.activity = activity;
        // The network state is read on the calling thread, before the worker starts, and is handed
        // to the listener along with the result.
        vpn = findVpnService(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    settings = new JSONObject(fetch(activity.getString(R.string.server), null));
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    // A settings version higher than the installed versionCode means an update. A
                    // missing version reads as 0, which never counts as an update.
                    update = settings.optInt("version") > packageManager.getPackageInfo(packageName, 0).versionCode;
                    // Any recorded installer counts as a store install, which skips the
                    // self-download.
                    market = packageManager.getInstallerPackageName(packageName) != null;
                    // Three branches: an update outside a store without the permission asks for it
                    // and stops here, leaving the next step to whoever receives the permission
                    // result; an update with the permission downloads; anything else loads the
                    // playlist.
                    if (update && !market && !hasStoragePermission(activity)) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1024);
                    } else if (update && !market) {
                        downloadUpdate();
                    } else {
                        loadPlaylist();
                    }
                } catch (Exception e) {
                    fail(e);
                }
            }
        }).start();
    }

    /** After the write permission was granted: the APK goes to the public Downloads folder, and loading goes on. */
    public void downloadUpdate() {
        try {
            // A missing apk key or a bad address is only logged.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(settings.getString("apk")))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (Exception e) {
            Log.w("PlaylistLoader", "update not downloaded", e);
        }
        // Runs whether or not the download was queued, so the playlist loads after this call
        // either way.
        continueLoading();
    }

    /** Loads the playlist on a worker thread: after the update's download, or without it when the write permission was refused. */
    public void continueLoading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadPlaylist();
                } catch (Exception e) {
                    fail(e);
                }
            }
        }).start();
    }

    private void loadPlaylist() throws Exception {
        // The stream userAgent is also sent for the playlist itself. A missing one reads as an
        // empty string, and fetch then sets no header.
        String playlist = fetch(settings.getString("playlist"), settings.optString("userAgent"));
        Serializer serializer = new Serializer();
        // When nothing has been saved, the default is a serialized empty map, so favourites is an
        // empty map rather than null.
        final HashMap<String, String> favorites = (HashMap<String, String>) serializer.deserialize(activity
                .getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("favorite", serializer.serialize(new HashMap<String, String>())));
        final ArrayList<Channel> channels = new ArrayList<>();
        final HashMap<String, Integer> positions = new HashMap<>();
        String epgUrl = null;
        // Splits on both LF and CRLF line endings.
        String[] lines = playlist.split("\r?\n");
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index].trim();
            if (line.startsWith("#EXTM3U")) {
                // The header's url-tvg becomes the guide address of every channel listed after it,
                // or null when the attribute is absent.
                epgUrl = attributes(line).get("url-tvg");
            } else if (line.startsWith("#EXTINF")) {
                HashMap<String, String> attributes = attributes(line);
                // The name starts after the first comma that follows the last double quote, so
                // commas inside attribute values are skipped. For example, #EXTINF:-1 tvg-id="5"
                // group-title="A,B",News gives News. With no quotes at all, lastIndexOf returns -1
                // and the first comma is used.
                String name = line.substring(line.indexOf(',', line.lastIndexOf('"') + 1) + 1).trim();
                // Moves index past blank and #-prefixed lines to the stream address. The outer
                // loop then steps past that address line, so it is consumed here.
                while (++index < lines.length && (lines[index].trim().isEmpty() || lines[index].startsWith("#"))) {
                    // Skips blank lines and other tags up to the stream address.
                }
                // An EXTINF at the end with no address after it fails the whole load rather than
                // dropping that one channel.
                if (index == lines.length) {
                    throw new IOException("No address for " + name);
                }
                // A missing or empty tvg-id becomes -1. A non-numeric one throws from parseInt,
                // and the whole load ends in fail.
                String tvgId = attributes.get("tvg-id");
                // With duplicate names, positions keeps only the last index, while both channels
                // stay in the list.
                positions.put(name, channels.size());
                channels.add(new Channel(name, lines[index].trim(), attributes.get("tvg-logo"),
                        tvgId == null || tvgId.isEmpty() ? -1 : Integer.parseInt(tvgId), epgUrl, favorites.containsKey(name)));
            }
        }
        // [0] holds the banner networks and [1] the interstitial networks; a missing key gives an
        // empty array.
        final Object[][] networks = {networks(settings.optJSONArray("banner")), networks(settings.optJSONArray("interstitial"))};
        final String userAgent = settings.optString("userAgent");
        // The result is handed over on the main thread, so resultListener must be set before this
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                resultListener.onPlaylistResult(channels, positions, favorites, update, market, networks, vpn, userAgent);
            }
        });
    }

    private static HashMap<String, String> attributes(String line) {
        HashMap<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2));
        }
        return attributes;
    }

    /** Each network of the settings as {Integer type, createAd's argument if any}. */
    private static Object[] networks(JSONArray list) throws Exception {
        // A null list yields an empty array. Each entry's JSON values are copied as they stand, so
        // a type must be an integer value in the JSON to survive the Integer cast in initAds.
        Object[] networks = new Object[list == null ? 0 : list.length()];
        for (int index = 0; index < networks.length; index++) {
            JSONArray entry = list.getJSONArray(index);
            Object[] network = new Object[entry.length()];
            for (int field = 0; field < network.length; field++) {
                network[field] = entry.get(field);
            }
            networks[index] = network;
        }
        return networks;
    }

    private static String fetch(String url, String userAgent) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null && !userAgent.isEmpty()) {
            request.header("User-Agent", userAgent);
        }
        // try-with-resources closes the response on every path, and a non-2xx code becomes an
        // IOException naming the code and the address.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // Reads the whole body into memory as one string.
            return response.body().string();
        }
    }

    private void fail(Exception e) {
        // Failures never reach the listener; the user sees only the server_error toast, which is
        // posted to the main thread.
        Log.w("PlaylistLoader", "loading failed", e);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void initAds(Activity activity, LinearLayout banner, Object[][] settings) {
        adsManager = new AdRotationManager(activity, banner);
        // Each banner entry is {type, args...}. The type is cast from the first element, and the
        // rest is passed to createAd as its argument array, which is empty when the entry holds
        // only a type.
        for (Object network : settings[0]) {
            Object[] entry = (Object[]) network;
            adsManager.createAd((Integer) entry[0], Arrays.copyOfRange(entry, 1, entry.length));
        }
        // Banner loading starts only after every network has been added.
        adsManager.loadAd();
        interstitialAds = new InterstitialAdManager(activity);
        for (Object network : settings[1]) {
            Object[] entry = (Object[]) network;
            interstitialAds.createAd((Integer) entry[0], Arrays.copyOfRange(entry, 1, entry.length));
        }
        interstitialAds.setListener(new InterstitialAdManager.InterstitialAdListener() {
            @Override
            public void onAdLoaded(int adType) {
            }

            @Override
            public void onAdDismissed(int adType) {
                // After a dismissal the flag drops and the countdown restarts, so the next
                // interstitial waits the full AD_INTERVAL.
                adReady = false;
                startAdTimer();
            }

            @Override
            public void onAdFailed(int type, String error) {
            }
        });
        interstitialAds.loadAd();
    }

    public void startAdTimer() {
        // Removing first keeps at most one pending timer, so repeated calls restart the countdown
        // instead of stacking.
        handler.removeCallbacks(adTimer);
        handler.postDelayed(adTimer, AD_INTERVAL);
    }

    /** [0] the active network's type name, [1] "VPN" when the active network runs through a VPN, else null. */
    public String[] findVpnService(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // Null capabilities count as no VPN.
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        boolean vpn = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        return new String[]{active == null ? null : active.getTypeName(), vpn ? "VPN" : null};
    }

    /**
     * Adds the default zone's raw offset, ignoring daylight saving. In a zone at UTC+3, 0 becomes
     * 10800000.
     */
    public long toDayMillis(long millis) {
        // Player passes the time less the zone's raw offset; the guide stores real instants (UTC ms).
        return millis + java.util.TimeZone.getDefault().getRawOffset();
    }

    public boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public interface PlaylistLoadListener {
        void onPlaylistResult(ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions, HashMap<String, String> favorites, boolean update, boolean market, Object[][] settings, String[] vpn, String userAgent);
    }
}
