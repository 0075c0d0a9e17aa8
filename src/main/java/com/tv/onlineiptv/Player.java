/*
 * Full-screen stream player activity. It takes its channel lists, favorites and settings from the
 * starting intent, plays the channel at currentIndex, and returns the possibly changed lists to
 * the caller when it exits. One Handler runs timed UI work by message code: 1 hides the controls,
 * 2 hides the volume/brightness box, 3 reapplies the immersive system UI flags and 4 focuses the
 * channel strip. Most user actions cancel and repost message 1, so the controls hide a few seconds
 * after the last interaction. startPlayback resolves the channel URL, directly or by fetching a
 * page, and playUrl builds the media source on the UI thread. Program guide info comes from a
 * local database, or is loaded first and shown later through ProgramLoadCallback and
 * ProgramInfoUpdater.
 */
package com.tv.onlineiptv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.l_2;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.gms.analytics.f_2;
import com.squareup.picasso.Picasso;

import d2.m_2;
import d2.o_2;

import data.ProgramDatabase;
import data.RoundedTransformation;
import data.Serializer;

import e2.u_2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import n1.g_2;
import n1.i_2;
import n1.p_2;

import model.Channel;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Player extends Activity implements h_2.a_2, View.OnClickListener, ChannelAdapter2.OnChannelSelectListener, View.OnSystemUiVisibilityChangeListener, View.OnTouchListener, View.OnGenericMotionListener, ChannelAdapter2.OnFavoriteChangeListener {
    private SimpleExoPlayerView playerView;
    private k_2 player;
    private TextureView textureView;
    private Handler handler;
    private RecyclerView navigationView;
    private LinearLayout header;
    private RelativeLayout timeContainer;
    private TextView currentTitle, timeStart, timeEnd, nextTitle;
    private ProgressBar progressTime;
    private Image pauseButton;
    private Image zoomInButton;
    private Image zoomOutButton;
    private Image exitButton;
    private LinearLayout navLayout, bannerLayout;
    /**
     * Scale applied to both axes of playerView for the current channel; starts at 1 and is changed
     * in 0.1 steps by the zoom buttons.
     */
    private float zoom;
    /**
     * Saved zoom per channel name; stored in preferences under "scale" and read back in onCreate.
     */
    private HashMap<String, Float> zoomScales;
    private d2.f_2.a_2 dataSourceFactory;
    private HashMap<String, String> favorites;
    /**
     * currentIndex indexes playlists, the list shown in the strip; fullPlaylists is indexed
     * through playlistPositions.
     */
    private ArrayList<Channel> playlists, fullPlaylists;
    /**
     * Maps a channel name to its position in fullPlaylists, as used by onFavoriteChanged.
     */
    private HashMap<String, Integer> playlistPositions;
    /**
     * The low-profile default is replaced in onCreate by hide-navigation immersive flags on KitKat
     * and later.
     */
    private int currentIndex, uiVisibilityFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    private Serializer serializer;
    private int navImageSize;
    private float cornerRadius;
    /**
     * currentChannel is set only when showAll is false, so onFavoriteChanged can find the playing
     * channel again after the list changes.
     */
    private String currentChannel, userAgent;
    /**
     * Only the first two elements of settings are used, each cast to Object[] for initAds. Element
     * 1 of vpnInfo being non-null makes startPlayback exit, and the whole array is returned to the
     * caller under "vpn".
     */
    private Object settings[], vpnInfo[];
    private boolean showAll;
    private ProgressBar loadingBar;
    private TextView errorText;
    /**
     * Zero means no retry window is open; otherwise it holds the wall-clock time until which
     * playback errors are retried.
     */
    private long bufferDeadline = 0;
    private WindowManager.LayoutParams windowParams;
    private SharedPreferences prefs;
    /**
     * Last source built by playUrl; onResume and the error retry submit it again.
     */
    private i_2 mediaSource;
    private PlaylistLoader adManager;
    private f_2 tracker;
    private ChannelAdapter2 channelAdapter;
    private RecyclerView.LayoutManager layoutManager;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        serializer = new Serializer();
        // Every branch returns false. The codes are independent, so one message runs only its own
        // step.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1)
                    setControlsHidden(true);
                if (msg.what == 2)
                    infoBox.setVisibility(View.GONE);
                if (msg.what == 3)
                    getWindow().getDecorView().setSystemUiVisibility(uiVisibilityFlags);
                if (msg.what == 4)
                    navigationView.requestFocus();
                return false;
            }
        });
        Intent intent = getIntent();
        settings = (Object[]) intent.getSerializableExtra("settings");
        userAgent = intent.getStringExtra("userAgent");
        adManager = new PlaylistLoader();
        // Analytics tracker used for the "vpn", "open" and "error" events.
        tracker = com.google.android.gms.analytics.b_2.i(this).k(adManager.getTrackingId());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            uiVisibilityFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        navigationView = findViewById(R.id.navigationView);
        loadingBar = findViewById(R.id.progressbar);
        errorText = findViewById(R.id.error);
        header = findViewById(R.id.header);
        timeContainer = findViewById(R.id.timeCont);
        currentTitle = findViewById(R.id.current);
        timeStart = findViewById(R.id.timeStart);
        progressTime = findViewById(R.id.progressTime);
        timeEnd = findViewById(R.id.timeEnd);
        nextTitle = findViewById(R.id.next);
        pauseButton = findViewById(R.id.pause);
        zoomInButton = findViewById(R.id.zoomIn);
        zoomOutButton = findViewById(R.id.zoomOut);
        exitButton = findViewById(R.id.exit);
        navLayout = findViewById(R.id.nav);
        bannerLayout = findViewById(R.id.banner);
        logoView = findViewById(R.id.logo);
        infoBox = findViewById(R.id.box);
        iconView = findViewById(R.id.icon);
        valueText = findViewById(R.id.value);
        pauseButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        int color = Color.WHITE;
        int accentColor = 0xFF339EC9;
        pauseButton.setColors(color, accentColor);
        zoomInButton.setColors(color, accentColor);
        zoomOutButton.setColors(color, accentColor);
        exitButton.setColors(color, accentColor);
        navigationView.setOnGenericMotionListener(this);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // These extras are cast without checks, so the caller must supply all four with these
        // exact types.
        fullPlaylists = (ArrayList<Channel>) intent.getExtras().getSerializable("fullPlaylists");
        playlists = (ArrayList<Channel>) intent.getExtras().getSerializable("playlists");
        playlistPositions = (HashMap<String, Integer>) intent.getExtras().getSerializable("playlistPositions");
        favorites = (HashMap<String, String>) intent.getExtras().getSerializable("favorite");
        prefs = getSharedPreferences(adManager.prefsName, MODE_PRIVATE);
        // When nothing is saved yet, an empty map is serialized and read back, so zoomScales is
        // never null here.
        zoomScales = (HashMap<String, Float>) serializer.deserialize(prefs.getString("scale", serializer.serialize(new HashMap<String, String>())));
        currentIndex = intent.getIntExtra("id", 0);
        showAll = intent.getBooleanExtra("isAll", false);
        infoBox.setVisibility(View.GONE);
        handler.removeMessages(1);
        handler.removeMessages(2);
        layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        navigationView.setLayoutManager(layoutManager);
        navigationView.setHasFixedSize(true);
        adManager.initAds(Player.this, bannerLayout, new Object[][]{
                (Object[]) settings[0],
                (Object[]) settings[1]
        });
        adManager.startAdTimer();
        // The adapter gets the same playlists and playlistPositions objects the activity uses, so
        // favorite changes made through it are seen here.
        channelAdapter = new ChannelAdapter2(this, showAll, playlists, playlistPositions, currentIndex);
        channelAdapter.setItemListener(this);
        channelAdapter.setFavoriteListener(this);
        navigationView.setAdapter(channelAdapter);
        // Scrolling the strip restarts the 5 second hide timer, so the controls stay up while the
        // user browses.
        navigationView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        channelAdapter.setNavListener(new ChannelAdapter2.OnFocusMoveListener() {
            @Override
            public void onFocusMove() {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        });
        navImageSize = (int) getResources().getDimension(R.dimen.navimg);
        cornerRadius = getResources().getDimension(R.dimen.radius);
        windowParams = getWindow().getAttributes();
        // Brightness saved by exitPlayer is restored here, with 0.5 as the default. It only
        // reaches the window when adjustBrightness calls setAttributes.
        windowParams.screenBrightness = prefs.getFloat("brightness", 0.5f);
        // Seeds the locally tracked volume that the gestures step up and down.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        b2.c_2 trackSelector = new b2.c_2(new b2.a_2.a_3(new d2.k_2()));
        player = com.google.android.exoplayer2.d_2.a(this, trackSelector);
        playerView = findViewById(R.id.player);
        player.f(this);
        playerView.setOnTouchListener(this);
        playerView.setOnGenericMotionListener(this);
        // startPlayback runs before the texture view and player view are attached. It reads
        // currentIndex, showAll and zoomScales, so those must already be set.
        startPlayback();
        textureView = new TextureView(this);
        playerView.setPlayer(player);
        playerView.addView(textureView);
        player.J(textureView);
        // Center or Enter on a remote shows the controls, hides the info box after 1 second and
        // the controls after 5 seconds. Returning true consumes both the down and the up event, so
        // the key is not handled again elsewhere.
        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_UP || event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, 1000);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5000);
                    setControlsHidden(false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Mirrors the pause button. onPause stops and onResume restarts the stream only while this is
     * true, so a paused stream stays paused across the lifecycle.
     */
    private boolean isPlaying = true;

    @Override
    public void onResume() {
        // onPause stopped the player, so the saved source is submitted again to resume a stream
        // the user had not paused.
        if (player != null && mediaSource != null && isPlaying)
            player.h(new g_2(mediaSource));
        setControlsHidden(true);
        // Clears any pending message 3 and reapplies the immersive flags at once instead of
        // waiting for a delay.
        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
        super.onResume();
    }

    /**
     * Refreshes the guide area for playlists.get(currentIndex): it loads the logo, clears the
     * texts and fills them from the database when a matching program exists.
     */
    private void refreshEpg() {
        // The time block stays hidden unless showProgramInfo finds a current program.
        timeContainer.setVisibility(View.GONE);
        Channel channel = playlists.get(currentIndex);
        Picasso.get().load(channel.getLogo()).resize(navImageSize, navImageSize).transform(new RoundedTransformation(cornerRadius)).placeholder(R.drawable.loading).into(logoView);
        currentTitle.setText("");
        timeStart.setText("");
        timeEnd.setText("");
        nextTitle.setText("");
        int tvgId = channel.getEpgId();
        // -1 marks a channel with no guide id, so only the logo is shown.
        if (tvgId == -1)
            return;
        ProgramDatabase datasource = new ProgramDatabase(this);
        datasource.open();
        // Now minus the default zone's raw offset, passed through toDayMillis; the same value is
        // used for the query and for the progress bar.
        long currentTime = adManager.toDayMillis(new Date().getTime() - TimeZone.getDefault().getRawOffset());
        Cursor cursor = queryPrograms(datasource, currentTime);
        // With no stored rows, the database is left open for the loader's callback, which queries
        // again with the same time and closes it in ProgramInfoUpdater.
        if (cursor.getCount() == 0) {
            cursor.close();
            (new ProgramLoader(this, channel.getName(), tvgId, channel.getEpgUrl(), getIntent().getStringExtra("userAgent")))
                    .setListener(new ProgramLoadCallback(this, datasource, currentTime));
        } else {
            cursor.moveToFirst();
            showProgramInfo(cursor, currentTime);
            // On this branch the database is closed here, after the cursor has been read.
            datasource.close();
        }
    }

    /**
     * Returns the program whose start is at or before currentTime and whose end is after it, for
     * the current channel name and today's date in GMT+03:00. The left self-join adds the title of
     * the program that starts exactly when it ends, so "next" is null when no such row exists. The
     * caller must close the cursor.
     */
    final Cursor queryPrograms(ProgramDatabase datasource, long currentTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String currentDate = sdf.format(new Date());
        return datasource
                .database
                .rawQuery(
                        "SELECT cur.title AS current,cur.start,cur.end,"
                        + "nex.title AS next FROM programm cur LEFT JOIN programm nex "
                        + "ON nex.start = cur.end AND nex.channel = cur.channel WHERE "
                        + "cur.channel = ?"
                        + " AND cur.start <= "
                        + currentTime
                        + " AND cur.end > "
                        + currentTime
                        + " AND cur.date = '"
                        + currentDate + "'", new String[]{playlists.get(currentIndex).getName()});
    }

    /**
     * Fills the guide texts from the first row and closes the cursor; an empty cursor leaves the
     * time block hidden.
     */
    final void showProgramInfo(Cursor cursor, long currentTime) {
        if (cursor.moveToFirst()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            long start = cursor.getLong(cursor.getColumnIndex("start"));
            long end = cursor.getLong(cursor.getColumnIndex("end"));
            currentTitle.setText(cursor.getString(cursor.getColumnIndex("current")));
            timeStart.setText(dateFormat.format(start));
            // Progress is kept in 10 second units to stay within int. Example: start 0, end
            // 3,600,000 and now 1,800,000 give max 360 and progress 180.
            progressTime.setMax((int) (end - start) / 10000);
            progressTime.setProgress((int) (currentTime - start) / 10000);
            timeEnd.setText(dateFormat.format(end));
            long millisUntil = end - currentTime;
            nextTitle.setText(formatRemaining(millisUntil,
                    cursor.getString(cursor.getColumnIndex("next"))));
            timeContainer.setVisibility(View.VISIBLE);
            cursor.close();
        }
    }

    /**
     * Formats the time left as a duration followed by the next title, or by nothing when the title
     * is null. The resource strings receive the pattern letters as arguments.
     */
    private String formatRemaining(long millisUntil, String nextProg) {
        Resources res = getResources();
        SimpleDateFormat sdf = null;
        if (millisUntil > 3600000) {
            sdf = new SimpleDateFormat(
                    res.getString(R.string.hours, "HH", "mm"));
            // The duration is formatted as a point in time in the local zone, so the raw offset is
            // subtracted first to make HH show whole hours. Example: 5,400,000 ms shows 01 hours
            // and 30 minutes.
            millisUntil -= TimeZone.getDefault().getRawOffset();
        } else {
            sdf = new SimpleDateFormat(
                    res.getString(R.string.minute, "mm"));
        }
        return sdf.format(millisUntil) + (nextProg == null ? "" : nextProg);
    }

    /**
     * Theme list item height in pixels, used as the scroll step for one mouse wheel unit on the
     * strip; 0 if the attribute does not resolve.
     */
    private float getListItemHeight() {
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true))
            return typedValue.getDimension(getResources()
                    .getDisplayMetrics());
        return 0;
    }

    /**
     * Shows or hides the header, channel strip and banner together, and pauses or resumes the
     * banner ads with them.
     */
    private void setControlsHidden(boolean hidden) {
        if (hidden) {
            bannerLayout.setVisibility(View.GONE);
            if (adManager.adsManager != null)
                adManager.adsManager.pause();
            // Focus moves back to playerView so that its key listener gets Center and Enter again.
            playerView.requestFocus();
            header.setVisibility(View.GONE);
            navLayout.setVisibility(View.GONE);
        } else {
            refreshEpg();
            channelAdapter.setSelectedPosition(currentIndex);
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(currentIndex, 0);
            bannerLayout.setVisibility(View.VISIBLE);
            if (adManager.adsManager != null)
                adManager.adsManager.resume();
            handler.removeMessages(4);
            // Focusing is delayed by 500 ms through message 4, after the strip has been made
            // visible.
            handler.sendEmptyMessageDelayed(4, 500);
            header.setVisibility(View.VISIBLE);
            navLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the channel at currentIndex. It also runs from onClick(int), from the permission
     * result and from onFavoriteChanged.
     */
    public void startPlayback() {
        // The VPN check runs before every channel start, and any result is reported to analytics.
        vpnInfo = adManager.findVpnService(this);
        tracker.d(new com.google.android.gms.analytics.c_2().d("vpn")
                .c(vpnInfo[1] == null ? "false" : "true").a());
        if (vpnInfo[1] != null) {
            exitPlayer();
            return;
        }
        Channel channel = playlists.get(currentIndex);
        if (!showAll)
            currentChannel = channel.getName();
        if (player != null)
            player.stop();
        // Play-when-ready and the pause icon are reset on every channel change, so a new channel
        // never starts paused.
        player.setPlayWhenReady(true);
        isPlaying = true;
        pauseButton.setImageResource(R.drawable.ic_pause);
        // When an interstitial ad is ready it is shown and the method returns before any stream is
        // loaded.
        if (adManager.adReady && adManager.interstitialAds.isReady()) {
            adManager.interstitialAds.show(Player.this);
            return;
        }
        // The view stays transparent until onPlayerStateChanged reports state 3, so the previous
        // picture is not shown.
        playerView.setAlpha(0);
        zoom = zoomScales.containsKey(channel.getName()) ? zoomScales
                        .get(channel.getName()) : 1;
        // Passing false applies the saved zoom without writing preferences again.
        applyZoom(false);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(1, 5000);
        refreshEpg();
        tracker.d(new com.google.android.gms.analytics.c_2().d("open")
                .c(channel.getName()).a());
        final String url = channel.getUrl();
        // "page---base64(start---end)": the stream URL is cut out of the page between the two markers
        if (url.indexOf("---") != -1) {
            loadingBar.setVisibility(View.VISIBLE);
            // parts[0] is the page URL; parts[1] decodes into the two markers, headers[0] and
            // headers[1].
            final String parts[] = url.split("---");
            final String headers[] = new String(Base64.decode(parts[1],
                    Base64.DEFAULT)).split("---");
            // The data source factory receives this client, whose interceptor adds the page URL as
            // Referer to every request it makes.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES)
                    .retryOnConnectionFailure(false).addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            return chain.proceed(chain.request().newBuilder()
                                    .addHeader("Referer", parts[0]).build());
                        }
                    }).build();

            dataSourceFactory = new d1.b_2(client, userAgent,
                    new d2.k_2());

            Request request = new Request.Builder()
                    .url(parts[0])
                    .header("User-Agent", userAgent).addHeader("Referer", parts[0]).build();
            // The page itself is fetched with a separate default client; its User-Agent and
            // Referer are set on the request.
            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This callback runs on an OkHttp thread, which is why playUrl switches to the
                    // UI thread.
                    String content = response.body().string();
                    int start = content.indexOf(headers[0]);
                    int last = content.indexOf(headers[1], start + headers[0].length());
                    // The end marker is searched after the start marker. If either marker is
                    // missing, the page URL itself is played. Example: content "x src=A.m3u8' y"
                    // with markers "src=" and "'" gives "A.m3u8".
                    String streamUrl = start != -1 && last != -1 ? content.substring(start
                            + headers[0].length(), last) : parts[0];
                    playUrl(streamUrl);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed page fetch falls back to playing the page URL.
                    playUrl(parts[0]);
                }
            });
        } else {
            dataSourceFactory = new m_2(this, null,
                    new o_2(userAgent, null, 8000, 8000, true));
            playUrl(url);
        }
    }

    /**
     * Builds the media source on the UI thread, since startPlayback may call this from a network
     * callback. The source is stored in mediaSource for later retries and resumes.
     */
    private void playUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri source = Uri.parse(url);
                // content type 0 is DASH, anything else is played as HLS
                if (u_2.u(source) == 0) {
                    mediaSource = new p1.c_2(source, Player.this.dataSourceFactory,
                            new p1.f_2.a_2(dataSourceFactory), new Handler(), null);
                } else
                    mediaSource = new r1.h_2(source, Player.this.dataSourceFactory,
                            1, new Handler(), null);
                player.h(new g_2(mediaSource));
            }
        });
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // When none of the immersive flags is still set, for example after the system bars
        // reappear, they are reapplied after 1.5 seconds.
        if ((visibility & uiVisibilityFlags) == 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1500);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button press restarts the 5 second hide timer.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 5000);
        switch (v.getId()) {
            case R.id.pause:
                // Toggles play-when-ready and keeps isPlaying and the icon in step with it.
                if (player.getPlayWhenReady()) {
                    pauseButton.setImageResource(R.drawable.ic_play);
                    player.setPlayWhenReady(false);
                    isPlaying = false;
                } else {
                    pauseButton.setImageResource(R.drawable.ic_pause);
                    player.setPlayWhenReady(true);
                    isPlaying = true;
                }
                break;
            case R.id.zoomIn:
                // Zoom grows only while below 3.0; at the limit the method returns without saving.
                // Example: ten presses from 1.0 give about 2.0.
                if (zoom < 3.0f)
                    zoom += 0.1f;
                else
                    return;
                // Each step is stored for the channel name and saved at once by applyZoom(true).
                zoomScales.put(playlists.get(currentIndex).getName(), zoom);
                applyZoom(true);
                break;
            case R.id.zoomOut:
                // Zoom shrinks only while above 0.3, mirroring the zoom-in limit.
                if (zoom > 0.3f)
                    zoom -= 0.1f;
                else
                    return;
                zoomScales.put(playlists.get(currentIndex).getName(), zoom);
                applyZoom(true);
                break;
            case R.id.exit:
                exitPlayer();
                break;
        }
    }

    /**
     * Scales the whole player view equally on both axes; with saveScale the zoom map is committed
     * to preferences.
     */
    private void applyZoom(boolean saveScale) {
        playerView.setScaleX(zoom);
        playerView.setScaleY(zoom);
        if (saveScale)
            prefs.edit()
                    .putString("scale", serializer.serialize(zoomScales)).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPlayer so that the result intent is set and the player and ads are
        // released before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPlayer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Stops only a stream that is playing; onResume submits mediaSource again under the same
        // condition.
        if (player != null && mediaSource != null && isPlaying)
            player.stop();
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 1024 is the one used by onClick(int). Playback starts only when the single
        // permission was granted; otherwise nothing starts.
        if (grantResults.length == 1 && requestCode == 1024
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startPlayback();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves brightness, returns the lists, favorites and VPN info as the result, releases the
     * player and ad objects, and finishes.
     */
    private void exitPlayer() {
        prefs.edit().putFloat("brightness", windowParams.screenBrightness).commit();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("fullPlaylists", fullPlaylists);
        // In showAll mode the caller's playlists are not returned.
        if (!showAll)
            bundle.putSerializable("playlists", playlists);
        bundle.putSerializable("favorite", favorites);
        intent.putExtra("vpn", vpnInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        if (player != null) {
            player.stop();
            player.release();
        }
        // Ad references are nulled after destroy, so the null checks in setControlsHidden skip
        // them afterwards.
        if (adManager.adsManager != null) {
            adManager.adsManager.destroy();
            adManager.adsManager = null;
        }
        if (adManager.interstitialAds != null) {
            adManager.interstitialAds.destroy();
            adManager.interstitialAds = null;
        }
        finish();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // buffering
            case 2:
                loadingBar.setVisibility(View.VISIBLE);
                pauseButton.setEnabled(false);
                errorText.setVisibility(View.GONE);
                break;
            // ready
            case 3:
                playerView.setAlpha(1);
                // A successful start resets the retry deadline, so a later error opens a fresh 10
                // second window.
                bufferDeadline = 0;
                loadingBar.setVisibility(View.GONE);
                pauseButton.setEnabled(true);
                break;
        }
    }

    @Override
    public void e(com.google.android.exoplayer2.b_2 error) {
        if (bufferDeadline == 0)
            bufferDeadline = System.currentTimeMillis() + 10000;
        if (bufferDeadline >= System.currentTimeMillis())
            player.h(new g_2(mediaSource));
        else {
            playerView.setAlpha(0);
            bufferDeadline = 0;
            loadingBar.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            tracker.d(
                    new com.google.android.gms.analytics.c_2().d("error")
                            .c(playlists.get(currentIndex).getName())
                            .e(error.toString()).a());
        }
    }

    @Override
    public void h(z0.i_2 timeline) {
    }

    @Override
    public void i(p_2 trackGroups,
                  b2.g_2 trackSelections) {
    }

    @Override
    public void j(l_2 timeline, Object manifest) {
    }

    @Override
    public void c(boolean isLoading) {
    }

    @Override
    public void d(int positionMs) {
    }

    @Override
    public void b() {
    }

    @Override
    public void onClick(int index) {
        currentIndex = index;
        if (adManager.hasStoragePermission(this))
            startPlayback();
        else
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1024);
    }

    private AudioManager audioManager;
    /**
     * Volume tracked by the gesture code, seeded in onCreate from the music stream; adjustVolume
     * clamps it to the stream's range.
     */
    private int currentVolume = 0;

    private ImageView iconView;
    private TextView valueText;
    private CardView infoBox;
    private ImageView logoView;
    /**
     * Last Y position of the gesture, used to find the direction and size of each move.
     */
    private float lastTouchY = 0;
    /**
     * True from touch down until a move made more than 250 ms after the press, so only a tap
     * toggles the controls on release.
     */
    private boolean isTouchHeld = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                isTouchHeld = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The volume/brightness box hides 1 second after any release or cancel.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 1000);
                if (isTouchHeld) {
                    if (!header.isShown()) {
                        setControlsHidden(false);
                        handler.sendEmptyMessageDelayed(1, 5000);
                    } else {
                        setControlsHidden(true);
                        handler.removeMessages(1);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if ((event.getEventTime() - event.getDownTime()) > 250) {
                    isTouchHeld = false;
                    // width - width / 2 is the start of the right half, rounded up. Example: width
                    // 1001 gives 501.
                    if (playerView.getWidth() - (playerView.getWidth() / 2) <= (int) event
                            .getX()) {
                        // Moves within 5 px in either direction satisfy both tests, so the ++ and
                        // -- cancel out. Example: last Y 100 and Y 90 give only ++, then
                        // adjustVolume gets +10 / height.
                        if ((lastTouchY + 5) > event.getY())
                            currentVolume++;
                        if ((lastTouchY - 5) < event.getY())
                            currentVolume--;
                        adjustVolume((lastTouchY - event.getY()) / playerView.getHeight());
                        lastTouchY = event.getY();
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                currentVolume, 0);
                    } else {
                        // Same rule as for volume, with steps of 0.1 brightness before the
                        // proportional change and clamping in adjustBrightness.
                        if ((lastTouchY + 5) > event.getY())
                            windowParams.screenBrightness += 0.1f;
                        if ((lastTouchY - 5) < event.getY())
                            windowParams.screenBrightness -= 0.1f;
                        adjustBrightness((lastTouchY - event.getY()) / playerView.getHeight());
                        lastTouchY = event.getY();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if (view.getId() == R.id.navigationView) {
            if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
                if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    float vscroll = layoutManager.canScrollHorizontally() ? event
                            .getAxisValue(MotionEvent.AXIS_VSCROLL) : 0f;
                    if (vscroll != 0) {
                        float scrollFactor = getListItemHeight();
                        navigationView.scrollBy((int) (vscroll * scrollFactor), 0);
                    }
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }
            // All generic motion on the strip is consumed, even events that are not scrolls.
            return true;
        }
        if (view.getId() == R.id.player) {
            // lastTouchY is set from the same axis it is compared with below, so the proportional
            // part passed on is zero and each wheel step gives a fixed 0.1 brightness or one
            // volume step.
            lastTouchY = event.getAxisValue(MotionEvent.AXIS_Y);
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0) {
                    if ((playerView.getWidth() - (playerView.getWidth() / 2)) > (int) event
                            .getX()) {
                        windowParams.screenBrightness += 0.1f;
                        adjustBrightness((lastTouchY - event.getAxisValue(MotionEvent.AXIS_Y))
                                / playerView.getHeight());
                        lastTouchY = event.getAxisValue(MotionEvent.AXIS_Y);
                    } else {
                        currentVolume++;
                        adjustVolume((lastTouchY - event.getAxisValue(MotionEvent.AXIS_Y))
                                / playerView.getHeight());
                        lastTouchY = event.getAxisValue(MotionEvent.AXIS_Y);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    }
                } else if (!((playerView.getWidth() - (playerView.getWidth() / 2)) > (int) event.getX())) {
                    currentVolume--;
                    adjustVolume((lastTouchY - event.getAxisValue(MotionEvent.AXIS_Y))
                            / playerView.getHeight());
                    lastTouchY = event.getAxisValue(MotionEvent.AXIS_Y);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                } else {
                    infoBox.setVisibility(View.GONE);
                    windowParams.screenBrightness -= 0.1f;
                    adjustBrightness((lastTouchY - event.getAxisValue(MotionEvent.AXIS_Y))
                            / playerView.getHeight());
                    lastTouchY = event.getAxisValue(MotionEvent.AXIS_Y);
                }
                handler.removeMessages(2);
                // The box stays for 3 seconds after a wheel step, longer than after a touch
                // release.
                handler.sendEmptyMessageDelayed(2, 3000);
            }
            return true;
        }
        return false;
    }

    /**
     * Clamps currentVolume to [0, max], adds percent of max and clamps again, and keeps the result
     * in currentVolume. Example: max 15, current 7 and percent 0.2 give 10, shown as 66%.
     */
    private void adjustVolume(float percent) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume < 0)
            currentVolume = 0;
        if (currentVolume > maxVolume)
            currentVolume = maxVolume;
        infoBox.setVisibility(View.VISIBLE);
        int newVolume = (int) (percent * maxVolume) + currentVolume;
        if (newVolume > maxVolume)
            newVolume = maxVolume;
        if (newVolume < 0)
            newVolume = 0;
        currentVolume = newVolume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        int index = (int) ((double) newVolume / maxVolume * 100);
        iconView.setImageResource(index == 0 ? R.drawable.ic_volume_off
                : R.drawable.ic_volume_up);
        valueText.setText(String.valueOf(index == 0 ? "0%" : index + "%"));
    }

    /**
     * Adds percent to the window brightness, clamps it to 0.01 to 1, shows it as a whole percent
     * and applies it. Example: 0.95 + 0.1 gives 1, shown as 100%.
     */
    private void adjustBrightness(float percent) {
        infoBox.setVisibility(View.VISIBLE);
        windowParams.screenBrightness += percent;
        if (windowParams.screenBrightness > 1)
            windowParams.screenBrightness = 1;
        else if (windowParams.screenBrightness < 0.01f)
            windowParams.screenBrightness = 0.01f;
        iconView.setImageResource(R.drawable.ic_brightness);
        valueText.setText(String
                .valueOf((int) (windowParams.screenBrightness * 100) + "%"));
        getWindow().setAttributes(windowParams);
    }

    @Override
    public void onFavoriteChanged(String name, int index) {
        Channel channel = fullPlaylists.get(playlistPositions.get(name));
        if (favorites.containsKey(name)) {
            favorites.remove(name);
            channel.setFavorite(false);
        } else {
            favorites.put(name, "");
            channel.setFavorite(true);
        }
        prefs.edit().putString("favorite", new Serializer().serialize(favorites)).commit();
        // The else below belongs to the inner if: outside showAll, changing another channel only
        // relocates currentIndex by the remembered name.
        if (!showAll)
            if (currentIndex == index) {
                // playlists.size() is read after the toggle. An empty list exits, and otherwise
                // the nearest valid index is played. Example: size 3 and index 3 give currentIndex
                // 2.
                int lastIndex = playlists.size() - 1;
                if (lastIndex == -1) {
                    exitPlayer();
                    return;
                }
                currentIndex = lastIndex <= index ? lastIndex : index;
                startPlayback();
            } else
                currentIndex = channelAdapter.indexOfChannel(currentChannel);
        channelAdapter.notifyDataSetChanged();
        handler.removeMessages(1);
        // The controls hide 2 seconds after a favorite change, sooner than the usual 5.
        handler.sendEmptyMessageDelayed(1, 2000);
    }
}
