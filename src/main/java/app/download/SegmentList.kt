/*
 * Keeps the segment table that follows the file header, read or written in index order.
 */
package app.download

import okio.BufferedSink
import okio.BufferedSource

class SegmentList {
    val segments = mutableListOf<Segment>()

    fun readSegments(source: BufferedSource, count: Long) {
        segments.clear()
        for (i in 0 until count) {
            segments.add(Segment.read(source))
        }
    }

    fun writeSegments(sink: BufferedSink, size: Long, count: Long, segmentSize: Long) {
        segments.clear()
        var offset = 0L
        for (i in 0 until count) {
            // The last segment ends at size - 1; for size 10, count 3 and segmentSize 4 the ranges
            // are 0..3, 4..7 and 8..9.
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
