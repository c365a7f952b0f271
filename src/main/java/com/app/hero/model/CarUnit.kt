package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * A car whose entrance plays from one animation file ([url]) instead of image frames.
 */
data class CarUnit(
    @SerializedName("c") override val id: String = "0",
    @SerializedName("aurl") val url: String? = null,
) : IdHolder
