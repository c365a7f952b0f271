package app.analytics

/**
 * The stretches of a song where no singing is expected (the lead-in and long gaps between lyric
 * lines), in ms, as the speech analyzer finds them while loading the lyrics.
 */
class AnalyticsTracker {
    data class Range(val start: Int, val end: Int)

    private val ranges = ArrayList<Range>()

    fun addRange(range: Range) {
        synchronized(ranges) { ranges.add(range) }
    }

    /** How many stretches without singing the song has. */
    fun noVocalCount(): Int = synchronized(ranges) { ranges.size }

    /** How many sung stretches lie between them: one after the lead-in and one after each later gap. */
    fun vocalCount(): Int = synchronized(ranges) { ranges.count { it.start > 0 } + if (ranges.isEmpty()) 0 else 1 }
}
