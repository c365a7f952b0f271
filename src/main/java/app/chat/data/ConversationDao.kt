/*
 * Declares private chat queries: paged messages between a login and a target, a stream of unread
 * counts, saving, marking a room read, and block checks.
 */
package app.chat.data

import app.chat.model.ChatConversation
import app.chat.model.PrivateChatConversation
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

interface ConversationDao {
    fun pagingMessages(
        roomId: Int,
        loginId: String,
        targetId: String
    ): PagingSource<Int, PrivateChatConversation>

    fun observeUnread(roomId: Int, targetId: String): Flow<Int>

    suspend fun saveConversation(convo: ChatConversation)

    suspend fun markRead(roomId: Int)

    suspend fun isBlocked(roomId: Int, chatUserId: String): Boolean
}
