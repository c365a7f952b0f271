/*
 * Opens the SQLite file extendDB at schema version 3 and keeps its two tables present: creation,
 * upgrade and each writable open all run the same CREATE TABLE IF NOT EXISTS statements.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExtendDatabaseHelper extends SQLiteOpenHelper {

	public ExtendDatabaseHelper(Context context) {
		super(context, "extendDB", null, 3);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		// Re-running onCreate does nothing to tables that already exist, so it only recreates
		// missing ones.
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS " + "DB_EXTEND_TABLE_SONG_INFO" + "(id integer primary key, "
		        + "field1 text,field2 integer,field3 integer,field4 integer,field5 text)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "DB_EXTEND_TABLE_USER_SONG_GUIDE_INFO" + "(id integer primary key, "
		        + "field1 text,field2 text,field3 text)");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
