package record

import app.chorus.download.UserSession
import model.QueueItem

/** Builds the entering user's song snapshot for the room owner's queue. */
class SnapshotBuilder {
    companion object {
        fun build(song: QueueItem, carId: String?, carOwner: String?, shareInfo: String?, ownerId: String?): SongSnapshot =
            SongSnapshot(UserSession.getInstance().userId, ownerId, song.count, carId, carOwner, shareInfo)
    }
}
