package com.app.hero.model

/**
 * A chat partner known only by id, name and avatar.
 */
data class RecUser(
    val id: String = "",
    val name: String = "",
    val headUrl: String = "",
) : UserInfo {
    override val userId: String
        get() = id
    override val userName: String
        get() = name
    override val userAvatar: String
        get() = headUrl
}
