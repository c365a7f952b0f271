package app.chat.model

/**
 * One stored room message: a private chat line between two users (content as text), or a room's
 * cached state kept as the latest row of its room. contentType says how to read content.
 */
data class MessageEntity(
    val roomId: Int,
    val createdAt: Long,
    val contentType: Int,
    val content: String,
    val senderId: String = "",
    val receiverId: String = "",
    val id: Long = 0L,
) : Entity
