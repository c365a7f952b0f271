package app.chat.model

/**
 * One item of a queued song's priority list.
 */
data class PriorityEntry(
    val iid: Long,
    val itemId: Long,
)
