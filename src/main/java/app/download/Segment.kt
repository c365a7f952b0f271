package app.download

import okio.BufferedSink
import okio.BufferedSource

/**
 * One byte range of a file downloaded in parts, as the tmp file's table keeps it: bytes
 * [start]..[end] inclusive, written up to [current].
 */
class Segment(
    val index: Long,
    val start: Long,
    val end: Long,
    var current: Long
) {
    val isComplete: Boolean get() = current > end

    /** Bytes of this range written so far. */
    fun byteCount(): Long = current - start

    /** Writes the four fields in the order [read] takes them. */
    fun write(sink: BufferedSink): Segment {
        sink.writeLong(index)
        sink.writeLong(start)
        sink.writeLong(end)
        sink.writeLong(current)
        return this
    }

    companion object {
        fun read(source: BufferedSource): Segment =
            Segment(source.readLong(), source.readLong(), source.readLong(), source.readLong())
    }
}
