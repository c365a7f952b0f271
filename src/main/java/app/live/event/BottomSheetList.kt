package app.live.event

/**
 * What the room's bottom sheets show, one LiveRoomEvent per sheet position (CloseEvent for a
 * closed one).
 */
data class BottomSheetList(val content: List<LiveRoomEvent> = emptyList()) {
    /** Whether some sheet position is open. */
    val isShowing: Boolean get() = content.any { it != LiveRoomEvent.CloseEvent }
}
