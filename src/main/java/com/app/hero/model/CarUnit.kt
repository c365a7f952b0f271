package com.app.hero.model

import json.JsonField

/**
 * A car whose entrance plays from one animation file ([url]) instead of image frames.
 */
data class CarUnit(
    @JsonField("c") override val id: String = "0",
    @JsonField("aurl") val url: String? = null,
) : IdHolder
