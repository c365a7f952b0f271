package app.chat.model

import com.app.hero.model.TrackInfo

/** One entry of a queued song's priority list ([iid]) with the track it points at. */
class PriorityItem(
    val iid: Long,
    val song: TrackInfo,
)
