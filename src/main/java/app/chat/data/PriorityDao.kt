package app.chat.data

import app.chat.model.PriorityEntry
import app.chat.model.PriorityItem
import app.chat.model.PriorityRecord
import app.chat.model.QueuedUser
import app.chat.model.SongItem
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/**
 * The suppression keeps the whole query set in one interface.
 */
@Suppress("TooManyFunctions")
interface PriorityDao {
    suspend fun findById(id: Long): PriorityRecord?

    fun pagingAll(): PagingSource<Int, SongItem>

    fun pagingSourceById(id: Long): PagingSource<Int, SongItem>

    /** The queued members with their cached info, refreshed when the data is older than [refreshInterval]. */
    fun pagingSourceByRefresh(refreshInterval: Long): PagingSource<Int, SongItem>

    fun pagingByIid(iid: Long, asc: Boolean): PagingSource<Int, PriorityItem>

    fun observeTotal(): Flow<Int?>

    fun observeExists(vararg ids: Long): Flow<Boolean>

    fun observePriorityCounts(): Flow<Map<Long?, Int?>>

    fun observeByIds(vararg ids: Long): Flow<Map<Long?, PriorityRecord?>>

    fun observeCount(): Flow<Int?>

    fun observeForIid(iid: Long): Flow<Int?>

    fun observeIds(iid: Long): Flow<List<Long?>?>

    fun observeLatest(limit: Int): Flow<List<SongItem?>?>

    suspend fun upsertAll(users: List<PriorityRecord?>?)

    suspend fun updatePriorities(iid: Long, priorities: LongArray?)

    suspend fun deleteExpired(expirationDate: Long)

    suspend fun deleteByIid(iid: Long)

    suspend fun deleteByIds(ids: LongArray?)

    suspend fun clearAll()

    suspend fun clearQueue()

    // Stores the priorities for iid and links each item to it; nothing happens for an empty array.
    suspend fun setPriorities(iid: Long, priorities: LongArray) {
        if (priorities.isEmpty()) {
            return
        }

        // Passes a copy, so updatePriorities cannot alter the array that is mapped below.
        val allPriorities = priorities.copyOf()

        updatePriorities(iid, allPriorities)

        // One entry per value; for iid 3 and priorities [7, 9], this gives (3, 7) and (3, 9).
        val items =
            priorities.map { PriorityEntry(iid = iid, itemId = it) }.toTypedArray<PriorityEntry?>()
        insertPriorities(items)
    }

    suspend fun insertPriorities(priorities: Array<PriorityEntry?>?)

    suspend fun deleteItem(iid: Long, id: Long): Boolean

    suspend fun getIds(iid: Long): List<Long?>?

    suspend fun getPendingIds(): List<Long?>?

    suspend fun hasAll(ids: LongArray?): Boolean

    suspend fun getAllIds(): List<Long?>?

    suspend fun insertUsers(user: Array<QueuedUser?>?)

    /** Inserts the users and returns the ids whose stored rows were expired or replaced. */
    suspend fun insertUsersIds(vararg users: QueuedUser): List<Long>

    /** Empties the user cache table. */
    suspend fun clear()

    suspend fun updateBytes(id: Long, bytes: ByteArray?)

    suspend fun updateVehicle(id: Long, veh: Int)

    suspend fun prepare()

    // Prepares the table, inserts the users and returns all stored ids.
    suspend fun prepareAndFetchIds(user: Array<QueuedUser?>?): List<Long?>? {
        // Order matters: prepare first, then insert, then read ids so they include the new users.
        prepare()
        insertUsers(user)
        return getAllIds()
    }

    suspend fun remove(id: Long)
}
