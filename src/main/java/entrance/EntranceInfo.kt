package entrance

/** The entrance effect shown when a user of a high enough level enters: who, their level title and the effect. */
data class EntranceInfo(
    val userName: String,
    val userAvatar: String,
    val title: String,
    val effectUrl: String,
)
