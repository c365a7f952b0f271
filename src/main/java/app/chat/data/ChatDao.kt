/*
 * Adds message clearing and saving to the conversation and user queries.
 */
package app.chat.data

import app.chat.model.MessageEntity as MessageRecord

interface ChatDao : ConversationDao, UserDao {
    suspend fun clearMessages(roomId: Int)

    suspend fun saveMessage(msg: MessageRecord): Long
}
