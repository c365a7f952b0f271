package session

import kotlinx.coroutines.flow.Flow

/** The car layer of the room: the entrances to play, in order. */
data class CarScreenState(
    val animation: Flow<CarAnimation>,
)
