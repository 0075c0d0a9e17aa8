/*
 * Each constructor call posts to the main looper, then starts a worker thread that downloads the
 * whole guide, parses it with a pull parser and writes the matching programmes in one transaction.
 * The listener field is read only when load ends, in its finally block, on that worker thread.
 */
package com.tv.onlineiptv;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import data.ProgramDatabase;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the XMLTV guide of one channel off the main thread and stores its programmes in
 * ProgramDatabase under the channel's name, then tells the listener (also when the fetch failed,
 * so the caller closes its database). The fetch starts after the constructing call has returned,
 * so a listener set right after construction is not missed.
 */
public class ProgramLoader {
    private OnLoadFinishedListener listener;

    public ProgramLoader(final Context context, final String channelName, final int tvgId, final String epgUrl, final String userAgent) {
        // Posting first pushes the worker start to a later turn of the main loop. That ordering
        // protects setListener only when construction itself happens on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A tvgId of -1, which PlaylistLoader uses for a channel without tvg-id,
                        // becomes the string "-1" and matches only programmes whose channel
                        // attribute is -1.
                        load(context, channelName, String.valueOf(tvgId), epgUrl, userAgent);
                    }
                }).start();
            }
        });
    }

    public void setListener(OnLoadFinishedListener listener) {
        this.listener = listener;
    }

    private void load(Context context, String channelName, String tvgId, String epgUrl, String userAgent) {
        ProgramDatabase programDatabase = new ProgramDatabase(context);
        try {
            // A null userAgent is sent as an empty header value rather than left out.
            Request request = new Request.Builder().url(epgUrl).header("User-Agent", userAgent == null ? "" : userAgent).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // The database is opened only after a successful response, so a failed download
                // writes nothing.
                programDatabase.open();
                store(programDatabase.database, response.body().byteStream(), channelName, tvgId);
            }
        } catch (Exception e) {
            Log.w("ProgramLoader", "guide of " + channelName + " not loaded", e);
        } finally {
            // close runs on every path, and the listener is told after both success and failure,
            // on this worker thread rather than the main one.
            programDatabase.close();
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /** Reads the programme elements of channel tvgId: start and stop as "yyyyMMddHHmmss Z", a title. */
    private void store(SQLiteDatabase database, InputStream xml, String channelName, String tvgId) throws Exception {
        // The Z pattern applies each time's offset, so start and end are stored as UTC
        // milliseconds. A start of 12:00 at +0300 is stored as 09:00 UTC.
        SimpleDateFormat xmltvTime = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The date column uses a fixed GMT+03:00 zone rather than the device zone, so a programme
        // starting at 22:00 UTC falls on the next day.
        day.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, null);
        ContentValues values = null;
        // All inserts share one transaction. A parse error leaves it unmarked, so every row from
        // this guide is rolled back.
        database.beginTransaction();
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // A programme of another channel leaves values null, so its title and end tag are
                // ignored.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("programme")
                        && tvgId.equals(parser.getAttributeValue(null, "channel"))) {
                    Date start = xmltvTime.parse(parser.getAttributeValue(null, "start"));
                    values = new ContentValues();
                    values.put("channel", channelName);
                    values.put("start", start.getTime());
                    values.put("end", xmltvTime.parse(parser.getAttributeValue(null, "stop")).getTime());
                    values.put("date", day.format(start));
                } else if (event == XmlPullParser.START_TAG && values != null && parser.getName().equals("title")) {
                    // nextText reads the title's text and moves to its end tag; a programme with
                    // several titles keeps the last one.
                    values.put("title", parser.nextText());
                } else if (event == XmlPullParser.END_TAG && values != null && parser.getName().equals("programme")) {
                    // CONFLICT_REPLACE makes a reload overwrite rows that clash on the programm
                    // table's constraints instead of failing.
                    database.insertWithOnConflict("programm", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    // Clearing values keeps a title outside any matched programme from being
                    // attached to one.
                    values = null;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }
}
