package app.analytics

/**
 * Whether the singer really sings: the stretches of a song where no singing is expected (the
 * lead-in and long gaps between lyric lines, in ms, found while the lyrics load), and the mic
 * levels of the song counted outside them as voiced (vocal) or silent (no vocal).
 */
class AnalyticsTracker {
    data class Range(val start: Int, val end: Int)

    private val ranges = ArrayList<Range>()
    private var vocal = 0
    private var noVocal = 0

    fun addRange(range: Range) {
        synchronized(ranges) { ranges.add(range) }
    }

    /**
     * One mic level at a song position in seconds. Levels inside a stretch without singing are
     * not counted; elsewhere a level above 0 counts as voiced.
     */
    fun updateVolume(level: Double, positionSeconds: Double) {
        val ms = (positionSeconds * 1000).toInt()
        synchronized(ranges) {
            if (ranges.any { ms >= it.start && ms < it.end }) return
            if (level > 0.0) vocal++ else noVocal++
        }
    }

    /** Silent mic levels where singing was expected. */
    fun noVocalCount(): Int = synchronized(ranges) { noVocal }

    /** Voiced mic levels where singing was expected. */
    fun vocalCount(): Int = synchronized(ranges) { vocal }
}
