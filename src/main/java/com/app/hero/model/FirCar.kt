/*
 * Gson model of an image set, read from the short keys c (id), p (images) and x (ratio).
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class FirCar(
    @SerializedName("c") override val id: String = "0",
    @SerializedName("p") override val images: List<String> = emptyList(),
    @SerializedName("x") val ratio: Float = 0f,
) : ImageSet
