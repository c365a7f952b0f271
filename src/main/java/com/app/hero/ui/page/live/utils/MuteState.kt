/*
 * Maps a Boolean mute flag to one of two marker strings and back; parseMuteFlag returns null for
 * null or any other string, so callers can tell an unknown value from off.
 */
package com.app.hero.ui.page.live.utils

object MuteState {
    const val MUTE_ON: String = "MUTE_ON"
    const val MUTE_OFF: String = "MUTE_OFF"

    fun parseMuteFlag(mute: String?): Boolean? {
        return when (mute) {
            MUTE_ON -> true
            MUTE_OFF -> false
            else -> null
        }
    }

    fun toMuteString(mute: Boolean): String {
        return if (mute) MUTE_ON else MUTE_OFF
    }
}
