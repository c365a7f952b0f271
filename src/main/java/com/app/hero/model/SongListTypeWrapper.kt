package com.app.hero.model

import json.JsonField

/**
 * Holds both the enum and its raw int, read from the JSON keys type and type_int.
 */
data class SongListTypeWrapper(
    @JsonField("type") val type: SongListType,
    @JsonField("type_int") val typeInt: Int
)
