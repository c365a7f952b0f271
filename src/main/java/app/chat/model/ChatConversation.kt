package app.chat.model

/**
 * A private chat with one peer inside a room. sortKey orders the conversations (the negated
 * creation time, so a newer one sorts first); unreadCount is cleared when the room's chats are read.
 */
data class ChatConversation(
    val roomId: Int,
    val peerId: String,
    val sortKey: Long,
    val unreadCount: Int = 0,
) : Entity
