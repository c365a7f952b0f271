package lucky.bubble.viewmodel

import kotlinx.coroutines.flow.Flow

/** What the lucky bubble view shows: the room's lucky bubbles as they arrive. */
data class LuckyBubbleState(
    val bubbles: Flow<Any>
)
