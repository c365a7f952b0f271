package com.app.hero.model

import json.JsonField

/**
 * Maps the short JSON keys c and p to id and images.
 */
data class FirCar(
    @JsonField("c") override val id: String = "0",
    @JsonField("p") override val images: List<String> = emptyList(),
    @JsonField("x") val ratio: Float = 0f,
) : ImageSet
