/*
 * One complement entry: an id, two text lines, a URL and a boolean state.
 */
package com.app.hero.ui.live.kt

data class ComplementListItem(
    val itemId: Int,
    val itemDes: String,
    val itemSubDes: String,
    val itemUrl:String,
    val isItemState : Boolean
)
