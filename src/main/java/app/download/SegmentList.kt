package app.download

import en.d_2
import en.e_2

class SegmentList {
    val segments = mutableListOf<Segment>()

    /**
     * Clearing first means a repeated load replaces the list instead of appending to it.
     */
    fun readSegments(source: e_2, count: Long) {
        segments.clear()
        for (i in 0 until count) {
            segments.add(Segment.read(source))
        }
    }

    fun writeSegments(sink: d_2, size: Long, count: Long, segmentSize: Long) {
        segments.clear()
        var offset = 0L
        for (i in 0 until count) {
            // The last segment absorbs any remainder. For example, size 10, segmentSize 4 and
            // count 3 give 0..3, 4..7 and 8..9.
            val end = if (i == count - 1) size - 1 else offset + segmentSize - 1
            val segment = Segment(i, offset, end, offset).write(sink)
            segments.add(segment)
            offset += segmentSize
        }
    }

    fun byteCount(): Long {
        var total = 0L
        segments.forEach { total += it.byteCount() }
        return total
    }
}
