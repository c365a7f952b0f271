/*
 * Owns online_play_ctrl_db at version 7 with three tables, which are recreated if missing on every
 * writable open and on upgrade; existing tables are not altered.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OnlinePlayCtrlDatabaseHelper extends SQLiteOpenHelper{
	
	public OnlinePlayCtrlDatabaseHelper(Context context) {
	    super(context, "online_play_ctrl_db", null, 7);
    }

	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		onCreate(db);
		
		return db;
	}
	
	@Override
    public void onCreate(SQLiteDatabase db) {
		// id is an integer primary key, so SQLite assigns the next rowid when an insert omits it;
		// catch_rec_table below repeats this exact column list.
		db.execSQL("CREATE TABLE IF NOT EXISTS latest_play_table (id integer primary key," +
				" rec_id text," +
				"rec_type integer," +
				"song_name text, usr_name text," +
				" user_id text, " +
				"head_url text, " +
				"mp3_url text, " +
				"catch_state integer, progress integer" +
				")");
		// There is no primary key here, so duplicate rows are accepted and rows are addressed only
		// by their field values.
		db.execSQL("CREATE TABLE IF NOT EXISTS rec_cloud_table" +
				"(field1 text ," +
				"field2 text ," +
				"field3 text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS catch_rec_table (id integer primary key," +
				" rec_id text," +
				"rec_type integer," +
				"song_name text, usr_name text," +
				" user_id text, " +
				"head_url text, " +
				"mp3_url text, " +
				"catch_state integer, progress integer" +
				")");	
    }

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
    }
	
}
