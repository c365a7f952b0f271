/*
 * Owns online_player_db at version 8 with four tables. Every writable open and every upgrade first
 * runs the IF NOT EXISTS creation. An upgrade to any version above 6 then adds origSongType and
 * recordOffset to DB_RECORD_INFO_TABLE_V6 when AppUtils.hasColumn reports them absent, since
 * CREATE TABLE IF NOT EXISTS leaves an older table's columns untouched.
 */
package app.database;

import app.util.AppUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OnlinePlayerDatabaseHelper extends SQLiteOpenHelper {
	
	public OnlinePlayerDatabaseHelper(Context context) {
		super(context, "online_player_db", null, 8);
	}
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		onCreate(db);
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists DB_RECORD_INFO_TABLE_V6 (" + 
				"recId text primary key," + 
				"recUrl text," + 
				"songId text," +
				"songName text," + 
				"userId text," + 
				"chorusUserId text," +
				"date text," +
				"recType integer," +
				"playerUrl text," +
				"weight integer," +
				"lrcType integer," +
				"extendSongLrcUrl text," +
				"lrcPath text," +
				"userName text," +
				"chorusUserName text," +
				"userHeadUrl text," +
				"chorusUserHeadUrl text," +
				"orgShareStatusContent text," +
				"blackBtnState integer," +
				"type integer," +
				"partakeSum integer," +
				"origSongType integer," +
				"recordOffset integer"  +
				")");
		db.execSQL("create table if not exists DB_ALBUM_INFO_TABLED (" + 
				"keyId text primary key," + 
				"albumUrl text," + 
				"lastUpdateTime text," +
				"albumType integer" +
				")");
		db.execSQL("create table if not exists DB_USER_INFO_TABLE_V1 (" + 
				"userId text primary key," + 
				"userName text," + 
				"userHeadUrl text" +
				")");
		db.execSQL("create table if not exists DB_REC_SUPPORT_TABLE (" + 
				"recId text primary key," + 
				"date text" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This must come first so the column checks below query a table that exists.
		onCreate(db);
		
		if(newVersion>6){
			boolean result = true;
			// One try covers both checks: if the first step throws, the second is skipped and the
			// error is only printed, so the upgrade still completes at the new version.
			try {
				result = AppUtils.hasColumn(db, "DB_RECORD_INFO_TABLE_V6", "origSongType");
				if (!result) {
					// For example, a table created with neither column gains origSongType here and
					// recordOffset below, both integer and null in old rows.
					db.execSQL("ALTER TABLE "
							+ "DB_RECORD_INFO_TABLE_V6" + " ADD COLUMN "
							+ "origSongType" + " integer"
							+ ";");
				}
				result = AppUtils.hasColumn(db, "DB_RECORD_INFO_TABLE_V6", "recordOffset");
				if (!result) {
					db.execSQL("ALTER TABLE "
							+ "DB_RECORD_INFO_TABLE_V6" + " ADD COLUMN "
							+ "recordOffset" + " integer"
							+ ";");
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
