package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R

/**
 * Posts the link-mic notices to this client's room chat (a user joins, asks to join, or leaves
 * the mic) and sends the signed-in user's mic mute to the room.
 */
internal class RoomEventListenerImpl(resources: Resources) : BaseLiveMessenger(resources),
    RoomEventListener {

    override fun onUserJoined(roomUser: TrackInfo) {
        val userIds = listOf(roomUser.userId)
        sendMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                content = getFormattedString(R.string.live_lm_user_joined, roomUser.userName),
                keyArrays = listOf(roomUser.userName.orEmpty()),
                keyColorArrays = userIds.buildColorList(),
                keyLinkArrays = userIds.map { it.orEmpty() },
            )
        )
    }

    /** [roomUser] left the mic; [roomUserOp] is the user who ended it (themselves or the host). */
    override fun onUserChanged(roomUser: TrackInfo, roomUserOp: TrackInfo) {
        val userIds = listOf(roomUser.userId, roomUserOp.userId)
        sendMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                content = getFormattedString(R.string.live_lm_user_removed, roomUser.userName, roomUserOp.userName),
                keyArrays = listOf(roomUser.userName.orEmpty(), roomUserOp.userName.orEmpty()),
                keyColorArrays = userIds.buildColorList(),
                keyLinkArrays = userIds.map { it.orEmpty() },
            )
        )
    }

    /** [roomUser] asks to join the mic of [roomSong]'s singer. */
    override fun onSongPlayed(roomSong: LiveSong, roomUser: TrackInfo) {
        val userIds = listOf(roomUser.userId, roomSong.userId)
        sendMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                content = getFormattedString(R.string.live_lm_user_requested, roomUser.userName, roomSong.userName),
                keyArrays = listOf(roomUser.userName.orEmpty(), roomSong.userName.orEmpty()),
                keyColorArrays = userIds.buildColorList(),
                keyLinkArrays = userIds.map { it.orEmpty() },
            )
        )
    }

    /** The mute flag goes to the room, whose mic controllers read it (LiveMicController.onMessage). */
    override fun onUserMuted(loginId: String, mute: Boolean) {
        sendLiveMsg(
            LiveMessage(
                type = MessageType.SYSTEM,
                sendUserId = loginId,
                content = MuteState.toMuteString(mute),
            ),
            LiveSdkFacade.flagSecond
        )
    }
}
