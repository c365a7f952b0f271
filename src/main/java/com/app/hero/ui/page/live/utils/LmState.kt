package com.app.hero.ui.page.live.utils

import account.UserAccount
import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo

data class LmState(
    val lmSong: LiveSong,
    val lmMaxCount: Int = 0,
    val lmOn: Boolean = false,
    val lmRole: LinkRole,
    val lmUser: List<TrackInfo> = emptyList(),
    val lmRequestUser: List<TrackInfo> = emptyList(),
    val lmMute: Map<Long, Boolean> = emptyMap(),
    val lmAllMute: Boolean = false,
    val lmKey: Int = 0,
    val lmNewRequest: Int = 0,
    val isOpenAiQAWebLM: Boolean = false
) {
    val requestUserCount: Int
        get() = lmRequestUser.size

    /**
     * A per-user entry, even false, overrides lmAllMute; only users with no entry follow it.
     */
    fun isUserMuted(userId: Long = UserAccount.userId()): Boolean = lmMute[userId] ?: lmAllMute

    /**
     * With the default lmMaxCount of 0, this is true even for an empty list.
     */
    val isFull: Boolean
        get() = lmUser.size >= lmMaxCount
}
