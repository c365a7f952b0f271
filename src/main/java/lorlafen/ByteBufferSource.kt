package lorlafen

import en.b0_2
import en.c0_2
import en.c_2
import java.nio.ByteBuffer

/**
 * [b0_2] that reads a [ByteBuffer] up to the limit it had when wrapped.
 */
internal class ByteBufferSource(private val buffer: ByteBuffer) : b0_2 {
    /**
     * Captured once, so reads stop at the original limit even though r0 lowers the buffer's limit.
     */
    private val limit: Int = buffer.limit()
    private var closed = false

    override fun r0(sink: c_2, byteCount: Long): Long {
        require(byteCount >= 0) { "byteCount < 0: $byteCount" }
        check(!closed) { "closed" }
        val position = buffer.position()
        if (limit <= position) return -1L
        val toRead = minOf(byteCount.toInt(), limit - position)
        // With position 10, original limit 110 and byteCount 8, the limit becomes 18.
        buffer.limit(position + toRead)
        return sink.write(buffer).toLong()
    }

    override fun l(): c0_2 = c0_2.e

    override fun close() {
        closed = true
    }
}
