package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * Kind of a live-room message, sent as the number in its "type" key. 0 to 4 keep the numbers of
 * the older room messages (system, chat, gift, state, private chat); a number this client does
 * not know reads as UNKNOWN.
 */
enum class MessageType {
    @SerializedName("-1")
    UNKNOWN,

    @SerializedName("0")
    SYSTEM,

    @SerializedName("1")
    TEXT,

    @SerializedName("2")
    GIFT,

    @SerializedName("3")
    STATE,

    @SerializedName("4")
    PRIVATE_CHAT,

    @SerializedName("5")
    ENTER,

    @SerializedName("6")
    CAR,

    @SerializedName("7")
    SONG,

    @SerializedName("8")
    HONOR,

    @SerializedName("9")
    USER_LIST,

    @SerializedName("11")
    PRIORITY,

    @SerializedName("12")
    ROOM_DECORATE_BG,

    @SerializedName("13")
    CAR_TITLE,

    @SerializedName("14")
    AI_QA,

    @SerializedName("18")
    COUNTER
}
