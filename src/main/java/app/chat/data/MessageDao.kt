/*
 * Declares insert, update and per-room lookup of message entities; the lookup may return null.
 */
package app.chat.data

import app.chat.model.MessageEntity

interface MessageDao {
    suspend fun insertMessage(entity: MessageEntity)

    suspend fun findMessage(roomId: Int): MessageEntity?

    suspend fun updateMessage(entity: MessageEntity)
}
