package com.app.hero.model

import app.banner.ImageConfig

/**
 * A song in a room's queue with the user who requested it.
 */
interface LiveSong : UserInfo2 {
    val iid: Long
    override val uid: Long
    val songId: String
    val songName: String
    val songArtist: String
    override val userGender: Int
    override val userName: String
    override val userAvatar: String
    override val userLevel: Int
    val lrcType: Int
    val micType: HostRole
    val singType: LiveSongAlbum
    val songTime: Float
    val songType: Int
    val fashionShowImageUrl: String?
    val fashionShowBgUrl: String?
    val fashionShowBgPlayId: Int?
    val fashionShowBgIsCoverShow: Boolean?
    val speechP: String?
    val isOrgSongOpen: Boolean
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val specifyTip: String?
    val recommend: String?
    val showTime: Boolean
    val timeDifferenceOrZero: Float
    val isBackUpsSongOrZero: Int
    val videoIdStrOrEmpty: String

    override val userId: String
        get() = uid.toString()

    /** A song without an id ("0" or empty) cannot be sung. */
    val isValid: Boolean
        get() = songId.isNotEmpty() && songId != "0"

    /** Tells this queue entry apart from the others. */
    val liveSongTag: Int
        get() = iid.hashCode()

    /** The requester's fashion show; a cover show has showType 2. */
    val figureShow: ImageConfig?
        get() = fashionShowImageUrl?.let {
            ImageConfig(it, fashionShowBgUrl, fashionShowBgPlayId, if (fashionShowBgIsCoverShow == true) 2 else 1)
        }

    val hostRole: HostRole
        get() = micType

    val songAlbum: LiveSongAlbum
        get() = singType

    fun getAlbum(): LiveSongAlbum = songAlbum

    fun getSingerName(): String = songArtist

    fun getSongDuration(): Float = songTime

    fun getOriginalEnabled(): Boolean = isOrgSongOpen

    fun getImageConfig(): ImageConfig? = figureShow

    fun isChorus(): Boolean = songAlbum == LiveSongAlbum.Chorus

    fun isVideoSong(): Boolean = videoIdStrOrEmpty.isNotEmpty()

    /** A YouTube song plays its own track beside the engine, so the engine's key shift does not reach it. */
    fun isAccompany(): Boolean = songType == 5

    /** The YouTube video of a video song, empty for others. */
    fun getVideoUrl(): String = videoIdStrOrEmpty

    /** Where singing starts in the track, in seconds. */
    fun getStartTime(): Float = timeDifferenceOrZero

    // Media and play state of the song; null where the queue entry does not carry them.
    fun getCoverUrl(): String? = null
    fun getAccompanyUrl(): String? = null
    fun getOriginalUrl(): String? = null
    fun getLyricUrl(): String? = null
    fun getPitchUrl(): String? = null
    fun getAccompanyVolume(): Float? = null
    fun getVocalVolume(): Float? = null
    fun getStatus(): Int? = null
    fun getScore(): Int? = null
    fun getPosition(): Int? = null
    fun isFinished(): Boolean? = null
    fun getExtra(): String? = null

    val songSourceType: Int
        get() = songType

    val songLrcType: Int
        get() = lrcType

    /** The song's lead-singing guide address (empty when it has none) and whether lead singing is on for it. */
    val galnoTecUrl: String
        get() = ""

    val galnoTecEnabled: Boolean
        get() = false

    /** When the server last changed this queue entry, ms; 0 where the entry does not carry it. */
    val updateTime: Long
        get() = 0L
}
