package app.bgmusic

/** The lucky bubbles that float over a room; a tap on one claims its reward through LuckyBubbleClickManager. */
object LuckyBubble {
    /** One bubble: the luck id and kind that the reward request names. */
    data class BubbleInfo(val luckId: String, val luckyType: Int)
}
