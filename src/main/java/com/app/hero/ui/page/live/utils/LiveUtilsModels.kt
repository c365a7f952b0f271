/*
 * Defines the Gson-mapped payloads for live-room messages. Each class sits inside the
 * LiveUtilsModels marker interface and also implements a second interface whose properties are
 * read from the payload's own fields. GiftPayload and RoomBackground turn themselves into a
 * JsonElement through JsonHelper; the other payloads have no such method. Every class replaces the
 * generated toString with a log label that differs from its class name.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.GsonProvider
import com.google.gson.JsonElement
import app.gift.GiftMsg
import com.google.gson.annotations.SerializedName

/**
 * Fields bind by their SerializedName key, not by property name, so renaming a property keeps the wire
 * format and changing a key breaks it. Keys are often single letters and not in field order.
 */
interface LiveUtilsModels {

    /**
     * The gift payload's giftMsg may be missing on the wire, but the interface view gift never
     * returns null.
     */
    data class GiftPayload(
        @field:SerializedName("isTryGift")
        val isTryGift: Int? = null,
        @field:SerializedName("giftMsg")
        override val giftMsg: GiftMsg? = null
    ) : LiveUtilsModels, SessionProvider, LiveEffect {
        /**
         * While giftMsg is null, each read builds a new GiftMsg(), so changes made to the returned
         * object are not kept and two reads give different objects.
         */
        override val gift: GiftMsg get() = giftMsg ?: GiftMsg()

        /** A sent gift's payload: [gift] is 1 for a trial gift. */
        constructor(gift: Int) : this(isTryGift = gift)

        /**
         * The JSON keys come from the annotations, isTryGift and giftMsg, not from the property
         * names.
         */
        fun toJson(): JsonElement = JsonHelper.toJson(this)

        /**
         * Logs under the label Gift rather than GiftPayload, and null fields print as null.
         */
        override fun toString(): String = "Gift(isTryGift=$isTryGift, giftMsg=$giftMsg)"
    }

    /**
     * 直播间背景信息
     *
     * @param bgId 背景Id
     * @param url 背景的url
     */
    data class RoomBackground(
        @field:SerializedName("bgId")
        val bgId: Int = 0,
        @field:SerializedName("url")
        val url: String = "",
        @field:SerializedName("maskAlpha")
        val maskAlpha: Int = 0
    ) : LiveUtilsModels {
        /**
         * A background built with the defaults serializes bgId 0, an empty url and maskAlpha 0
         * instead of leaving them out.
         */
        fun toJson(): JsonElement = JsonHelper.toJson(this)

        /**
         * Log lines show the label RoomDecorateBg, not RoomBackground.
         */
        override fun toString(): String = "RoomDecorateBg(bgId=$bgId, url=$url, maskAlpha=$maskAlpha)"
    }

    /**
     * 升级负载
     */
    data class LevelUpPayload(
        @field:SerializedName("type")
        val type: Int = 0,
        @field:SerializedName("a")
        val lvIntro: String = "",
        @field:SerializedName("b")
        val lvIconUrl: String = "",
    ) : LiveUtilsModels, AIQAAction {
        /**
         * Logs the readable property names, while the wire uses the keys a and b for lvIntro and
         * lvIconUrl.
         */
        override fun toString(): String = "LiveRoomLevelUp(type=$type, lvIntro=$lvIntro, lvIconUrl=$lvIconUrl)"
    }

