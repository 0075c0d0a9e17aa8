/*
 * Creates the SQLite file programs.db holding the single table programm. open() must be called
 * before the public database field is used, since it is the only code that fills that field.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The programme guide's store: table programm, one row a programme of a channel (by name), its
 * start and end in ms and its day (yyyy-MM-dd in GMT+03:00, as Player filters on it).
 */
public class ProgramDatabase extends SQLiteOpenHelper {
    public SQLiteDatabase database;

    public ProgramDatabase(Context context) {
        super(context, "programs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (channel, start) means a plain insert of a second row with the same channel and
        // start time is rejected.
        db.execSQL("CREATE TABLE programm (channel TEXT NOT NULL, title TEXT, start INTEGER NOT NULL,"
                + " end INTEGER NOT NULL, date TEXT NOT NULL, PRIMARY KEY (channel, start))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored programme and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS programm");
        onCreate(db);
    }

    public void open() {
        database = getWritableDatabase();
    }
}
