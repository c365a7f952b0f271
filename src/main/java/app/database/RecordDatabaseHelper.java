/*
 * Owns recorddb at version 23 with sixteen tables. onCreate builds them all with IF NOT EXISTS and
 * runs on first creation, on every writable open and at the start of each upgrade, so missing
 * tables reappear without touching stored rows. For upgrades targeting version 19 or later,
 * onUpgrade then adds seven columns to record_magic_data, music_magic_data and record_v3, one at a
 * time, each only when AppUtils.hasColumn says it is absent.
 */
package app.database;

import app.util.AppUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {
	
	public RecordDatabaseHelper(Context context) {
		// Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an older
		// file.
		super(context, "recorddb", null, 23);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase database = super.getWritableDatabase();
		// When super has just created the file, onCreate already ran once, and this second run
		// adds nothing.
		onCreate(database);
		return database;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    // id is an integer primary key, so SQLite assigns the next rowid when an insert leaves it
	    // out. The last four columns are also added by onUpgrade for files whose table predates
	    // them.
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_v3 (id integer primary key,"
	            + " songId TEXT,"
	            + " songName TEXT,"
	            + " album TEXT,"
	            + " songIndex TEXT,"
	            + " recordName TEXT,"
	            + " author TEXT,"
	            + " score integer,"
	            + " recordLength TEXT,"
	            + " date TEXT,"
	            + " time TEXT,"
	            + "shareContent TEXT,"
	            + "shareState TEXT,"
	            + "shareType integer,"
	            + "singId TEXT," 
	            + "tencentKey TEXT,"
	            + "originateChorusRecId text,"
	            + "recordType integer," 
	            + "recordCompleteState integer,"
	            + "singer text,"  
	            + "songType integer," 
	            + "lrcType integer,"
	            + "songSrc text," 
	            + "other TEXT," 
	            + "lotteryInfo TEXT,"
	            + "songTimelen integer,"
	            + "recTimelen integer"
	            + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_relation_v3 (id integer primary key,"
	            + " songId TEXT," + " iconUrl TEXT" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_queue_v2" + " (id integer primary key,"
	            + "recordName text," + "shareType integer," + "gameId text,"
	            + "optionType text," + "weiboType text" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS weibo_sina (id integer primary key,"
	            + " songId TEXT," + "recordName TEXT,"+ "userid TEXT,"+ "access_token TEXT," + "access_token_scorket TEXT,"+ "weiboId TEXT,"
	            + " weiboUrl TEXT," + " resendNum integer,"
	            + " commentNum integer," + "shareState integer,"+"songUrl TEXT" + ")");

	    db.execSQL("CREATE TABLE IF NOT EXISTS renren (id integer primary key,"
	            + "recordName TEXT," + "songUrl TEXT" + ")");
	    // singId is the text key, so a second plain insert for the same singId fails rather than
	    // adding a row.
	    db.execSQL("CREATE TABLE IF NOT EXISTS sing_play_url (singId TEXT primary key,"
	            + "playUrl TEXT" + ")");
	    
	    // keyValue and adjustValue here, and keyValue in music_magic_data, are the columns
	    // onUpgrade back-fills on older files.
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_magic_data (id integer primary key,"
	            + "recordName TEXT," + "accValue float," + "recValue float," +
	            		"magicValue float,headSet integer,keyValue integer,adjustValue integer"+ ")");
	    
	    db.execSQL("CREATE TABLE IF NOT EXISTS music_magic_data (id integer primary key,"
	            + "songId TEXT," + "accValue float," + "recValue float," +
	            		"magicValue float,keyValue integer" + ")");
	    
	    db.execSQL("CREATE TABLE IF NOT EXISTS sing_upload_type (singId TEXT primary key,"
	            + "uploadType integer" + ")");
	    
	    // Tables keyed by field1 hold one value per key, stored as a Blob here and as text in the
	    // four TABLE_ tables keyed by field1 below.
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_info_check (field1 TEXT primary key,"
	    		+ "field2 Blob" + ")");
	    
	    db.execSQL("CREATE TABLE IF NOT EXISTS record_share_edit_info (record_id TEXT primary key,"
	    		+ "share_pic_path TEXT" + ")");
	    
	    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_LEAD_SONG_INFO (field1 TEXT primary key,"
	    		+ "field2 TEXT" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_STAR_SONG_INFO (field1 TEXT primary key,"
	    		+ "field2 TEXT" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_MAGIC_EDIT_INFO (field1 TEXT primary key,"
	    		+ "field2 TEXT" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_PUBLIC_REC_INFO (field1 TEXT primary key,"
	    		+ "field2 TEXT" + ")");
	    db.execSQL("CREATE TABLE IF NOT EXISTS TABLE_MUSICE_TONE_INFO (songId TEXT primary key,"
	    		+ "tone integer" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);

		// The check uses the target version: an upgrade from 10 to 23 runs all seven checks.
		// Because each column is tested first, running them again on a file that already has the
		// columns changes nothing.
		if (newVersion >= 19) {
			// A throw from any check or ALTER skips the remaining ones, and the exception is only
			// printed, so the version still moves to the new number.
			try {

				boolean result = AppUtils.hasColumn(db, "record_magic_data", "keyValue");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_magic_data" + " ADD COLUMN "
							+ "keyValue" + " integer" + ";");
				}

				result = AppUtils.hasColumn(db, "record_magic_data", "adjustValue");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_magic_data" + " ADD COLUMN "
							+ "adjustValue" + " integer" + ";");
				}

				result = AppUtils.hasColumn(db, "music_magic_data", "keyValue");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "music_magic_data" + " ADD COLUMN "
							+ "keyValue" + " integer" + ";");
				}

				// New record_v3 columns hold null in existing rows, because these ALTER TABLE ADD
				// COLUMN statements give no default.
				result = AppUtils.hasColumn(db, "record_v3", "other");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_v3" + " ADD COLUMN " + "other"
							+ " TEXT" + ";");
				}
				result = AppUtils.hasColumn(db, "record_v3", "lotteryInfo");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_v3" + " ADD COLUMN "
							+ "lotteryInfo" + " TEXT" + ";");
				}
				result = AppUtils.hasColumn(db, "record_v3", "songTimelen");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_v3" + " ADD COLUMN "
							+ "songTimelen" + " integer" + ";");
				}
				result = AppUtils.hasColumn(db, "record_v3", "recTimelen");
				if (!result) {// 不存在，则添加新字段
					db.execSQL("ALTER TABLE " + "record_v3" + " ADD COLUMN "
							+ "recTimelen" + " integer" + ";");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


}
