/*
 * Copies a RoomUser's id, name, avatar and decoration fields into a params map, plus a level icon
 * from the room bridge.
 */
package com.app.hero.ui.page.live.utils

/** Builds the user info JSON fields for a [RoomUser]. */
internal class UserInfoParamsBuilder(
    private val user: RoomUser,
    private val manager: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        params["userId"] = user.userId
        params["userName"] = user.userName
        params["userIcon"] = user.userAvatar
        params["headDress"] = user.resolveHeadDress()
        params["headDressType"] = user.decorType
        // Stays null when getLevelInfo finds nothing for userLevel.
        params["userlvUrl"] = manager.roomBridge().getLevelInfo(user.userLevel)?.levelIcon
    }
}
