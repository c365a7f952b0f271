package com.app.hero.model

import json.JsonField

/**
 * Kind of a live-room message, sent as the number in its "type" key. 0 to 4 keep the numbers of
 * the older room messages (system, chat, gift, state, private chat); a number this client does
 * not know reads as UNKNOWN.
 */
enum class MessageType {
    @JsonField("-1")
    UNKNOWN,

    @JsonField("0")
    SYSTEM,

    @JsonField("1")
    TEXT,

    @JsonField("2")
    GIFT,

    @JsonField("3")
    STATE,

    @JsonField("4")
    PRIVATE_CHAT,

    @JsonField("5")
    ENTER,

    @JsonField("6")
    CAR,

    @JsonField("7")
    SONG,

    @JsonField("8")
    HONOR,

    @JsonField("9")
    USER_LIST,

    @JsonField("11")
    PRIORITY,

    @JsonField("12")
    ROOM_DECORATE_BG,

    @JsonField("13")
    CAR_TITLE,

    @JsonField("14")
    AI_QA,

    @JsonField("18")
    COUNTER
}
