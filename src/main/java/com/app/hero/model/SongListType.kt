package com.app.hero.model

import json.JsonField

/**
 * The song list a page shows, by the numbers SongListActivity loads its lists by.
 */
enum class SongListType(val value: Int) {
    @JsonField("4")
    Accidence(4),

    @JsonField("5")
    Popularity(5),

    @JsonField("6")
    Singer(6),

    @JsonField("7")
    Ktv(7),

    @JsonField("8")
    Power(8),

    @JsonField("111")
    TypeList(111),

    @JsonField("14")
    SystemSearch(14),

    @JsonField("15")
    NetSearch(15),

    @JsonField("16")
    ChorusSearch(16),

    @JsonField("19")
    YoutubeSearch(19),

    @JsonField("1000")
    Auction(1000)
}
