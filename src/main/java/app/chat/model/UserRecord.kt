package app.chat.model

/**
 * A room user as the local user store keeps them: id, name and avatar.
 */
data class UserRecord(
    val userId: String?,
    val userName: String?,
    val userAvatar: String?,
)
