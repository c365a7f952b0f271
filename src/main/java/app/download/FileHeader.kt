package app.download

import en.d_2
import en.e_2
import en.f_2

data class FileHeader(
    var totalSize: Long = 0L,
    var totalSegments: Long = 0L
) {
    fun readFrom(source: e_2) {
        // The file is rejected unless its first magic-length bytes match the marker exactly.
        if (source.K(magic.u().size.toLong()).i() != "0ffa6b5c4d3e2f1ff0") {
            throw IllegalStateException("file not a tmp file")
        }
        totalSize = source.readLong()
        totalSegments = source.readLong()
    }

    /**
     * The fields are written in the order readFrom expects: marker, size, segment count.
     */
    fun writeTo(sink: d_2, size: Long, segments: Long) {
        sink.R0(magic)
        sink.l1(size)
        sink.l1(segments)
        totalSegments = segments
        totalSize = size
    }

    fun matches(size: Long, segments: Long): Boolean {
        return totalSize == size && totalSegments == segments
    }

    companion object {
        private val magic = with(f_2) { "0ffa6b5c4d3e2f1ff0".b() }
        /**
         * The marker bytes plus two 8-byte longs.
         */
        val headerSize: Long = magic.u().size + 16L
    }
}
