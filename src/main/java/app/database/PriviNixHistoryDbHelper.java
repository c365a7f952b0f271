/*
 * Opens the ksonghistorydb database and creates k_song_history. Each row is keyed by an integer id
 * and holds user and song ids, song and lyric types, an icon URL, song and singer names, an
 * integer time and an extension string. Each write open and each upgrade re-runs the IF NOT EXISTS
 * statement.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PriviNixHistoryDbHelper extends SQLiteOpenHelper {
    /**
     * These strings repeat the column names in the CREATE statement below and must change together
     * with it; priviNixTimeColumn maps to k_song_time.
     */
    private final String userIdColumn = "user_id";
    private final String songIdColumn = "song_id";
    private final String songTypeColumn = "song_type";
    private final String lyrTypeColumn = "lyr_type";
    private final String songIconUrlColumn = "song_icon_url";
    private final String songNameColumn = "song_name";
    private final String singerNameColumn = "singer_name";
    private final String priviNixTimeColumn = "k_song_time";
    private final String extendStrColumn = "extend_str";

    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public PriviNixHistoryDbHelper(Context context) {
        super(context, "ksonghistorydb", null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS k_song_history (id integer primary key,user_id TEXT,song_id TEXT,song_type integer,lyr_type integer,song_icon_url TEXT,song_name TEXT,singer_name TEXT,k_song_time integer,extend_str TEXT)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }
}
