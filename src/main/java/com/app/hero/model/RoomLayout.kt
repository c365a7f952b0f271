package com.app.hero.model

/**
 * The seat layout of a live room as the server numbers it; [value] is that number.
 */
@JvmInline
value class RoomLayout(val value: Int) {
    companion object {
        fun fromValue(value: Int): RoomLayout = RoomLayout(value)
    }
}
