/*
 * Runs the same startup flow as Splash: it shows the splash layout and has a PlaylistLoader check
 * for an update, registering its result listener first. When the playlists arrive, it packs them
 * and the settings into an Intent for Channels and finishes. Its permission callback decides
 * whether the loader downloads the update or carries on.
 */
package com.tv.onlineiptv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import model.Channel;

import java.util.ArrayList;
import java.util.HashMap;

public class SplashTV extends Activity {
    private PlaylistLoader playlistLoader;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.splashscreen);
        this.playlistLoader = new PlaylistLoader();
        playlistLoader.setResultListener(new PlaylistLoader.PlaylistLoadListener() {
            @Override
            public void onPlaylistResult(ArrayList<Channel> playlists, HashMap<String, Integer> playlistPositions, HashMap<String, String> favorites, boolean update, boolean market, Object[][] settings, String[] vpn, String userAgent) {
                // The three arrays and strings are plain extras; the playlists, the two maps and
                // both flags travel in a Bundle merged in by putExtras.
                Intent intent = new Intent(SplashTV.this, Channels.class);
                intent.putExtra("settings", settings);
                intent.putExtra("vpn", vpn);
                intent.putExtra("userAgent", userAgent);
                Bundle extras = new Bundle();
                extras.putSerializable("playlists", playlists);
                extras.putSerializable("playlistPositions", playlistPositions);
                extras.putSerializable("favorite", favorites);
                extras.putBoolean("update", update);
                extras.putBoolean("market", market);
                intent.putExtras(extras);
                SplashTV.this.startActivity(intent);
                // Removes this screen from the back stack once Channels is started.
                SplashTV.this.finish();
            }
        });
        this.playlistLoader.checkUpdate(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result other than a single grant for request code 1024 goes on without the
        // update; the update download starts only after a grant.
        if (grantResults.length != 1 || requestCode != 1024 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            this.playlistLoader.continueLoading();
        } else {
            this.playlistLoader.downloadUpdate();
        }
        // The base class receives the result after the loader has acted on it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
