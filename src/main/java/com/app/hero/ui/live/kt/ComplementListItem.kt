package com.app.hero.ui.live.kt

/**
 * Immutable data class; copy() gives a changed item without altering the original.
 */
data class ComplementListItem(
    val item_id: Int,
    val item_des: String,
    val item_sub_des: String,
    val item_url:String,
    val item_state : Boolean
)
