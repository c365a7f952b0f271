/*
 * Checks that a history row written through PriviNixHistoryDbHelper is still there after the
 * helper is closed and a new helper opens the same database. The test inserts one row into
 * k_song_history and closes. It then queries by user id through a fresh helper and expects exactly
 * that row, with its song id and long time value.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs on a plain Application until the manifest's HeroApplication compiles (see the README). */
@RunWith(start.AppTestRunner.class)
@Config(application = Application.class)
public class SingHistoryStoreTest {

    @Test
    public void singHistoryKeepsItsRowsWhenReopened() {
        PriviNixHistoryDbHelper helper = new PriviNixHistoryDbHelper(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("user_id", "u1");
        row.put("song_id", "s9");
        row.put("k_song_time", 1700000000L);
        helper.getWritableDatabase().insert("k_song_history", null, row);
        // Closing first makes the second helper open the database anew instead of sharing this
        // connection.
        helper.close();

        SQLiteDatabase reopened = new PriviNixHistoryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        try (Cursor cursor = reopened.rawQuery("select song_id, k_song_time from k_song_history where user_id = ?",
                new String[] {"u1"})) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("s9", cursor.getString(0));
            assertEquals(1700000000L, cursor.getLong(1));
        }
    }
}
