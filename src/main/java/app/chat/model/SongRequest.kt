package app.chat.model

/**
 * How far a user got through a paged room request: the offset and current position reached, per
 * room, user (session key) and page or type index. RecordDao keeps one per room, user and type.
 */
data class SongRequest(
    val roomId: Int,
    val userId: String,
    val offset: Long,
    val current: Long,
    val type: Int,
) : Entity