    /**
     * 气泡负载
     *
     * @param bubbleId 气泡id
     * @param bubbleType 气泡类型
     * @param bubbleShowTime 气泡显示时间
     * @param bubbleShowAnime 气泡显示动画
     * @param bubbleShowSND 气泡显示音效
     * @param bubbleTouchAnime 气泡点击动画
     * @param bubbleTouchSND 气泡点击音效
     */
    data class BubblePayload(
        @field:SerializedName("a")
        val bubbleId: Int? = null,
        @field:SerializedName("g")
        val bubbleType: Int? = null,
        @field:SerializedName("b")
        val bubbleShowTime: Float? = null,
        @field:SerializedName("c")
        val bubbleShowAnime: Int? = null,
        @field:SerializedName("d")
        val bubbleShowSND: Int? = null,
        @field:SerializedName("f")
        val bubbleTouchAnime: Int? = null,
        @field:SerializedName("e")
        val bubbleTouchSND: Int? = null
    ) : LiveUtilsModels, RoomConfig {
        /**
         * The RoomConfig properties pass the bubble fields through in declaration order, from
         * count as bubbleId to max as bubbleTouchSND, so a missing wire key also gives null here.
         */
        override val count: Int? get() = bubbleId
        override val level: Int? get() = bubbleType
        /**
         * ratio is the only Float in the mapping because it reads bubbleShowTime.
         */
        override val ratio: Float? get() = bubbleShowTime
        override val total: Int? get() = bubbleShowAnime
        override val limit: Int? get() = bubbleShowSND
        override val min: Int? get() = bubbleTouchAnime
        override val max: Int? get() = bubbleTouchSND

        /**
         * Logs under the label LuckyBubble.
         */
        override fun toString(): String =
            "LuckyBubble(bubbleId=$bubbleId, bubbleType=$bubbleType, bubbleShowTime=$bubbleShowTime" +
                ", bubbleShowAnime=$bubbleShowAnime, bubbleShowSND=$bubbleShowSND, bubbleTouchAnime=$bubbleTouchAnime" +
                ", bubbleTouchSND=$bubbleTouchSND)"
    }

    /**
     * 爆炸负载
     */
    data class BurstPayload(
        @field:SerializedName("type")
        override val type: Int? = null,
        @field:SerializedName("a")
        val burstId: Int? = null,
        @field:SerializedName("b")
        val burstVersion: Int? = null,
        @field:SerializedName("c")
        val burstUrl: String? = null,
        @field:SerializedName("d")
        val burstPicUrl: String? = null,
        @field:SerializedName("e")
        val burstPassword: String? = null,
        @field:SerializedName("f")
        val burstShowRule: Int? = 0,
        @field:SerializedName("g")
        private val _isSupportTouch: Int? = 0,
        @field:SerializedName("h")
        val webParam: String? = null
    ) : LiveUtilsModels, LiveAudioSource {
        /**
         * A null version becomes 0 and a null url becomes an empty string, so LiveAudioSource
         * callers get non-null values. key reuses url, so two bursts with the same burstUrl share
         * a key, and every burst without key c shares the empty key.
         */
        override val version: Int get() = burstVersion ?: 0
        override val url: String get() = burstUrl ?: ""
        override val key: String get() = url
        override val priority: Int? get() = burstShowRule
        override val url2: String? get() = burstPassword
        override val audioId: String? get() = webParam
        override val title: String? get() = burstPicUrl
        /**
         * Only a stored value of exactly 1 gives true; 0, 2 or null all give false.
         */
        override val isLooping: Boolean get() = _isSupportTouch == 1

        /**
         * Prints the raw private _isSupportTouch value, not the derived isLooping.
         */
        override fun toString(): String =
            "Burst(type=$type, burstId=$burstId, burstVersion=$burstVersion, burstUrl=$burstUrl" +
                ", burstPicUrl=$burstPicUrl, burstPassword=$burstPassword, burstShowRule=$burstShowRule" +
                ", _isSupportTouch=$_isSupportTouch, webParam=$webParam)"
    }

    /**
     * toJsonTree on the shared GsonProvider.GSON uses the runtime class of y, so the nested
     * class's own SerializedName keys apply even though the parameter is typed as the interface.
     */
    object JsonHelper {
        fun toJson(y: LiveUtilsModels): JsonElement {
            return GsonProvider.GSON.toJsonTree(y)
        }
    }
}
