package com.app.hero.model

/**
 * The room the live connection is in, and whether the user is blocked or silenced there.
 */
data class Live(
    val roomId: Int,
    val isBlockOrSilence: Boolean = false,
) {
    /** Song adds are logged only once the connection is in a room. */
    fun logsSongAdd(): Boolean = roomId != 0

    /** A blocked or silenced user is not asked to confirm a specified song. */
    fun confirmsSpecifySing(): Boolean = !isBlockOrSilence

    companion object {
        fun create(roomId: Int): Live = Live(roomId)
    }
}
