/*
 * Combines a live song and its singer's track info into one LiveCurrentSong, taking song fields
 * from the LiveSong and user fields from the TrackInfo. Lyric lines, note info and the mic marker
 * are stored with it and handed back as given. The user's name and avatar are used unless blank,
 * in which case the song's values are returned.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.TrackInfo
import com.welrafen.vocalpitch.NoteInfo
import app.data.LyricLine

/**
 * 代理歌曲信息
 */
internal data class RoomCurrentSong(
    private val song: LiveSong,
    private val user: TrackInfo,
    private val _lrcType: Int = song.lrcType,
    private val lyric: List<LyricLine> = listOf(),
    private val noteInfo: List<NoteInfo> = listOf(),
    private val webPlayer: LiveMicMarker? = null
) : LiveCurrentSong, LiveSong by song, TrackInfo by user {

    /**
     * Lets callers pass a null user: a TrackInfo is then built from the song by convert, and note
     * info is left empty.
     */
    constructor(song: LiveSong, user: TrackInfo?,
                lrcType: Int, lyric: List<LyricLine>,
                webPlayer: LiveMicMarker?)
            : this(song, user ?: convert(song),
        lrcType, lyric, webPlayer = webPlayer)

    override val songName get() = song.songName

    override fun getAccompanyVolume() = song.getAccompanyVolume()

    /**
     * Returns the lyric lines given at construction, an empty list by default.
     */
    override fun getSongQueue() = lyric

    override fun getUserSign() = user.getUserSign()

    override fun getSingerName() = song.getSingerName()

    override val userGender get() = user.userGender

    override val userLevel get() = user.userLevel

    override fun getCoverUrl() = song.getCoverUrl()

    override fun getSongDuration() = song.getSongDuration()

    override fun getAccompanyUrl() = song.getAccompanyUrl()

    override fun getUserLevelIcon() = user.getUserLevelIcon()

    override fun getUserFrame() = user.getUserFrame()

    override fun getUserBadge() = user.getUserBadge()

    override fun isChorus() = song.isChorus()

    override val songType get() = song.songType

    override fun getUserMedal() = user.getUserMedal()

    override val sortOrder get() = user.sortOrder

    override val level get() = user.level

    override val songId get() = song.songId

    override fun getStatus() = song.getStatus()

    override val hostRole get() = song.hostRole

    override fun getOriginalUrl() = song.getOriginalUrl()

    override fun getAlbum() = song.getAlbum()

    override fun getLyricUrl() = song.getLyricUrl()

    /**
     * Comes from the constructor argument, which defaults to the song's lrcType but which the
     * secondary constructor always sets explicitly.
     */
    override val lrcType get() = _lrcType

    override fun getUserAge() = user.getUserAge()

    override fun getOriginalEnabled() = song.getOriginalEnabled()

    /**
     * uid and userId are read from the song, not from the TrackInfo.
     */
    override val uid get() = song.uid

    override val userAvatar: String get() {
        // For example, a user avatar of "  " is blank, so the song's avatar is returned instead.
        return user.userAvatar.takeIf { it.isNotBlank() } ?: song.userAvatar
    }

    override val userId get() = song.userId

    override val userName: String get() {
        return user.userName.takeIf { it.isNotBlank() } ?: song.userName
    }

    override fun getVocalVolume() = song.getVocalVolume()

    override val isEnabled get() = user.isEnabled

    /**
     * Not an override, so it is only reachable through this type.
     */
    fun getNoteInfo() = noteInfo

    override fun getStartTime() = song.getStartTime()

    override fun getPitchUrl() = song.getPitchUrl()

    override fun isVideoSong() = song.isVideoSong()

    /**
     * Returns the mic marker, null when none was supplied.
     */
    override fun getCurrentSong() = webPlayer

    override fun getVideoUrl() = song.getVideoUrl()

    override fun getExtra() = song.getExtra()

    override fun getScore() = song.getScore()

    override fun getImageConfig() = song.getImageConfig()

    override fun getPosition() = song.getPosition()

    override fun isFinished() = song.isFinished()

    override fun getUserCountry() = user.getUserCountry()

    override fun getUserVip() = user.getUserVip()
}
