package app.chat.data

import chat.ChatMessage
import com.app.hero.ui.page.live.utils.RoomUser
import androidx.paging.PagingSource
import db.RoomEntity
import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.Flow

/**
 * Combines chat, record, priority and message access in one interface.
 */
interface RoomDao : ChatDao, RecordDao, PriorityDao, MessageDao {
    suspend fun saveUsers(users: Array<out ChatMessage>)

    fun pagingUsers(roomId: Int): PagingSource<Int, RoomUser>

    /** The room's public chat messages as they were stored (saveUsers), paged. */
    fun publicChatSource(roomId: Int): PagingSource<Int, ChatMessage>

    suspend fun clearRoom(roomId: Int)

    /** Stores the room's settings row, replacing the one it had. */
    suspend fun insert(room: RoomEntity)

    /** The stored room row, or null when none was stored. */
    suspend fun getRoom(roomId: Int): RoomEntity?

    /** True when a private chat with the peer is already stored for the room. */
    suspend fun hasConversation(roomId: Int, peerId: String): Boolean

    suspend fun insertUser(user: RoomUser)

    fun observeUnreadCount(): Flow<Int>

    fun observeConversationCount(): Flow<Int>

    /** The latest stored users as previews, at most [limit]. */
    fun getTracks(limit: Int): Flow<List<TrackInfo>>

    suspend fun clearMembers(roomId: Int)
}
