/*
 * Holds an immutable snapshot of the live room's link state: the song, the linked users and the
 * pending requesters, per-user mute flags with a room-wide default, and derived read-only checks.
 */
package com.app.hero.ui.page.live.utils

import account.UserAccount
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo

data class LmState(
    val song: LiveSong,
    val maxCount: Int = 0,
    val on: Boolean = false,
    val role: LinkRole,
    val users: List<TrackInfo> = emptyList(),
    val requestUsers: List<TrackInfo> = emptyList(),
    val muteMap: Map<Long, Boolean> = emptyMap(),
    val allMute: Boolean = false,
    val key: Int = 0,
    val newRequest: Int = 0,
    val openAiQaWebLm: Boolean = false
) {
    val isOn: Boolean get() = on
    val isAllMute: Boolean get() = allMute
    val isOpenAiQaWebLm: Boolean get() = openAiQaWebLm

    val requestUserCount: Int
        get() = requestUsers.size

    /**
     * An entry in muteMap wins over allMute. With allMute true, a user mapped to false is still
     * unmuted.
     */
    fun isUserMuted(userId: Long = UserAccount.userId()): Boolean = muteMap[userId] ?: allMute

    /**
     * With the default maxCount of 0, isFull is true even when there are no users.
     */
    val isFull: Boolean
        get() = users.size >= maxCount
}
