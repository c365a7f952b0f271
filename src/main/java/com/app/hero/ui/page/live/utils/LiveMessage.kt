/*
 * Holds one live-room message as Gson reads it from the server's JSON, and answers who it concerns
 * and who may see it. The message's extra JSON (otherMsgElement) is parsed into a LiveUtilsModels
 * payload only when otherMsgContent is first read. A non-null result is cached in the backing
 * field. isVisibleTo combines serverMsgType, type, that payload and the current login to decide
 * whether the message is shown, and targetUserId picks the other party relative to the current
 * user.
 */
package com.app.hero.ui.page.live.utils

import app.ids.CurrentUser
import com.app.hero.model.GiftInfo
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.model.ServerMsgType
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import timber.log.Timber

data class LiveMessage(
    /**
     * 消息类型
     */
    @SerializedName("type")
    val type: MessageType = MessageType.UNKNOWN,

    @SerializedName("appPlatform")
    val appPlatform: String? = null,

    /**
     * app版本号
     */
    @SerializedName("appVersion")
    val appVersion: String? = null,

    /**
     * 消息标识ID
     */
    @SerializedName("msgId")
    private val msgId: String? = null,

    /**
     * 消息内容
     */
    @SerializedName("msgContent")
    val content: String? = null,

    /**
     * 消息类型
     * */
    val serverMsgType: ServerMsgType = ServerMsgType.None,

    @SerializedName("keyArrays")
    val keyArrays: List<String>? = null,

    @SerializedName("keyColorArrays")
    val keyColorArrays: List<String>? = null,

    @SerializedName("linkKeyArrays")
    val keyLinkArrays: List<String>? = null,

    @SerializedName("userlvArrays")
    private val levelArrays: List<String>? = null,

    /**
     * 发送人ID
     */
    @SerializedName("sendUserId")
    val sendUserId: String? = null,

    /**
     * 发送人昵称
     */
    @SerializedName("sendUserName")
    val sendUserName: String? = null,

    /**
     * 发送人头像
     */
    @SerializedName("sendUserHeadUrl")
    var sendUserIcon: String? = null,

    /**
     * 接收人ID
     */
    @SerializedName("userId")
    val rcvUserId: String? = null,

    /**
     * 接收人昵称
     */
    @SerializedName("revUserName")
    val rcvUserName: String? = null,

    /**
     * 唱歌ID
     */
    @SerializedName("songId")
    private val songId: String? = "-1",

    override val giftId: Int? = null,
    override val giftName: String? = null,
    override val giftCount: Int? = null,
    override val giftTime: Int? = null,
    override val giftBuyType: Int? = null,
    override val giftUrl: String? = null,
    override val giftAnimId: Int? = null,
    override val giftAnimType: Int? = null,
    override val giftAnimVersion: Int? = null,
    override val giftAnimDataUrl: String? = null,
    override val giftAnimHaveLight: Int? = null,

    @SerializedName("soundUrl")
    override val giftSoundUrl: String? = null,

    @SerializedName("soundVersion")
    override val giftSoundVersion: Int? = null,

    @SerializedName("imageWidth")
    override val giftWidth: Int? = null,

    @SerializedName("imageHeight")
    override val giftHeight: Int? = null,

    override val giftFrame: String? = null,

    /**
     * 扩展js
     */
    @SerializedName("otherMsgContent")
    val json: JsonElement? = null,

    /**
     * 用户座驾图片URL
     */
    @SerializedName("currUserCarImgUrl")
    override val carUrl: String? = null,

    /**
     * 用户车铺名称
     */
    @SerializedName("currUserCarName")
    override val carName: String? = null,

    /**
     * 车铺ID
     */
    @SerializedName("currUserCarId")
    override val carId: String? = null,

    /**
     * 当前正在驾驶的车铺id
     */
    @SerializedName("currUserDrivingCarId")
    override val drivingCarId: String? = null,

    @SerializedName("currUserCarISSelf")
    private val isSelfCar: String? = null,

    private val singTime: Float? = null,

    private val pStatus: Int? = null,

    private val msgKey: String? = null,

    /**
     * 是否显示消息
     */
    @SerializedName("msg_showValue")
    val showMsg: Int? = null,

    val newCarMsg: Int? = null,

    val kliveTime: Long? = 0,

    /** 发送人等级 */
    @SerializedName("msgUserLevel")
    val msgUserLevel: String? = null,

    /** 座驾动画: 0 播放, -1 不播放 */
    @SerializedName("playAniFlg")
    val playAniFlg: Int? = null,

    val giftPrice: Int? = null,

    /** 1 钻石, 2 其他 */
    val currencyType: Int? = null,

    val giftPriority: Int? = null,

    val giftTier: Int? = null,

    val giftRank: Int? = null,

    val giftAnimUrl: String? = null,

    val giftWeight: Int? = null,

    val giftSortNo: Int? = null,

    val giftMaxCount: Int? = null,

    val giftType: Int? = null,

    val giftDesc: String? = null,

    /** AI 问答消息所在房间与主播 */
    @SerializedName("roomId")
    val roomId: String? = null,

    @SerializedName("anchorId")
    val anchorId: String? = null,

    /** 文字消息的条数, 普通聊天为 1 */
    @SerializedName("count")
    val count: Int = 1,

) : UserProfile, GiftInfo {
    /** The extra JSON as the message carries it ("otherMsgContent"). */
    val otherMsgElement: JsonElement? get() = json

    // The profile a message shows is its sender's.
    override val userId: String get() = sendUserId.orEmpty()
    // orEmpty turns a missing sender name into "", so callers of the profile never see null.
    override val userName: String get() = sendUserName.orEmpty()
    // sendUserIcon is the only mutable sender field, so this avatar can change after parsing.
    override val avatarUrl: String get() = sendUserIcon.orEmpty()

    /** A message to the whole room: no receiver, or receiver "0". */
    val isRoom: Boolean get() = rcvUserId.isNullOrEmpty() || rcvUserId == "0"

    /** A private chat addressed to one user (shown with the private-chat tip). */
    val isPrivate: Boolean get() = type == MessageType.PRIVATE_CHAT && !isRoom

    /** A message of [type] sent by user [uid] whose payload is the JSON text [content] (kept as otherMsgElement). */
    constructor(type: MessageType, uid: String, content: String) : this(
        type = type,
        sendUserId = uid,
        json = JsonParser.parseString(content),
    )

    /**
     * 扩展消息内容：按 [serverMsgType] 与 [type] 从 [otherMsgElement] 解析，解析成功后缓存
     */
    @Expose(deserialize = false, serialize = false)
    override var otherMsgContent: LiveUtilsModels? = null
        get() = field ?: otherMsgElement?.let { otherMsgJSON ->
            when (serverMsgType) {
                // With no server subtype, the payload model depends on the message type. Types not
                // listed here get no payload.
                ServerMsgType.None ->
                    when (type) {
                        // This parsed payload, like the others, comes back null when Gson fails;
                        // fromJsonTSafely logs the error instead of throwing.
                        MessageType.ROOM_DECORATE_BG ->
                            otherMsgJSON.fromJsonTSafely<LiveUtilsModels.RoomBackground>()
                        // A TEXT message's extra JSON is read as a level-up payload.
                        MessageType.TEXT -> otherMsgJSON.fromJsonTSafely<LiveUtilsModels.LevelUpPayload>()
                        // For GIFT messages, this payload is what isVisibleTo checks for a
                        // session.
                        MessageType.GIFT -> otherMsgJSON.fromJsonTSafely<LiveUtilsModels.GiftPayload>()
                        else -> null
                    }

                // For Burst and LuckBubble, the server subtype alone picks the model, whatever the
                // message type.
                ServerMsgType.Burst -> otherMsgJSON.fromJsonTSafely<LiveUtilsModels.BurstPayload>()
                // Any other server subtype gives a null payload.
                ServerMsgType.LuckBubble -> otherMsgJSON.fromJsonTSafely<LiveUtilsModels.BubblePayload>()
                else -> null
            }
        }?.also { field = it }
        // Only the getter writes the cache. A null result (no JSON, unmatched type, or failed
        // parse) is not stored, so the parse runs again on every read.
        private set

    // If the current user sent the message, this is the receiver; otherwise it is the sender. A
    // missing id falls back to "0". For example, a message the current user sends to user "7"
    // gives "7", and an incoming message from "9" gives "9".
    val targetUserId: String get() = (if (hasSendUser()) rcvUserId else sendUserId) ?: "0"

    /**
     * Parses this element with Gson, logging and returning null on failure
     */
    private inline fun <reified T : Any> JsonElement.fromJsonTSafely(): T? =
        runCatching<T> { GsonProvider.GSON.fromJson(this, T::class.java) }
            .onFailure { Timber.e(it, "fromJsonTSafely") }
            .getOrNull()

    // True when the current login is either party. This decides whether a private chat is shown.
    fun isInvolvedUser(): Boolean = hasSendUser() || hasRcvUser()
    /**
     * Checks if the current login user is the receiver
     */
    fun hasRcvUser(): Boolean = CurrentUser.isSelfId(rcvUserId)
    /**
     * Checks if the current login user is the sender
     */
    fun hasSendUser(): Boolean = CurrentUser.isSelfId(sendUserId)

    // loginId is used only by the GIFT session check. Private chats check the current user through
    // CurrentUser.
    fun isVisibleTo(loginId: String): Boolean = when (serverMsgType) {
        // Burst messages are shown regardless of their type.
        ServerMsgType.Burst -> true
        else -> when (type) {
            // These ordinary types are shown to everyone.
            MessageType.TEXT, MessageType.PRIORITY, MessageType.SYSTEM, MessageType.CAR -> true
            // A gift is shown unless its payload names a session that excludes this login.
            MessageType.GIFT -> {
                // The payload is parsed here if it has not been already. A payload that is not a
                // SessionProvider, including a null one, leaves the gift visible.
                when (val payload = otherMsgContent) {
                    is SessionProvider -> when (val session = payload.session) {
                        // No session means there is no restriction.
                        null -> true
                        else -> when (val ids = session.ids) {
                            // Empty or missing ids mean everyone. "0" hides the gift from all
                            // users. Otherwise the ids are "|"-separated and must match exactly:
                            // "12|34" admits login "34" but not "3".
                            null, "" -> true
                            "0" -> false
                            else ->  ids.split("|").contains(loginId)
                        }
                    }
                    else -> true
                }
            }
            // Private chats appear only to their sender or receiver. Any type not listed above is
            // hidden.
            MessageType.PRIVATE_CHAT -> isInvolvedUser()
            else -> false
        }
    }
}
