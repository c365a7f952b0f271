package app.chat.model

import com.welrafen.okelive.QueueUser

/**
 * A member of the room queue as the local store keeps it: id, user info version and car flag
 * ([vehicle], 1 with a car, 0 without, negative when not known yet).
 */
data class QueuedUser(
    val userId: Long,
    val version: Int,
    val vehicle: Int,
) {
    constructor(user: QueueUser) : this(user.userId, user.version, user.carFlag.toInt())

    fun id(): Long = userId
}
