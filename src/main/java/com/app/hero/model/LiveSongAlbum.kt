package com.app.hero.model

import json.JsonField

/**
 * How a queued song is sung: alone or as a chorus ("songSingType").
 */
enum class LiveSongAlbum {
    @JsonField("0")
    Normal,

    @JsonField("1")
    Chorus;

    /** The code the server sends ("songSingType"): 0 normal, 1 chorus. */
    val value: Int get() = ordinal
}
