package com.app.hero.model

/**
 * A room user with the gender and level shown beside the name.
 */
interface UserInfo2 : UserInfo {
    /** A room user always has an id, a name and an avatar address (empty when unknown). */
    override val userId: String
        get() = uid.toString()
    override val userName: String
    override val userAvatar: String
    val userGender: Int
    val userLevel: Int
}
