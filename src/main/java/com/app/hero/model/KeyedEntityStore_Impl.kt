/*
 * Stores download records in download_record by running SQL directly on the given RoomDatabase.
 * The write methods all go through the private insert, and readRecord maps a row back into a
 * DownloadRecord. insertEntity blocks the calling thread, while write and writeAll are suspend
 * calls.
 */
package com.app.hero.model

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import app.chat.data.KeyedEntityStore
import app.chat.model.DownloadRecord

/** The download records, one row per key in table download_record. */
class KeyedEntityStore_Impl(private val db: RoomDatabase) : KeyedEntityStore() {

    override suspend fun runInTransaction(block: suspend () -> Unit) {
        db.withTransaction { block() }
    }

    /**
     * key is quoted because KEY is an SQL keyword. Gives null when no row has the key.
     */
    override fun findByKey(key: String): DownloadRecord? =
        db.rows("SELECT * FROM download_record WHERE `key` = ? LIMIT 1", key, read = ::readRecord).firstOrNull()

    /**
     * Opens its own transaction on the caller's thread. If insert throws, setTransactionSuccessful
     * is never reached, so endTransaction in finally rolls the insert back.
     */
    override fun insertEntity(entity: DownloadRecord): Long {
        db.beginTransaction()
        try {
            val id = insert(entity)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    override suspend fun write(entity: DownloadRecord): Long = db.write { insert(entity) }

    override suspend fun writeAll(entities: List<DownloadRecord>) {
        db.write { entities.forEach { insert(it) } }
    }

    /**
     * A record whose key is already stored replaces that row.
     */
    private fun insert(entity: DownloadRecord): Long = db.execute(
        "INSERT OR REPLACE INTO download_record (`key`, size, totalSize, path, state, version) VALUES (?, ?, ?, ?, ?, ?)",
        entity.key, entity.size, entity.totalSize, entity.path, entity.state, entity.version,
    )

    /**
     * A null key or path reads as "".
     */
    private fun readRecord(c: Cursor) = DownloadRecord(
        key = c.str("key").orEmpty(),
        size = c.long("size"),
        totalSize = c.long("totalSize"),
        path = c.str("path").orEmpty(),
        state = c.int("state"),
        version = c.int("version"),
    )
}
