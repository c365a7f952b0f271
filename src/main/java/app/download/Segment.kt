package app.download

import en.d_2
import en.e_2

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
    fun write(sink: d_2): Segment {
        sink.l1(index)
        sink.l1(start)
        sink.l1(end)
        sink.l1(current)
        return this
    }

    companion object {
        fun read(source: e_2): Segment =
            Segment(source.readLong(), source.readLong(), source.readLong(), source.readLong())
    }
}
