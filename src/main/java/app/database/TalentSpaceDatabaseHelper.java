/*
 * Owns talent_space_db at version 2 with a single table, which is created if missing on first
 * creation, on each writable open and on upgrade.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TalentSpaceDatabaseHelper extends SQLiteOpenHelper {
	
	public TalentSpaceDatabaseHelper(Context context) {
		super(context, "talent_space_db", null, 2);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an integer primary key, so SQLite assigns it when an insert omits it; recId
		// carries no uniqueness rule.
		db.execSQL("create table if not exists DB_ORG_REC_SHARE_INFO_TABLE (" + 
				"id integer primary key," + 
				"recId text," + 
				"typeId integer," + 
				"songName text," +
				"nickName text," +
				"headUrl text," +
				"playUrl text," +
				"mp3Url text" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
