package com.app.hero.ui.page.live.utils

/**
 * A stage effect of the room: how many, at which level and ratio, and the stage pictures (by
 * resource id) drawn at its total, limit, min and max sizes.
 */
data class StageEffect(
    val count: Int? = null,
    val level: Int? = null,
    val ratio: Float? = null,
    val total: Int? = null,
    val limit: Int? = null,
    val min: Int? = null,
    val max: Int? = null,
)
