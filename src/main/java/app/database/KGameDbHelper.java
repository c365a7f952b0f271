/*
 * Opens the kgamedb database with a single table, K_GAME_SONG_INFO_TABLE, whose text columns pair
 * a recordName and songId with a kGameId and a state. Write opens and upgrades both re-run the IF
 * NOT EXISTS statement, so the table is created only when absent and is never altered.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KGameDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        onCreate(writableDatabase);
        return writableDatabase;
    }

    public KGameDbHelper(Context context) {
        super(context, "kgamedb", null, 4);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS K_GAME_SONG_INFO_TABLE (id integer primary key,recordName TEXT,songId Text,kGameId Text,state Text)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }
}
