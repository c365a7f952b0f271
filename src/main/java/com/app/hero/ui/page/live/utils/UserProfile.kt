package com.app.hero.ui.page.live.utils

/**
 * A user as a room message or the room's member list shows them. The numeric fields are nullable,
 * and anything an implementation does not carry is null (or false).
 */
interface UserProfile {
    val userId: String
    val userName: String
    val avatarUrl: String
    val age: Int? get() = null
    val vipLevel: Int? get() = null
    val level: Int? get() = null
    val wealthLevel: Int? get() = null

    /** A message's extra content, parsed by its kinds (gift, background, burst...). */
    val otherMsgContent: LiveUtilsModels? get() = null

    /** The extra content under the name the gift and decorate screens read it by. */
    val badge: LiveUtilsModels? get() = otherMsgContent
    val country: String? get() = null
    val signature: String? get() = null
    val fansCount: Int? get() = null
    val followCount: Int? get() = null
    val giftCount: Int? get() = null
    val songCount: Int? get() = null
    val score: Int? get() = null
    val rank: Int? get() = null

    /** Whether this user manages the room (owner or manager): the audience list offers them its queue and removal actions. */
    val isGuest: Boolean get() = false

    /** Whether this user is an admin (manager) of the room. */
    val isAdmin: Boolean get() = false

    /** Whether the user holds a room role above member (LiveManagerMediator.isAdmin reads it). */
    val isNotMember: Boolean get() = isAdmin

    companion object {
        /** No user: what the room answers while it holds no room or does not know the id. */
        val Empty: UserProfile = object : UserProfile {
            override val userId: String = ""
            override val userName: String = ""
            override val avatarUrl: String = ""
        }
    }
}
