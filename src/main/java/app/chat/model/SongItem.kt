package app.chat.model

/**
 * A member of the room queue with the user info row the local cache keeps for it ([info] is null
 * until that member's info is cached).
 */
class SongItem(
    private val user: QueuedUser,
    private val info: PriorityRecord?,
) {
    fun user(): QueuedUser = user

    fun info(): PriorityRecord? = info
}
