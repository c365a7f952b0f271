/*
 * Keeps lists of records for each signed-in user and category in login_record, by running SQL
 * directly on the given RoomDatabase. Writes go through the private insert inside db.write.
 * pagingByCategory pages rows back through readRecord and follows changes to the table.
 * deleteForCategory clears one user's category before new records are written.
 */
package com.app.hero.model

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import app.chat.data.LoginStore
import app.chat.model.LoginRecord
import androidx.paging.PagingSource

/** The signed-in users' lists, in table login_record (id given by the table when 0). */
class LoginStore_Impl(private val db: RoomDatabase) : LoginStore() {

    override suspend fun runInTransaction(block: suspend () -> Unit) {
        db.withTransaction { block() }
    }

    /**
     * Rows come in id order, so records that the table gave ids to come back in the order they
     * were saved.
     */
    override fun pagingByCategory(loginId: String, category: Int): PagingSource<Int, LoginRecord> =
        TablePagingSource(
            db, "SELECT * FROM login_record WHERE loginId = ? AND category = ? ORDER BY id",
            arrayOf(loginId, category), arrayOf("login_record"), ::readRecord,
        )

    /**
     * Removes only the one user's category; other categories and other users are kept.
     */
    override suspend fun deleteForCategory(loginId: String, category: Int) {
        db.write { db.execute("DELETE FROM login_record WHERE loginId = ? AND category = ?", loginId, category) }
    }

    override suspend fun write(entity: LoginRecord): Long = db.write { insert(entity) }

    override suspend fun writeAll(entities: List<LoginRecord>) {
        db.write { entities.forEach { insert(it) } }
    }

    /**
     * An id of 0 is written as null so that the table picks the id. Any other id replaces the row
     * that has that id.
     */
    private fun insert(entity: LoginRecord): Long = db.execute(
        "INSERT OR REPLACE INTO login_record (id, loginId, category, content) VALUES (?, ?, ?, ?)",
        entity.id.takeIf { it != 0L }, entity.loginId, entity.category, entity.content,
    )

    /**
     * A null loginId or content reads as "".
     */
    private fun readRecord(c: Cursor) = LoginRecord(
        loginId = c.str("loginId").orEmpty(),
        category = c.int("category"),
        content = c.str("content").orEmpty(),
        id = c.long("id"),
    )
}
