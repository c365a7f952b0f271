package com.app.hero.model

/**
 * The room the live connection is in, and whether the user is blocked or silenced there.
 */
data class Live(
    val roomId: Int,
    val isBlockOrSilence: Boolean = false,
) {
    companion object {
        fun create(roomId: Int): Live = Live(roomId)
    }
}
