package app.pribetec

import app.speech.task.SpeechTaskManager

/**
 * One room event for PribeTecPoster.postLog. type is the event name the log sends; the subtypes
 * carry the extra values their kind of event adds to the post.
 */
sealed class RoomInfo(private val type: String) {
    fun type(): String = type

    /** Entering a room: when, and through which link. */
    class RoomInfoIn(type: String, private val inTime: Long, private val url: String) : RoomInfo(type) {
        fun inTime(): Long = inTime
        fun url(): String = url
    }

    /** An event about one song of the queue, iid being its queue entry. */
    sealed class RoomInfoSong(
        type: String,
        val songId: String,
        private val songTime: Double,
        private val songType: Int,
    ) : RoomInfo(type) {
        fun songTime(): Double = songTime
        fun songType(): Int = songType
    }

    /** A song event that names the user who queued the song. */
    interface RoomInfoSongUser {
        val songUserId: String
    }

    /** A song event sent while singing: whether an earphone is in and whether ear return is on (1/0). */
    interface RoomInfoEar {
        fun hasEar(): Int
        fun erBack(): Int
    }

    class RoomInfoSongA(type: String, songId: String, songTime: Double, songType: Int, val iid: Long) :
        RoomInfoSong(type, songId, songTime, songType)

    class RoomInfoSongB(type: String, songId: String, songTime: Double, songType: Int, val iid: Long) :
        RoomInfoSong(type, songId, songTime, songType)

    class RoomInfoSongC(type: String, songId: String, songTime: Double, songType: Int, val iid: Long) :
        RoomInfoSong(type, songId, songTime, songType)

    class RoomInfoSongD(type: String, songId: String, songTime: Double, songType: Int, val iid: Long) :
        RoomInfoSong(type, songId, songTime, songType)

    /** A solo song: lt, the amount and the duration are sent with two decimals. */
    class RoomInfoSolo(
        type: String, songId: String, songTime: Double, songType: Int, val iid: Long,
        private val hasEar: Int, private val erBack: Int,
        private val lt: String, private val amount: Double, private val duration: Double,
    ) : RoomInfoSong(type, songId, songTime, songType), RoomInfoEar {
        override fun hasEar(): Int = hasEar
        override fun erBack(): Int = erBack
        fun lt(): String = lt
        fun amount(): Double = amount
        fun duration(): Double = duration
    }

    /** Guide-vocal use during a song: guide_has, guide_use and guide_err of the post. */
    class Counters(val count: Int, val total: Int, val rank: Int)

    /** The end of a sung song with its score, vocal counts, speech metrics and guide counters. */
    open class RoomInfoSing(
        type: String, songId: String, songTime: Double, songType: Int, val iid: Long,
        private val hasEar: Int, private val erBack: Int,
        private val singTime: Double, private val score: Int,
        private val vocalCount: Int, private val noVocalCount: Int,
        private val metricSnapshot: SpeechTaskManager.MetricSnapshot?,
        private val counters: Counters?,
    ) : RoomInfoSong(type, songId, songTime, songType), RoomInfoEar {
        override fun hasEar(): Int = hasEar
        override fun erBack(): Int = erBack
        fun singTime(): Double = singTime
        fun score(): Int = score
        fun vocalCount(): Int = vocalCount
        fun noVocalCount(): Int = noVocalCount
        fun metricSnapshot(): SpeechTaskManager.MetricSnapshot? = metricSnapshot
        fun counters(): Counters? = counters
    }

    /** A sung song ended by another user, opUid, when one is known. */
    class RoomInfoSongE(
        type: String, songId: String, songTime: Double, songType: Int, iid: Long,
        hasEar: Int, erBack: Int, singTime: Double, score: Int, vocalCount: Int, noVocalCount: Int,
        metricSnapshot: SpeechTaskManager.MetricSnapshot?, counters: Counters?,
        private val opUid: String?,
    ) : RoomInfoSing(
        type, songId, songTime, songType, iid, hasEar, erBack, singTime, score, vocalCount, noVocalCount,
        metricSnapshot, counters
    ) {
        fun opUid(): String? = opUid
    }
}
