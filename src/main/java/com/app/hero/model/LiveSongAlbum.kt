package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * How a queued song is sung: alone or as a chorus ("songSingType").
 */
enum class LiveSongAlbum {
    @SerializedName("0")
    Normal,

    @SerializedName("1")
    Chorus;

    /** The code the server sends ("songSingType"): 0 normal, 1 chorus. */
    val value: Int get() = ordinal
}
