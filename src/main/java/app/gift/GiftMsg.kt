package app.gift

import json.JsonField

/**
 * Every field defaults to null, so any subset of the short keys can be left out; callers must
 * null-check each value.
 */
data class GiftMsg(
    @JsonField("q") val ids: String? = null,
    @JsonField("a") val count: Int? = null,
    @JsonField("b") val reward: Int? = null,
    @JsonField("c") val rewardCount: String? = null,
    @JsonField("d") val lfStr: String? = null,
    @JsonField("e") val animType: Int? = null,
    @JsonField("ed") val animDur: Float? = null,// 时长
    @JsonField("em") val animId: String? = null,
    @JsonField("f") val animStr: String? = null,
    @JsonField("g") val animNum: Int? = null,
    @JsonField("gd") val animNumDur: Float? = null,
    @JsonField("h") val animPlayer: Int? = null,
)
