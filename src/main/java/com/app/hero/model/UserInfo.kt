package com.app.hero.model

/**
 * Who a user in a room is: the id (as a number and as text), name and avatar. An implementation
 * gives either uid or userId; the other is derived from it.
 */
interface UserInfo {
    val uid: Long
        get() = userId?.toLongOrNull() ?: 0L

    val userId: String?
        get() = uid.toString()

    val userName: String?
    val userAvatar: String?
}
