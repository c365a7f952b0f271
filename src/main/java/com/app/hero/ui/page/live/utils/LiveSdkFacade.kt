package com.app.hero.ui.page.live.utils

/**
 * Process-wide entry to the room SDK for code that holds no controller: every call goes to the
 * current [OkeLiveSdk] instance through its companion.
 *
 * Send flags are bits: [flagFirst] handles a message in this client's room, [flagSecond] sends it
 * to the room server, [flagBoth] does both (the same bits as [MessageSenderHolder]).
 */
object LiveSdkFacade {
    const val flagFirst: Int = 1
    const val flagSecond: Int = 2
    const val flagBoth: Int = flagFirst or flagSecond

    /** Mode bit for a message broadcast to the room and shown on top of the screen. */
    const val MODE_BROADCAST_TOP_SCREEN: Int = 4

    /** The flag a message received from the room is handled with: the user's own (already shown) is skipped. */
    object Second {
        const val flag: Int = flagSecond or LiveMessageFlag.skipSelf
    }

    /** The room id under the name the room session code reads it by. */
    object RoomSessionHolder {
        fun getRoomId(): Int = LiveSdkFacade.getRoomId()
    }

    @get:JvmName("roomIdValue")
    val roomId: Int
        get() = getRoomId()

    fun getFlagFirst(): Int = flagFirst

    fun getFlagBoth(): Int = flagBoth

    fun getRoomId(): Int = OkeLiveSdk.getRoomId()

    fun isConnected(): Boolean = OkeLiveSdk.isConnected()

    fun sendMessage(msg: LiveMessage, flag: Int, vararg tgtIds: Long) {
        OkeLiveSdk.sendLiveMsg(msg, flag, *tgtIds)
    }

    fun updateAdmin(userId: String, addOrDel: Boolean) {
        OkeLiveSdk.updateAdmin(userId, addOrDel)
    }

    fun isUserBanned(userId: String): Boolean = OkeLiveSdk.isUserBanned(userId)

    fun getUserProfile(userId: String): UserProfile = OkeLiveSdk.getUserProfile(userId)

    /** The current user's profile in the room. */
    fun getRoomInfo(): UserProfile = OkeLiveSdk.getUserInfo()

    /** The seat (count of queued songs) of the user in the room. */
    fun getUserSeat(uid: Long): Int = OkeLiveSdk.getUserRank(uid)
}
