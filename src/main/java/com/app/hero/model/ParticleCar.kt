/*
 * Gson model of an image set, read from the short keys c (id) and p (images).
 */
package com.app.hero.model

import com.google.gson.annotations.SerializedName

data class ParticleCar(
    @SerializedName("c") override val id: String = "0",
    @SerializedName("p") override val images: List<String> = emptyList(),
) : ImageSet
