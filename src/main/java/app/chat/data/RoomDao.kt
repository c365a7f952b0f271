package app.chat.data

import chat.ChatMessage
import com.app.hero.ui.page.live.utils.RoomUser
import app.paging.PagingSource
import db.RoomEntity

/**
 * Combines chat, record, priority and message access in one interface.
 */
interface RoomDao : ChatDao, RecordDao, PriorityDao, MessageDao {
    suspend fun saveUsers(users: Array<out ChatMessage>)

    fun pagingUsers(roomId: Int): PagingSource<Int, RoomUser>

    suspend fun clearRoom(roomId: Int)

    /** Stores the room's settings row, replacing the one it had. */
    suspend fun insert(room: RoomEntity)
}
