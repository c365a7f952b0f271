/*
 * Keeps the host's background music in host_bg_music by running SQL directly on the given
 * RoomDatabase. Every write goes through the private insert, or through execute for updates and
 * deletes, inside a db.write call. Every read maps rows back with readMusic. The paged and
 * observed reads are given the table name, so they follow changes made through the write methods.
 */
package com.app.hero.model

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import app.chat.data.ChatRecordStore
import androidx.paging.PagingSource
import entity.HostBgMusic
import kotlinx.coroutines.flow.Flow

/** The host's background music history, one row per uniqueId in table host_bg_music, newest first. */
class ChatRecordStore_Impl(private val db: RoomDatabase) : ChatRecordStore() {

    /**
     * The block runs inside Room's withTransaction, so the store calls made in it are committed
     * together or rolled back together.
     */
    override suspend fun runInTransaction(block: suspend () -> Unit) {
        db.withTransaction { block() }
    }

    /**
     * Ordering by insertedAt, then by rowid, both descending, gives rows that share one insertedAt
     * a fixed order, with the last inserted first.
     */
    override fun pagingRecords(): PagingSource<Int, HostBgMusic> = TablePagingSource(
        db, "SELECT * FROM host_bg_music ORDER BY insertedAt DESC, rowid DESC",
        emptyArray(), arrayOf("host_bg_music"), ::readMusic,
    )

    /**
     * The query has no ORDER BY, so the ids come in no set order.
     */
    override fun observeIds(): Flow<List<String>> = db.observe("host_bg_music") {
        db.rows("SELECT uniqueId FROM host_bg_music") { it.getString(0) }
    }

    /**
     * SUM over no rows is NULL, which maps to null rather than 0. For example, durations 120 and
     * 80 give 200.
     */
    override fun observeDuration(): Flow<Long?> = db.observe("host_bg_music") {
        db.rows("SELECT SUM(duration) FROM host_bg_music") { if (it.isNull(0)) null else it.getLong(0) }.firstOrNull()
    }

    /**
     * Does the same as writeAll: every entry goes in through one write call, and an empty list
     * writes nothing.
     */
    override suspend fun saveEntries(entry: List<HostBgMusic>) {
        db.write { entry.forEach { insert(it) } }
    }

    override suspend fun updateDuration(id: String, dur: Long) {
        // Matches uniqueId or id, so one call can change several rows. For example, "7" updates a
        // row whose uniqueId is "7" and any row whose id is "7".
        db.write { db.execute("UPDATE host_bg_music SET duration = ? WHERE uniqueId = ? OR id = ?", dur, id, id) }
    }

    override suspend fun removeByIds(ids: List<String>) {
        // An empty list returns before any statement is built or run.
        if (ids.isEmpty()) return
        db.write { db.execute("DELETE FROM host_bg_music WHERE uniqueId IN (${placeholders(ids.size)})", *ids.toTypedArray()) }
    }

    override suspend fun clearEntries() {
        db.write { db.execute("DELETE FROM host_bg_music") }
    }

    override suspend fun write(entity: HostBgMusic): Long = db.write { insert(entity) }

    override suspend fun writeAll(entities: List<HostBgMusic>) {
        db.write { entities.forEach { insert(it) } }
    }

    /**
     * OR REPLACE makes saving an entry again overwrite the row it conflicts with, instead of
     * failing. The column list and the arguments must stay in the same order.
     */
    private fun insert(music: HostBgMusic): Long = db.execute(
        "INSERT OR REPLACE INTO host_bg_music (uniqueId, id, songName, singer, cover, lyric, songType, playUrl, duration, insertedAt, status) " +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        music.uniqueId, music.id, music.songName, music.singer, music.cover, music.lyric, music.songType,
        music.playUrl, music.duration, music.insertedAt, music.status,
    )

    /**
     * Reads columns by name; a null uniqueId or id becomes "".
     */
    private fun readMusic(c: Cursor) = HostBgMusic(
        uniqueId = c.str("uniqueId").orEmpty(),
        id = c.str("id").orEmpty(),
        songName = c.str("songName"),
        singer = c.str("singer"),
        cover = c.str("cover"),
        lyric = c.str("lyric"),
        songType = c.int("songType"),
        playUrl = c.str("playUrl"),
        duration = c.int("duration"),
        insertedAt = c.long("insertedAt"),
        status = c.int("status"),
    )
}
