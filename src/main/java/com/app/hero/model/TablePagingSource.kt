package com.app.hero.model

import android.database.Cursor
import androidx.paging.PagingState
import androidx.room.CoroutinesRoom
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.paging.PagingSource
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.Flow

/**
 * Pages the rows of [sql] (its values bound from [args]) by offset, as Room's LimitOffsetPagingSource
 * does: each page is one LIMIT/OFFSET query, and a change to any of [tables] invalidates the source
 * so the pager loads a fresh one.
 */
internal class TablePagingSource<T : Any>(
    private val db: RoomDatabase,
    private val sql: String,
    private val args: Array<Any?>,
    tables: Array<String>,
    private val read: (Cursor) -> T,
) : PagingSource<Int, T>() {

    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) {
            invalidate()
        }
    }

    private val registered = AtomicBoolean(false)

    init {
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    override val jumpingSupported: Boolean get() = true

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> =
        CoroutinesRoom.execute(db, false, Callable {
            if (registered.compareAndSet(false, true)) db.invalidationTracker.addObserver(observer)
            val count = db.query("SELECT COUNT(*) FROM ($sql)", args).use { if (it.moveToFirst()) it.getInt(0) else 0 }
            val key = params.key ?: 0
            val offset = when (params) {
                is LoadParams.Prepend -> maxOf(0, key - params.loadSize)
                is LoadParams.Refresh -> if (key >= count) maxOf(0, count - params.loadSize) else key
                else -> key
            }
            val limit = if (params is LoadParams.Prepend) minOf(params.loadSize, key) else params.loadSize
            val data = db.rows("$sql LIMIT ? OFFSET ?", *args, limit, offset, read = read)
            val next = offset + data.size
            LoadResult.Page(
                data = data,
                prevKey = if (offset <= 0 || data.isEmpty()) null else offset,
                nextKey = if (data.isEmpty() || next >= count) null else next,
                itemsBefore = offset,
                itemsAfter = maxOf(0, count - next),
            )
        })

    override fun getRefreshKey(state: PagingState<Int, T>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}

/** The rows of [sql] with its values bound from [args], each read by [read]. */
internal fun <T> RoomDatabase.rows(sql: String, vararg args: Any?, read: (Cursor) -> T): List<T> =
    query(sql, args.map { if (it is Boolean) (if (it) 1 else 0) else it }.toTypedArray()).use { c ->
        val out = ArrayList<T>(c.count)
        while (c.moveToNext()) out.add(read(c))
        out
    }

/** Runs one statement with its values bound from [args]: an INSERT gives the new row id, others the rows changed. */
internal fun RoomDatabase.execute(sql: String, vararg args: Any?): Long =
    compileStatement(sql).use { statement ->
        args.forEachIndexed { i, value ->
            when (value) {
                null -> statement.bindNull(i + 1)
                is ByteArray -> statement.bindBlob(i + 1, value)
                is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
                is Number -> if (value is Double || value is Float) statement.bindDouble(i + 1, value.toDouble())
                else statement.bindLong(i + 1, value.toLong())
                else -> statement.bindString(i + 1, value.toString())
            }
        }
        if (sql.trimStart().startsWith("INSERT", true)) statement.executeInsert() else statement.executeUpdateDelete().toLong()
    }

/** [block] on Room's transaction executor, inside a transaction, so observers of the tables hear of it. */
internal suspend fun <R> RoomDatabase.write(block: () -> R): R = CoroutinesRoom.execute(this, true, Callable { runInTransaction(Callable(block)) })

/** [block] on Room's query executor. */
internal suspend fun <R> RoomDatabase.read(block: () -> R): R = CoroutinesRoom.execute(this, false, Callable(block))

/** [block] now and again after each change to [tables]. */
internal fun <R> RoomDatabase.observe(vararg tables: String, block: () -> R): Flow<R> =
    CoroutinesRoom.createFlow(this, false, arrayOf(*tables), Callable(block))

/** "?,?,?" for [n] values. */
internal fun placeholders(n: Int): String = List(n) { "?" }.joinToString(",")

internal fun Cursor.str(column: String): String? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getString(it) }

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))

internal fun Cursor.intOrNull(column: String): Int? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getInt(it) }
