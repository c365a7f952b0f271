package com.app.hero.ui.page.live

import kotlinx.coroutines.flow.Flow

/**
 * Room member info for the user cards of the room: asks the server (through [MainController])
 * for a member of room roomId as seen by loginId, from the cache unless forceNetwork.
 */
class UserInfoRepository(private val controller: MainController = MainController()) {
    fun getMemberInfo(roomId: Int, loginId: String, userId: String, forceNetwork: Boolean?): Flow<LiveMember> =
        controller.fetchRoomMembers(roomId, loginId, userId, forceNetwork)
}
