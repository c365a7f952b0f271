package app.chat.model

/**
 * A room user's info as the local cache keeps it: the encrypted user JSON ([bytes]) at its
 * [version], stored at [timestamp] (System.nanoTime).
 */
class PriorityRecord(
    val id: Long,
    val version: Int,
    val bytes: ByteArray,
    val timestamp: Long,
)
