/*
 * Holds a weekly complement flag together with its title and alert text.
 */
package com.app.hero.ui.live.kt

data class ComplementInfo(
    val weekComplementState : Boolean,
    val weekComplementTitle: String,
    val weekComplementAlert: String
)
