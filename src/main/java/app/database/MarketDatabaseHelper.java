/*
 * Keeps marketdb_v2 at version 6 with five tables. They are created by IF NOT EXISTS statements
 * that run on first creation, on every writable open and at the start of each upgrade. Upgrades
 * then patch in columns, which CREATE TABLE IF NOT EXISTS cannot add to a table that already
 * exists.
 */
package app.database;

import app.util.SqliteColumnUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MarketDatabaseHelper extends SQLiteOpenHelper {
	
	public MarketDatabaseHelper(Context context) {
		super(context, "marketdb_v2", null, 6);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A file made before field21 existed keeps its older column list here, and onUpgrade is
		// what adds that column.
		db.execSQL("CREATE TABLE IF NOT EXISTS my_catch_info_v2 ("
				+ "field1 text  primary key,"
				+ "field2 text,"
				+ "field3 text,"
				+ "field4 text,"
				+ "field5 text," 
				+ "field6 integer," 
				+ "field7 integer," 
				+ "field8 integer," 
				+ "field9 integer," 
				+ "field10 integer," 
				+ "field11 text," 
				+ "field12 text," 
				+ "field13 integer," 
				+ "field14 text," +
				"field15 integer," +
				"field16 text," +
				"field17 integer," +
				"field18 integer," +
				"field19 text," +
				"field20 integer," +
				"field21 text"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS table_private_table ("
				+ "field1 integer  primary key," 
				+ "field2 Blob"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS star_scout_vote_catch_info ("
				+ "field0 text primary key,"
				+ "field1 text,"
				+ "field2 text,"
				+ "field3 text,"
				+ "field4 text,"
				+ "field5 integer,"
				+ "field6 text," 
				+ "field7 integer," 
				+ "field8 integer," 
				+ "field9 text" 
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS table_private_table2 ("
				+ "field1 text  primary key," 
				+ "field2 Blob"
				+ ")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS table_purchase_rec ("
				+ "fidld1 text  primary key," 
				+ "field2 text," 
				+ "field3 Blob"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creating first guarantees my_catch_info_v2 exists before its columns are checked.
		onCreate(db);
		// The switch is keyed on the target version, not the old one: a file at version 3 opened
		// with version 6 runs case 6 once, and any other target adds nothing.
		switch (newVersion) {
		case 6:
			SqliteColumnUtils.addColumnIfMissing(db, "my_catch_info_v2", "field21", "text");
			break;
		default:
			break;
		}
	}

}
