/*
 * Loader listener that posts a ProgramInfoUpdater to the main thread when loading ends, so the
 * views are updated on the UI thread with the saved player, database and time.
 */
package com.tv.onlineiptv;

import android.os.Handler;
import android.os.Looper;

import data.ProgramDatabase;

class ProgramLoadCallback implements ProgramLoader.OnLoadFinishedListener {
	final Player player;
	final ProgramDatabase db;
	/**
	 * The same time refreshEpg used, so the second query matches the first.
	 */
	final long dayMillis;

	ProgramLoadCallback(Player player, ProgramDatabase db, long dayMillis) {
		this.player = player;
		this.db = db;
		this.dayMillis = dayMillis;
	}

	@Override
	public void onLoadFinished() {
		new Handler(Looper.getMainLooper())
				.post(new ProgramInfoUpdater(this));
	}
}
