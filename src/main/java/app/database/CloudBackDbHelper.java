/*
 * Opens the cloud_back_db database with two tables. cloud_back_v2 holds one row per record with
 * its song data, file URLs, file sizes, downState and progress. clouded_rec pairs a loginId and
 * recordId with an isCloud flag. Each write open and each upgrade re-runs the IF NOT EXISTS
 * statements, so absent tables are created and existing ones are left untouched.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CloudBackDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public CloudBackDbHelper(Context context) {
        // Version 3; a file stored with a lower version triggers onUpgrade, which only creates
        // absent tables.
        super(context, "cloud_back_db", null, 3);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS cloud_back_v2 (id integer primary key, recordId text,songId text,songName text, singer text, sources text, recordTime text, recordDuration text, score integer, recype integer, lrcType integer, recMp3Url text, totoalScoreFileUrl text, singleScoreFileUrl text, lrcFileUrl text, toneFileUrl text, mp3FileSize integer, totoalScoreFileSize integer, singleScoreFileSize integer, lrcFileSize integer, toneFileSize integer, recPlayUrl text, extendsMp3Url text, partinChorusUserName text, partinChorusUserId text, downState integer, progress integer, loginId text)");
        database.execSQL("CREATE TABLE IF NOT EXISTS clouded_rec (id integer primary key, loginId text, recordId text, isCloud integer)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }
}
