/*
 * Declares paged, observable and bulk access to stored records, on top of the single and batch
 * writes it inherits from EntityStore.
 */
package app.chat.data

import entity.HostBgMusic as ChatRecord
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

abstract class ChatRecordStore : EntityStore<ChatRecord>() {

    abstract fun pagingRecords(): PagingSource<Int, ChatRecord>

    abstract fun observeIds(): Flow<List<String>>

    /**
     * The value is nullable, so collectors must handle having no duration.
     */
    abstract fun observeDuration(): Flow<Long?>

    abstract suspend fun saveEntries(entry: List<ChatRecord>)

    abstract suspend fun updateDuration(id: String, dur: Long)

    abstract suspend fun removeByIds(ids: List<String>)

    abstract suspend fun clearEntries()
}
