package db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A room as cached on the device: its id, name and icon and its background (address and alpha),
 * read back over the server's room info until that arrives.
 */
@Entity(tableName = "room")
data class RoomEntity(
    @PrimaryKey val roomId: Int,
    val roomName: String,
    val roomIcon: String?,
    val bg: String? = null,
    val alpha: Int? = null,
)
