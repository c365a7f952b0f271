package com.app.hero.model

/**
 * A room user with the gender and level shown beside the name.
 */
interface UserInfo2 : UserInfo {
    val userGender: Int
    val userLevel: Int
}
