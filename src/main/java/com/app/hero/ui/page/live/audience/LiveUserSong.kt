package com.app.hero.ui.page.live.audience

import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo

data class LiveUserSong(
    private val song: LiveSong,
    private val user: TrackInfo,
    val isOffline: Boolean,
    val priorityCount: Int,
    val index: Int
) : LiveSong by song, TrackInfo by user {
    /**
     * userId always comes from the song; name and avatar prefer the track info unless blank.
     */
    override val userId get() = song.userId
    override val userName get() = user.userName.ifBlank { song.userName }
    override val userAvatar get() = user.userAvatar.ifBlank { song.userAvatar }
}
