/*
 * Owns the liveDB file at version 7 and takes its Context from HeroApplication.getInstance(), so
 * callers pass nothing. Readable opens, writable opens, first creation and upgrades all funnel
 * into onCreate. Its IF NOT EXISTS tables make repeated runs harmless and add any table absent
 * from an older file, while existing tables keep their old columns.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

public class LiveDatabaseHelper extends SQLiteOpenHelper {
	
	public LiveDatabaseHelper( ) {
		super(HeroApplication.getInstance(), "liveDB", null, 7);
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase database = super.getReadableDatabase();
		// This runs on read opens too, so callers that only read still get all three tables
		// created before they query.
		onCreate(database);
		return database;
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS live_user_info_v4 (" +
				"field0 text primary key," +
				"field1 text," +
				"field2 integer," +
				"field3 text," +
				"field4 text," +
				"field5 integer," +
				"field6 integer," +
				"field7 text," +
				"field8 text" 
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS live_honor_info (" +
				"field0 text primary key," +
				"field1 integer," +
				"field2 integer," +
				"field3 integer" +
				")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS live_private_chat (" +
				"field0 integer primary key," +
				"field1 text," +
				"field2 text," +
				"field3 text," +
				"field4 text," +
				"field5 integer," +
				"field6 text," +
				"field7 text," +
				"field8 text," +
				"field9 integer," +
				"field10 integer," +
				"field11 integer," +
				"field12 integer," +
				"field13 text," +
				"field14 integer," +  
				"field15 integer" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No columns are altered here; an upgrade only adds tables that do not yet exist.
		onCreate(db);
	}

}
