/*
 * Takes the settings, user agent, channel list, name-to-index map and favourites map from the
 * launching intent and shows them in a four-column grid. Two ChannelAdapter instances over the
 * same list are swapped in and out of that grid. Every favourite change passes through
 * onChannelChanged, which updates the map, the channel flags and the stored preferences before
 * refreshing the adapters. Opening a channel starts Player for a result, and the lists Player
 * returns replace the local ones.
 */
package com.tv.onlineiptv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.Serializer;
import model.Channel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel grid: all channels (a long press toggles the favourite) or the favourites alone (a
 * long press removes), filtered by the search field. A channel opens in Player.
 */
public class Channels extends Activity implements ChannelAdapter.ChannelChangeListener, ChannelAdapter.ChannelSelectListener {
    private Object[][] settings;
    private String userAgent;
    private ArrayList<Channel> playlists;
    private HashMap<String, Integer> playlistPositions;
    private HashMap<String, String> favorites;
    private ChannelAdapter allAdapter;
    private ChannelAdapter favoriteAdapter;
    /**
     * True while the all-channels adapter is on screen. It decides which list Player receives and
     * whether the favourites adapter is rebuilt or only refreshed.
     */
    private boolean showAll = true;
    private RecyclerView grid;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channels);
        Intent intent = getIntent();
        // Each extra is cast without a check, so its type must match what the launching activity
        // put in.
        settings = (Object[][]) intent.getSerializableExtra("settings");
        userAgent = intent.getStringExtra("userAgent");
        playlists = (ArrayList<Channel>) intent.getSerializableExtra("playlists");
        playlistPositions = (HashMap<String, Integer>) intent.getSerializableExtra("playlistPositions");
        favorites = (HashMap<String, String>) intent.getSerializableExtra("favorite");
        allAdapter = new ChannelAdapter(this, true, playlists, playlistPositions);
        allAdapter.setChangeListener(this);
        allAdapter.setSelectListener(this);
        grid = findViewById(R.id.grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(allAdapter);
        // Builds the favourites adapter up front so that showList(false) has one to show. Because
        // showAll is still true, the grid keeps the all-channels list.
        showFavorites();
        search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                ((ChannelAdapter) grid.getAdapter()).getFilter().filter(text);
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showList(true);
            }
        });
        findViewById(R.id.favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showList(false);
            }
        });
        notifyVpn((String[]) intent.getSerializableExtra("vpn"));
        if (intent.getBooleanExtra("update", false)) {
            Toast.makeText(this, intent.getBooleanExtra("market", false) ? R.string.update_market : R.string.update, Toast.LENGTH_LONG).show();
        }
    }

    private void showList(boolean all) {
        showAll = all;
        // Clearing the text fires the watcher first, which resets the filter of the outgoing
        // adapter before the swap.
        search.setText("");
        grid.setAdapter(all ? allAdapter : favoriteAdapter);
        grid.requestFocus();
    }

    private void notifyVpn(String[] vpn) {
        // Index 1 is non-null only when findVpnService found a VPN transport. A null array means
        // no network data was passed.
        if (vpn != null && vpn[1] != null) {
            Toast.makeText(this, R.string.vpn, Toast.LENGTH_LONG).show();
        }
    }

    /** A toggle in all channels or a removal from the favourites: the map, the flags, the preferences and the other list follow. */
    @Override
    public void onChannelChanged(String name) {
        // Finds the channel by name through playlistPositions, so the name must be present in that
        // map.
        Channel channel = playlists.get(playlistPositions.get(name));
        // Presence in the favourites map decides the new state, and the flag is set from that
        // state rather than flipped.
        if (favorites.containsKey(name)) {
            favorites.remove(name);
            channel.setFavorite(false);
        } else {
            favorites.put(name, "");
            channel.setFavorite(true);
        }
        // Persists the whole map synchronously with commit, as the serialized string that
        // PlaylistLoader reads back at start-up.
        getSharedPreferences(PlaylistLoader.prefsName, MODE_PRIVATE).edit().putString("favorite", new Serializer().serialize(favorites)).commit();
        allAdapter.notifyDataSetChanged();
        // While the all-channels list is shown, a new favourites adapter is built so the toggled
        // channel enters or leaves it. While favourites are shown, the existing adapter is only
        // refreshed.
        if (showAll) {
            showFavorites();
        } else {
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    /** A new favourites list from the flags of all channels, shown when that list is on screen. */
    private void showFavorites() {
        // A fresh adapter is made each time, so any filter typed into the old one is dropped.
        favoriteAdapter = new ChannelAdapter(this, false, playlists, playlistPositions);
        favoriteAdapter.setChangeListener(this);
        favoriteAdapter.setSelectListener(this);
        if (!showAll) {
            grid.setAdapter(favoriteAdapter);
        }
    }

    @Override
    public void onChannelSelected(int position) {
        Intent intent = new Intent(this, Player.class);
        intent.putExtra("settings", settings);
        intent.putExtra("userAgent", userAgent);
        Bundle extras = new Bundle();
        extras.putSerializable("fullPlaylists", playlists);
        // Player receives the full list plus the list being shown: all channels, or the favourites
        // adapter's current channels. The id extra indexes the shown list, and isAll tells Player
        // which list that is.
        extras.putSerializable("playlists", showAll ? playlists : favoriteAdapter.getChannels());
        extras.putSerializable("playlistPositions", playlistPositions);
        extras.putSerializable("favorite", favorites);
        extras.putInt("id", position);
        extras.putBoolean("isAll", showAll);
        intent.putExtras(extras);
        // Request code 1 is not checked on return; any OK result that carries data is accepted.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Player, or one that returns no data, leaves everything as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        playlists = (ArrayList<Channel>) data.getSerializableExtra("fullPlaylists");
        favorites = (HashMap<String, String>) data.getSerializableExtra("favorite");
        // Hands the returned lists to the all-channels adapter, then reapplies the current search
        // text to it.
        allAdapter.updateChannels(playlists, favorites);
        allAdapter.getFilter().filter(search.getText());
        // Rebuilds the favourites list from the returned flags. It replaces the screen only when
        // favourites were showing.
        showFavorites();
        notifyVpn((String[]) data.getSerializableExtra("vpn"));
    }
}
