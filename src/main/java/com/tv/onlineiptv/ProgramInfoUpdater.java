/*
 * Runnable that queries the current program again once guide data has been loaded, shows it, then
 * closes the database refreshEpg left open.
 */
package com.tv.onlineiptv;

class ProgramInfoUpdater implements Runnable {
	final ProgramLoadCallback callback;

	ProgramInfoUpdater(ProgramLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.player.showProgramInfo(callback.player.queryPrograms(callback.db, callback.dayMillis),
				callback.dayMillis);
		callback.db.close();
	}
}
