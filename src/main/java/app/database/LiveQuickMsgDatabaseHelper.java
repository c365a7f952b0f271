/*
 * Owns liveQuickMsgDB at version 1 with one table, live_quick_msg, and re-runs its IF NOT EXISTS
 * creation on every writable open and on upgrade.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.hero.ui.context.HeroApplication;

public class LiveQuickMsgDatabaseHelper extends SQLiteOpenHelper {
	
	public LiveQuickMsgDatabaseHelper() {
		super(HeroApplication.getInstance(), "liveQuickMsgDB", null, 1);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// field0 is an integer primary key, so SQLite fills it with the next rowid when an insert
		// leaves it null.
		db.execSQL("CREATE TABLE IF NOT EXISTS live_quick_msg (" +
				"field0 integer primary key," +
				"field1 text," +
				"field2 integer," +
				"field3 text," +
				"field4 text," +
				"field5 integer" +
				")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

}
