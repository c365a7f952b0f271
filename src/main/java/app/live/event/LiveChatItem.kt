package app.live.event

/**
 * Chat info of the room as the bottom sheet shows it; expiredTime is the end of the room's
 * promotion in epoch milliseconds, 0 when there is none.
 */
data class LiveChatItem(val expiredTime: Long = 0L) {

    /** Whole seconds left until expiredTime, never below 0. */
    fun remainingSeconds(): Long = maxOf(0L, (expiredTime - System.currentTimeMillis()) / 1000)
}
