/*
 * Holds one gift message parsed by Gson, where short JSON keys map onto named properties and a key
 * missing from the JSON leaves its property null.
 */
package app.gift

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also generates a no-argument constructor.
 */
data class GiftMsg(
    @SerializedName("q") val ids: String? = null,
    @SerializedName("a") val count: Int? = null,
    @SerializedName("b") val reward: Int? = null,
    @SerializedName("c") val rewardCount: String? = null,
    @SerializedName("d") val lfStr: String? = null,
    @SerializedName("e") val animType: Int? = null,
    @SerializedName("ed") val animDur: Float? = null,// 时长
    @SerializedName("em") val animId: String? = null,
    @SerializedName("f") val animStr: String? = null,
    @SerializedName("g") val animNum: Int? = null,
    @SerializedName("gd") val animNumDur: Float? = null,
    @SerializedName("h") val animPlayer: Int? = null,
)
