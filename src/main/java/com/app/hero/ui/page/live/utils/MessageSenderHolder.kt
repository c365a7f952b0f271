/*
 * A singleton LiveRoomService that passes every service call straight to OkeLiveSdk and adds flag
 * constants and seat lookup. No state is kept here beyond the flags, so each query reaches the SDK
 * again.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg
import com.app.hero.library.Flag
import com.app.hero.ui.page.live.LevelInfo

object MessageSenderHolder :LiveRoomService{
    private val FLAG_FIRST = Flag(1)
    private val FLAG_SECOND = Flag(2)
    /**
     * Combines the two bits: 1 or 2 gives 3, so FLAG_BOTH has both the first and second flags set.
     */
    private val FLAG_BOTH = Flag(FLAG_FIRST.flags or FLAG_SECOND.flags)

    val flagBoth
        get() = FLAG_BOTH

    val flagFirst
        get() = FLAG_FIRST

    val flagSecond
        get() = FLAG_SECOND

    private val sdk = OkeLiveSdk

    /**
     * Being a getter, this calls the SDK on every read, so the value can change between reads.
     */
    val roomInfo :UserProfile
        get() {
        return sdk.getUserInfo()
    }

    fun getUserSeat(uid:Long):Int{
        return sdk.getUserRank(uid)
    }
    /**
     * The spread operator passes the target ids on as varargs, so an empty list reaches the SDK as
     * no ids.
     */
    override fun sendLiveMsg(msg: LiveMsg, flag: Int, vararg tgtIds: Long) {
        sdk.sendLiveMsg(msg, flag, *tgtIds)
    }

    override fun isUserBanned(userId: String): Boolean = sdk.isUserBanned(userId)

    override fun isConnected(): Boolean {
        return sdk.isConnected()
    }

    override fun getRoomId(): Int {
        return sdk.getRoomId()
    }

    override fun updateAdmin(userId: String, addOrDel: Boolean) {
        sdk.updateAdmin(userId, addOrDel)
    }

    override fun getUserProfile(usrId: String): UserProfile = sdk.getUserProfile(usrId)

    override fun getLevelInfo(level: Int): LevelInfo? = sdk.getLevelInfo(level)

    override fun getLevelIcon(levelIcon: String): LevelInfo? = sdk.getLevelIcon(levelIcon)

}
