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
    private val _lrcType: Int = song.getLrcType(),
    private val lyric: List<LyricLine> = listOf(),
    private val noteInfo: List<NoteInfo> = listOf(),
    private val webPlayer: LiveMicMarker? = null
) : LiveCurrentSong, LiveSong, TrackInfo {

    /**
     * A null user is replaced by LiveMappers.convertSong(song). noteInfo stays an empty list
     * through this constructor.
     */
    constructor(song: LiveSong, user: TrackInfo?,
                lrcType: Int, lyric: List<LyricLine>,
                webPlayer: LiveMicMarker?)
            : this(song, user ?: LiveMappers.convertSong(song),
        lrcType, lyric, webPlayer = webPlayer)

    override fun getSongName() = song.getSongName()

    override fun getAccompanyVolume() = song.getAccompanyVolume()

    override fun getLyric() = lyric

    override fun getUserSign() = user.getUserSign()

    override fun getSingerName() = song.getSingerName()

    override fun getUserGender() = user.getUserGender()

    override fun getCoverUrl() = song.getCoverUrl()

    override fun getSongDuration() = song.getSongDuration()

    override fun getAccompanyUrl() = song.getAccompanyUrl()

    override fun getUserLevelIcon() = user.getUserLevelIcon()

    override fun getUserFrame() = user.getUserFrame()

    override fun getUserBadge() = user.getUserBadge()

    override fun isChorus() = song.isChorus()

    override fun getSongType() = song.getSongType()

    override fun getUserMedal() = user.getUserMedal()

    override fun getSortOrder() = user.getSortOrder()

    override fun getLevel() = user.getLevel()

    override fun getSongId() = song.getSongId()

    override fun getStatus() = song.getStatus()

    override fun getHostRole() = song.getHostRole()

    override fun getOriginalUrl() = song.getOriginalUrl()

    override fun getAlbum() = song.getAlbum()

    override fun getLyricUrl() = song.getLyricUrl()

    /**
     * Returns the stored value. It defaults to song.getLrcType(), but a caller may pass a
     * different type.
     */
    override fun getLrcType() = _lrcType

    override fun getUserAge() = user.getUserAge()

    override fun getOriginalEnabled() = song.getOriginalEnabled()

    override fun getUid() = song.getUid()

    override fun getUserAvatar(): String {
        // Blank means empty or whitespace only. In that case the song's avatar is used instead.
        return user.getUserAvatar().takeIf { it.isNotBlank() } ?: song.getUserAvatar()
    }

    /**
     * Taken from song, not user, although most user fields are read from user.
     */
    override fun getUserId() = song.getUserId()

    override fun getUserName(): String {
        // Same fallback as the avatar: a blank user name gives way to the song's name.
        return user.getUserName().takeIf { it.isNotBlank() } ?: song.getUserName()
    }

    override fun getVocalVolume() = song.getVocalVolume()

    /**
     * The enabled state follows user, not song.
     */
    override fun isEnabled() = user.isEnabled()

    /**
     * Has no override and exists only on this class. The list is empty unless given to the primary
     * constructor.
     */
    fun getNoteInfo() = noteInfo

    override fun getStartTime() = song.getStartTime()

    override fun getPitchUrl() = song.getPitchUrl()

    override fun isVideoSong() = song.isVideoSong()

    override fun getWebPlayer() = webPlayer

    override fun getVideoUrl() = song.getVideoUrl()

    override fun getExtra() = song.getExtra()

    override fun getScore() = song.getScore()

    override fun getImageConfig() = song.getImageConfig()

    override fun getPosition() = song.getPosition()

    override fun isFinished() = song.isFinished()

    override fun getUserCountry() = user.getUserCountry()

    override fun getUserVip() = user.getUserVip()
}
