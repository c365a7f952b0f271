/*
 * Pairs a section title with its ordered list of complement items.
 */
package com.app.hero.ui.live.kt

data class ComplementList(
    val title : String,
    val list : List<ComplementListItem>
)
