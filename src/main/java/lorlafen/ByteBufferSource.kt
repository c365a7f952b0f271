package lorlafen

import okio.Buffer
import okio.Source
import okio.Timeout
import java.nio.ByteBuffer

/**
 * [Source] that reads a [ByteBuffer] up to the limit it had when wrapped.
 */
internal class ByteBufferSource(private val buffer: ByteBuffer) : Source {
    /**
     * Captured once, so reads stop at the original limit even though read lowers the buffer's limit.
     */
    private val limit: Int = buffer.limit()
    private var closed = false

    override fun read(sink: Buffer, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        val position = buffer.position()
        if (limit <= position) return -1L
        val toRead = minOf(byteCount.toInt(), limit - position)
        // With position 10, original limit 110 and byteCount 8, the limit becomes 18.
        buffer.limit(position + toRead)
        return sink.write(buffer).toLong()
    }

    override fun timeout(): Timeout = Timeout.NONE

    override fun close() {
        closed = true
    }
}
