/*
 * Gson pair of a song list type and its integer form.
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class SongListTypeWrapper(
    @SerializedName("type") val type: SongListType,
    @SerializedName("type_int") val typeInt: Int
)
