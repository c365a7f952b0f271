package com.app.hero.ui.page.live

import app.banner.ImageConfig
import com.app.hero.model.ActionTarget
import com.app.hero.model.CurrencyType
import com.app.hero.model.Payable
import com.app.hero.model.RoomCategory
import com.app.hero.model.RoomLayout

/**
 * State of the live room the user is in: its identity and texts, the room's switches, and the
 * signed-in user's view of it. Every field has a default, so LiveInfo() is the state before any
 * room is loaded.
 */
data class LiveInfo(
    val roomId: Int = 0,
    val roomName: String = "",
    val roomIcon: String? = null,
    /**
     * Name and icon of the locally cached room record, kept apart from the server's values.
     */
    val cachedRoomName: String? = null,
    val cachedRoomIcon: String? = null,
    val roomDecorate: RoomDecorate? = null,
    val announcement: String? = null,
    val systemNotice: String? = null,
    val familyId: String? = null,
    val familyIdentity: Int = 0,
    val managers: List<LiveManagerInfo> = emptyList(),
    val creatorUserId: String? = null,
    val creatorUserName: String? = null,
    val shareTip: String? = null,
    /**
     * Share text with the tokens $room_name$ and $room_id$ still in it.
     */
    val shareRoomContent: String? = null,
    val roomPassword: String = "",
    val roomToken: String? = null,
    val curRoomLevel: Int = 0,
    val levelCfg: LevelCfg = LevelCfg(),
    val aniSwitch: RoomAniSwitch = RoomAniSwitch(),
    val isYtSingEnabled: Boolean = false,
    val youtubeSingAlert: String? = null,
    val isMEnabled: Boolean = false,
    val isSetServer: Boolean = false,
    val isLockOne: Boolean = false,
    val isHonor: Boolean = false,
    val isUploadHonourUser: Boolean = false,
    val isHostMicEnabled: Boolean = false,
    val isUtlOne: Boolean = false,
    val canSupportChorus: Boolean = false,
    val isDisabled: Boolean = false,
    val isFwlEnabled: Boolean = false,
    val isFwsEnabled: Boolean = false,
    val isFwrEnabled: Boolean = false,
    /**
     * 1 turns on the public guide play.
     */
    val superPublicGuidePlay: Int = 0,
    /**
     * 2 means the master opened push.
     */
    val masterOpenPush: Int = 0,
    val addSongLen: Float = 0f,
    val addSongResUrl: String = "",
    val addSongResVer: Int = 0,
    val ktvSingTimeout: Int = 0,
    val msgRightCode: Int = 0,
    val msgRightCodeTrip: String? = null,
    /**
     * Gift message template with #name1#, #name2#, #gift#, #gift_count# and the like.
     */
    val giftMsg: String? = null,
    /**
     * Car message template with #name# and #car_name#.
     */
    val carMsgFormat: String? = null,
    val effectFileUrl: String? = null,
    val effectFileVersion: Int? = null,
    val isRtmpEnabled: Boolean = false,
    val rtmp: String? = null,
    val isShowOnlineReward: Boolean = false,
    /**
     * Seconds left until the online reward.
     */
    val remainingOnlineTime: Long = 0,
    val onlineRewardUrl: String? = null,
    val isFavorite: Boolean = false,
    val userName: String = "",
    val userCarId: String? = null,
    /** The room creator's figure show, shown in the specify-sing dialog. */
    val creatorInfo: ImageConfig? = null,
    /** Whether the room offers high-definition (OHR) singing. */
    val isOhrEnabled: Boolean = false,
    /** Whether the room's singer stream (DSV) is on; the old room screens read it as singing. */
    val isDsvEnabled: Boolean = false,
    /** Whether chat texts pass the bad-word filter, and whether the user's own texts skip it. */
    val isTextFilterOn: Boolean = false,
    val isSelfFilterSkipped: Boolean = false,
    /** Rooms of a special type forward their room config messages to the message flow. */
    val roomType: RoomType = RoomType(0),
    /** Whether the room streams two audio channels (the script scheduler then runs two). */
    val isTwoChannel: Boolean = false,
    /** Whether a player-control panel drives the song in this room. */
    val isPlayerControlOn: Boolean = false,
    /** Start time and length of the room's prelude, in ms. */
    val preludeStartMs: Long = 0,
    val preludeLengthMs: Long = 0,
    /** The user's vocal volume in the room, 0 to 1. */
    val vocalVolume: Float = 0f,
    /** The measured recording latency, ms. */
    val latency: Int = 0,
    /** How long member profiles stay cached (LiveUserCache.startCacheCleanup), as the room config gives it. */
    val defaultCode: Int = 0,
    /** Chorus places offered on a chorus song, and the linked-mic places a song gets by default. */
    val chorusPlaces: Int = 0,
    val defaultLmPlaces: Int = 0,
    /** The room engine's server, its heartbeat and start-buffer times (ms), and the member limit. */
    val serverUrl: String = "",
    val heartbeatTime: Int = 0,
    val kStartBufTime: Int = 0,
    val userLimit: Int = 0,
    /** What entering a paid room costs. */
    override val payType: CurrencyType = CurrencyType.Coin,
    override val payPrice: Long = 0,
    /** Settings the owner edits (RoomSettings); the switches are 1 for on. */
    val roomDesc: String = "",
    val micLocked: Int = 0,
    val welcomeText: String = "",
    val chatEnabled: Int = 1,
    val coverUrl: String = "",
    val bgUrl: String = "",
    val bgVideo: String? = null,
    val bgVideoCover: String? = null,
    val category: RoomCategory = RoomCategory(0),
    val layout: RoomLayout = RoomLayout(0),
    val giftEffects: Int = 1,
    /** 2 for seat mode, else 1. */
    val seatMode: Int = 1,
    val banner: ImageConfig? = null,
    /** Only VIP users may enter; hidden rooms are not shown to the user. */
    val isVipOnly: Boolean = false,
    val isVisible: Boolean = true,
    /** The room agreement the user must accept first, by version and time; none when null. */
    val agreementVersion: String? = null,
    val agreementTime: Int = 0,
    /** Seconds to wait before reloading the room after leaving, and before asking for the enter info. */
    val exitDelaySeconds: Int = 0,
    val enterDelaySeconds: Int = 0,
    /** Version of the level config the room names, to reload it when it changes. */
    val levelCfgVersion: Int = 0,
    /** Whether adding a song opens the song book's web page (web song home). */
    val isWebModeAddSong: Boolean = false,
    /** Who may add songs, and which kind of server the room runs on, as the server numbers them. */
    val addSongAuth: SongAuth = SongAuth(0),
    val serverType: ServerType = ServerType(0),
    /** The bottom sheet's menu, in the order the server lists it. */
    val menuItems: List<MenuItem> = emptyList(),
    /** Where the room's chat info (its promotion end) is read from; none when null. */
    val chatInfoUrl: String? = null,
    /** The room's web page, and the target its target entry opens. */
    val webPageUrl: String? = null,
    val target: ActionTarget = ActionTarget(),
    /** The text and icon the empty stage shows while nobody sings; the defaults when null. */
    val publicizeTxt: String? = null,
    val publicizeImgUrl: String? = null,
    /** Whether the signed-in user is blocked or silenced in this room. */
    val isBlockedOrSilenced: Boolean = false,
    /** The room's speech-recognition engines for the AIQA game, comma-separated engine codes. */
    val asrEngines: String? = null,
    /** The signed-in singer's player in this room; null until the room names it. */
    val roomPlayer: RoomPlayer? = null,
) : Payable {
    fun hasPassword(): Boolean = roomPassword.isNotEmpty()

    fun roomPassword(): String = roomPassword

    /** The creator and the listed managers manage the room. */
    fun isManager(userId: String): Boolean =
        userId == creatorUserId || managers.any { it.userId == userId }

    fun hasVip(): Boolean = isVipOnly

    fun isLiveVisible(): Boolean = isVisible

    fun isAgreementRequired(): Boolean = !agreementVersion.isNullOrEmpty()

    fun version(): String? = agreementVersion

    fun time(): Int = agreementTime

    fun isNormalRoom(): Boolean = roomType.value == 0

    fun exitDelay(): Int = exitDelaySeconds

    fun enterDelay(): Int = enterDelaySeconds

    fun levelVersion(): Int = levelCfgVersion

    fun buildMenuItems(): List<MenuItem> = menuItems

    fun isBlockOrSilence(): Boolean = isBlockedOrSilenced

    fun player(): RoomPlayer? = roomPlayer

    /** The chat info address, or null when the room has none. */
    fun fallbackText(): String? = chatInfoUrl?.takeIf { it.isNotEmpty() }

    /** A room behind a password is private. */
    fun isPrivateRoom(): Boolean = hasPassword()

    /** Whether the signed-in user has collected the room. */
    fun isCollectable(): Boolean = isFavorite

    fun webUrl(): String? = webPageUrl

    fun targetInfo(): ActionTarget = target

    /** The recording kept for the logs when the user's own song ends; read and cleared once. Made on first use: a room read from the server's reply holds none. */
    @Transient
    private var pendingRecordRef: java.util.concurrent.atomic.AtomicReference<Any?>? = null

    fun getChorusMaxCount(): Byte = chorusPlaces.toByte()

    fun getDefMaxLmCount(): Int = defaultLmPlaces

    fun filterEnabled(): Boolean = isTextFilterOn

    fun skipSelfFilter(): Boolean = isSelfFilterSkipped

    fun isSpecialRoomType(): Boolean = roomType.value != 0

    fun isDualChannel(): Boolean = isTwoChannel

    fun hasPlayerControl(): Boolean = isPlayerControlOn

    fun preludeTime(): Long = preludeStartMs

    fun preludeDuration(): Long = preludeLengthMs

    fun voiceVolume(): Float = vocalVolume

    fun pendingRecord(): java.util.concurrent.atomic.AtomicReference<Any?> = pendingRecordRef ?: java.util.concurrent.atomic.AtomicReference<Any?>().also { pendingRecordRef = it }

    /** The room's state in one line for the connection logs. */
    fun summary(): String = "room=$roomId name=$roomName level=$curRoomLevel type=${roomType.value} latency=$latency"
}

/** The room's type as the server numbers it; 0 is a normal room. */
@JvmInline
value class RoomType(val value: Int)

/** Who may add songs to the room's queue, as the server numbers it. */
@JvmInline
value class SongAuth(val value: Int)

/** The kind of server the room runs on, as the server numbers it. */
@JvmInline
value class ServerType(val value: Int)

/** A singer's player in the room: the sound effect it sings with. */
data class RoomPlayer(val effect: PlayerEffect? = null)

/** A player's sound effect: its reverb and equaliser presets, as the server numbers them. */
data class PlayerEffect(val reverb: Int = 0, val eq: Int = 0) {
    fun reverbType(): Int = reverb

    fun eqType(): Int = eq
}
