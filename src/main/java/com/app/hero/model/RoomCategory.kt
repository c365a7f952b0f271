package com.app.hero.model

/**
 * The category of a live room as the server numbers it; [value] is that number.
 */
@JvmInline
value class RoomCategory(val value: Int) {
    companion object {
        fun fromValue(value: Int): RoomCategory = RoomCategory(value)
    }
}
