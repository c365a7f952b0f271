/*
 * Keeps background music items in one SQLite table keyed by id, each stored as its Gson JSON
 * beside its sort index, and parses that JSON back on read. Every write replaces on id conflict,
 * so insert also serves as update. The helper is built on AppContext.context and throws at
 * construction if that is null.
 */
package app.live.store

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.ids.AppContext
import app.model.BgMusicItem
import com.google.gson.Gson

/**
 * The host's background music playlist on disk: one row per item (its JSON), read back by
 * descending sort index, the order BgMusicPlaylist gives it.
 */
class BgMusicStore : SQLiteOpenHelper(checkNotNull(AppContext.context) { "AppContext not attached" }, "bg_music.db", null, 1) {
    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        // Because id is the primary key, CONFLICT_REPLACE overwrites a row with the same id rather
        // than adding another.
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE (id TEXT PRIMARY KEY, sort_index INTEGER, item TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops the table and every stored item with it.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    private fun values(item: BgMusicItem) = ContentValues().apply {
        put("id", item.getId())
        put("sort_index", item.getSortIndex())
        put("item", gson.toJson(item))
    }

    fun insert(item: BgMusicItem) {
        writableDatabase.insertWithOnConflict(TABLE, null, values(item), SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun insertAll(items: List<BgMusicItem>) {
        val db = writableDatabase
        // All rows commit together; if one insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back the whole batch.
        db.beginTransaction()
        try {
            items.forEach { db.insertWithOnConflict(TABLE, null, values(it), SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun delete(id: String?) {
        writableDatabase.delete(TABLE, "id = ?", arrayOf(id ?: return))
    }

    fun clear() {
        writableDatabase.delete(TABLE, null, null)
    }

    /** Rewrites every item, so the stored sort indexes follow the playlist's. */
    fun updateOrder(items: List<BgMusicItem>) = insertAll(items)

    fun updateDuration(id: String?, duration: Int) {
        // A null id, or an id with no stored row, makes this a no-op; otherwise the stored JSON is
        // rewritten with the new duration.
        val item = query(id ?: return) ?: return
        item.setDuration(duration)
        insert(item)
    }

    fun query(id: String): BgMusicItem? {
        readableDatabase.query(TABLE, arrayOf("item"), "id = ?", arrayOf(id), null, null, null).use {
            return if (it.moveToFirst()) gson.fromJson(it.getString(0), BgMusicItem::class.java) else null
        }
    }

    fun queryAll(): List<BgMusicItem> {
        val items = ArrayList<BgMusicItem>()
        // Highest sort_index first; rows with equal indexes come back in no set order.
        readableDatabase.query(TABLE, arrayOf("item"), null, null, null, null, "sort_index DESC").use {
            while (it.moveToNext()) items.add(gson.fromJson(it.getString(0), BgMusicItem::class.java))
        }
        return items
    }

    private companion object {
        const val TABLE = "bg_music"
    }
}
