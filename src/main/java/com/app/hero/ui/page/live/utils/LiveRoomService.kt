package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveModel
import com.app.hero.ui.page.live.LevelInfo

/**
 * Level and profile lookups return nullable results, so callers must handle a missing level or
 * user.
 */
interface LiveRoomService: LiveModel {
    fun isUserBanned(userId: String): Boolean
    fun getLevelIcon(levelIcon: String): LevelInfo?
    fun isConnected(): Boolean
    fun updateAdmin(userId: String, addOrDel: Boolean)
    fun getUserProfile(usrId: String): UserProfile
    fun getLevelInfo(level: Int): LevelInfo?

    /**
     *  Send [LiveMessage] to the room
     * @param msg the message object that extends [LiveMessage]
     * @param flag default to [LiveSdkFacade.flagBoth], see flags at [LiveSdkFacade].
     * @param tgtIds optional target user id to send
     */
    fun sendLiveMsg(msg: LiveMessage, flag: Int = LiveSdkFacade.flagBoth,
                    vararg tgtIds: Long)
}
