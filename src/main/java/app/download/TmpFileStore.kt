/*
 * Loads and saves a temporary download file made of a FileHeader followed by its SegmentList, and
 * exposes totals and unfinished segments from whatever was last loaded or saved.
 */
package app.download

import okio.buffer
import okio.sink
import okio.source
import java.io.File

class TmpFileStore(private val tmpFile: File) {
    private val header = FileHeader()
    private val segments = SegmentList()

    fun load() {
        tmpFile.source().buffer().use { source ->
            header.readFrom(source)
            // The header must be read first, since its segment count tells how many segments
            // follow.
            segments.readSegments(source, header.totalSegments)
        }
    }

    fun save(size: Long, count: Long, segmentSize: Long) {
        tmpFile.sink().buffer().use { sink ->
            header.writeTo(sink, size, count)
            segments.writeSegments(sink, size, count, segmentSize)
        }
    }

    fun matches(size: Long, count: Long): Boolean = header.matches(size, count)

    val segmentBytes: Long get() = segments.byteCount()

    val totalSize: Long get() = header.totalSize

    val incompleteSegments: List<Segment>
        get() = segments.segments.filterNot { it.isComplete }
}
