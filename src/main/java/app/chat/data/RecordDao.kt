package app.chat.data

import app.chat.model.SongRequest
import kotlinx.coroutines.flow.Flow

interface RecordDao {
    suspend fun saveRecord(record: SongRequest)

    /**
     * Returns null unless room, user and type all match one record.
     */
    suspend fun findRecord(roomId: Int, userId: String, type: Int): SongRequest?

    /** The records kept for the room and user [userId] (the session key), emitted again whenever they change. */
    fun songFlow(roomId: Int, userId: String): Flow<List<SongRequest>>
}
