/*
 * Owns songpayeddb at version 7 with two tables, created with IF NOT EXISTS on first creation, on
 * each writable open and on upgrade. Upgrades add missing tables but never add columns to existing
 * ones.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongPayedDatabaseHelper extends SQLiteOpenHelper {
	
	public SongPayedDatabaseHelper(Context context) {
		super(context, "songpayeddb", null, 7);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an integer primary key, so SQLite picks the next rowid when an insert omits it;
		// songId is not unique, so nothing here stops two rows for one song.
		db.execSQL("CREATE TABLE IF NOT EXISTS songpayednew (" +
				"id integer primary key," +
				" songId TEXT," +
				" title TEXT," +
				" fee TEXT," +
		        " song TEXT, " +
		        "orgSong TEXT," +
		        " orgSongSize integer," +
		        " songSize integer," +
		        " lrc TEXT," +
		        " lrcSize integer," +
		        " backgroundImage TEXT," +
		        " backgroundImageSize integer," +
		        " icon TEXT," +
		        " iconSize integer," +
		        " coverflow TEXT," +
		        "difficulty TEXT," +
		        "album TEXT," +
		        "singer TEXT," +
		        "songTime TEXT," + 
				" range TEXT," + 
				"songType integer," +
				"songTag TEXT," +
				"songIndex TEXT," +
				"recommend integer," +
				"lastUpdate TEXT," +
				"essence TEXT," +
				"essenceTime TEXT," +
				"essenceSize integer," +
				" artistIndex TEXT," +
				" songInitialIndex TEXT," +
				" artistFirstIndex TEXT" +
				")");
		// There is no primary key, so duplicate rows are stored as given.
		db.execSQL("CREATE TABLE IF NOT EXISTS pay_state_tb (field1 Blob,field2 integer)");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}


}
