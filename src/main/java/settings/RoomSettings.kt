package settings

/**
 * Room settings the owner edits. Null texts and URLs are kept as empty; [category] and [layout]
 * are the server's numbers; [seatMode] true picks seat mode 2.
 */
data class RoomSettings(
    val roomName: String? = null,
    val roomDesc: String? = null,
    val micLocked: Boolean = false,
    val welcomeText: String? = null,
    val chatEnabled: Boolean = true,
    val coverUrl: String? = null,
    val bgUrl: String? = null,
    val bgVideo: String? = null,
    val category: Int = 0,
    val layout: Int = 0,
    val giftEffects: Boolean = true,
    val seatMode: Boolean = false,
)
