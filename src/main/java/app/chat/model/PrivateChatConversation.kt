package app.chat.model

/**
 * One message of a private chat inside a room, as ConversationDao pages them for a pair of users:
 * who sent it to whom, its content and content type, and when it was written.
 */
data class PrivateChatConversation(
    val id: Long = 0L,
    val roomId: Int = 0,
    val senderId: String = "",
    val receiverId: String = "",
    val content: String = "",
    val contentType: Int = 0,
    val createdAt: Long = 0L,
) : Entity
