package chat

import com.app.hero.model.MessageType

/**
 * One message of a live room's public chat: its kind and text, the words the text marks (with
 * their colours and links), the pictures it carries, when it was sent and when it expires, and who
 * sent it to whom, with the sender's car.
 */
data class ChatMessage(
    val msgType: MessageType = MessageType.UNKNOWN,
    val content: String = "",
    val msgId: Long = 0L,
    val tagList: List<String> = emptyList(),
    val imageList: List<String> = emptyList(),
    val keywordList: List<String> = emptyList(),
    val colorKeys: List<String> = emptyList(),
    val linkKeys: List<String> = emptyList(),
    val sentTime: Long = System.currentTimeMillis(),
    val expireTime: Long = 0L,
    val roomUid: Int = 0,
    val userId: Long = 0L,
    val userName: String? = null,
    val targetUserId: Long = 0L,
    val carUrl: String? = null,
    val carName: String? = null,
    val carLevel: String? = null,
    val carId: String? = null,
) {
    /**
     * The room SDK's names: the text as msgContent, the marked words as arrayKeys. The chat rows
     * read the sender as expireTime (0 for a system tip) and the other party as sentTime.
     */
    constructor(
        roomUid: Int,
        msgType: MessageType,
        msgContent: String?,
        arrayKeys: List<String>?,
        colorKeys: List<String>?,
        linkKeys: List<String>?,
        userName: String?,
        carUrl: String?,
        carName: String?,
        carLevel: String?,
        carId: String?,
        userId: Long,
        targetUserId: Long,
    ) : this(
        msgType = msgType,
        content = msgContent.orEmpty(),
        keywordList = arrayKeys.orEmpty(),
        colorKeys = colorKeys.orEmpty(),
        linkKeys = linkKeys.orEmpty(),
        sentTime = targetUserId,
        expireTime = userId,
        roomUid = roomUid,
        userId = userId,
        userName = userName,
        targetUserId = targetUserId,
        carUrl = carUrl,
        carName = carName,
        carLevel = carLevel,
        carId = carId,
    )

    /** The kind of the message, which tells a system tip from a user's message. */
    val sender: MessageType get() = msgType
}
