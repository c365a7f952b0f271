package com.app.hero.ui.page.live.utils

/**
 * The numeric fields are nullable, so readers must handle a missing value.
 */
interface UserProfile {
    val userId: String
    val userName: String
    val avatarUrl: String
    val age: Int?
    val vipLevel: Int?
    val level: Int?
    val wealthLevel: Int?
    val badge: LiveUtilsModels
    val country: String
    val signature: String
    val fansCount: Int?
    val followCount: Int?
    val giftCount: Int?
    val songCount: Int?
    val score: Int?
    val rank: Int?

    /** Whether this user is in the room as a guest. */
    val isGuest: Boolean

    /** Whether this user is an admin (manager) of the room. */
    val isAdmin: Boolean
}
