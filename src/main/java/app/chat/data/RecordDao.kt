package app.chat.data

import app.chat.model.SongRequest

interface RecordDao {
    suspend fun saveRecord(record: SongRequest)

    /**
     * Returns null unless room, user and type all match one record.
     */
    suspend fun findRecord(roomId: Int, userId: String, type: Int): SongRequest?
}
