package app.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The version of each downloaded song file, per song id and file type (0 is the lead-singing
 * file), so a file is downloaded again only when the server has a different version.
 */
class SongVersionHelper(context: Context) : SQLiteOpenHelper(context, "song_version.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS song_version (song_id TEXT, type INTEGER, version TEXT, " +
                "PRIMARY KEY (song_id, type))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /** The stored version, or null when the file was never saved. */
    fun getVersion(songId: String, type: Int): String? {
        readableDatabase.query(
            "song_version", arrayOf("version"), "song_id = ? AND type = ?",
            arrayOf(songId, type.toString()), null, null, null
        ).use { return if (it.moveToFirst()) it.getString(0) else null }
    }

    fun saveVersion(songId: String, type: Int, version: String?) {
        val values = ContentValues().apply {
            put("song_id", songId)
            put("type", type)
            put("version", version)
        }
        writableDatabase.insertWithOnConflict("song_version", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
