package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * The song list a page shows, by the numbers SongListActivity loads its lists by.
 */
enum class SongListType(val value: Int) {
    @SerializedName("4")
    Accidence(4),

    @SerializedName("5")
    Popularity(5),

    @SerializedName("6")
    Singer(6),

    @SerializedName("7")
    Ktv(7),

    @SerializedName("8")
    Power(8),

    @SerializedName("111")
    TypeList(111),

    @SerializedName("14")
    SystemSearch(14),

    @SerializedName("15")
    NetSearch(15),

    @SerializedName("16")
    ChorusSearch(16),

    @SerializedName("19")
    YoutubeSearch(19),

    @SerializedName("1000")
    Auction(1000)
}
