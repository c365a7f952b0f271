package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LevelInfo

/**
 * The room calls that work without holding a controller (OkeLiveSdk's companion answers them for
 * the current room).
 */
interface LiveAccess {
    fun sendLiveMsg(msg: LiveMessage, flag: Int, vararg tgtIds: Long)

    fun isUserBanned(userId: String): Boolean

    fun isConnected(): Boolean

    fun getRoomId(): Int

    fun updateAdmin(userId: String, addOrDel: Boolean)

    fun getUserProfile(usrId: String): UserProfile

    fun getLevelInfo(level: Int): LevelInfo

    fun getLevelIcon(levelIcon: String): LevelInfo
}
