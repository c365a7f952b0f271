/*
 * Reads and writes a fixed-size file header: a marker byte sequence followed by the total size and
 * segment count as 8-byte longs.
 */
package app.download

import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString.Companion.decodeHex

data class FileHeader(
    var totalSize: Long = 0L,
    var totalSegments: Long = 0L
) {
    fun readFrom(source: BufferedSource) {
        // Rejects any file whose leading bytes differ from the marker, before the two longs are
        // read.
        if (source.readByteString(magic.toByteArray().size.toLong()).hex() != "0ffa6b5c4d3e2f1ff0") {
            throw IllegalStateException("file not a tmp file")
        }
        totalSize = source.readLong()
        totalSegments = source.readLong()
    }

    fun writeTo(sink: BufferedSink, size: Long, segments: Long) {
        sink.write(magic)
        sink.writeLong(size)
        sink.writeLong(segments)
        // Stores the written values so matches works without reloading the file.
        totalSegments = segments
        totalSize = size
    }

    fun matches(size: Long, segments: Long): Boolean {
        return totalSize == size && totalSegments == segments
    }

    companion object {
        private val magic = "0ffa6b5c4d3e2f1ff0".decodeHex()
        val headerSize: Long = magic.toByteArray().size + 16L
    }
}
