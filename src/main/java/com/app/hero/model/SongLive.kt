package com.app.hero.model

/**
 * A song chosen for the room, with how it is to be sung: its mic role, solo or chorus, length,
 * audio track and the room's sing options.
 */
data class SongLive(
    val baseSong: SongItem,
    val albumType: LiveSongAlbum = LiveSongAlbum.Normal,
    val micType: HostRole = HostRole.Normal,
    val songTime: Float = 0F,
    val songLangType: Int? = null,
    val speechParams: String? = null,
    val orgSongOpen: Boolean = false,
    val specifyTip: String? = null,
    /** AEC mode. */
    val spareCountH: Int = 0,
    val openAiQAWebLM: Boolean = false,
    /** Most AI replies in one song. */
    val extraFlag: Int = 0,
    /** RTMP switch. */
    val spareCountI: Int = 0,
    /** WebRTC switch. */
    val spareCountJ: Int = 0,
    /** The song's lead vocal (guide) address, empty without one, and whether it may be switched on. */
    val galnoTecUrl: String = "",
    val galnoTecEnabled: Boolean = false
) : SongItem by baseSong {
    val singType: LiveSongAlbum get() = albumType
    val timeDifference: Float get() = ytOffset
    val videoIdStr: String get() = ytVideoId
    val isBackUpsSong: Int get() = ytBackup
    val songChannelType: Int? get() = songLangType
    val speechP: String? get() = speechParams
    val isOrgSongOpen: Boolean get() = orgSongOpen
    val isOpenAiQAWebLM: Boolean get() = openAiQAWebLM
    val maxLmCount: Int get() = extraFlag
    val isAECMode: Int get() = spareCountH
    val useRTMP: Int get() = spareCountI

    /** The songs this live request plays, shown one by one once it is loaded: its one base song. */
    val entries: List<SongItem> get() = listOf(baseSong)
}
