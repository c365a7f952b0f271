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
    override val userName get() = user.userName.orEmpty().ifBlank { song.userName }
    override val userAvatar get() = user.userAvatar.orEmpty().ifBlank { song.userAvatar }

    // Both sides have these: the uid is the song's like userId, gender and level the user's.
    override val uid get() = song.uid
    override val userGender get() = user.userGender
    override val userLevel get() = user.userLevel

    /** The queue entry this row shows; rows and honor clicks are keyed by it. */
    val songTimestamp: Long get() = iid

    /** A YouTube song, which is sung from its video and marked so. */
    val isSongFree: Boolean get() = videoIdStrOrEmpty.isNotEmpty()

    val songTag: String get() = songName
}
