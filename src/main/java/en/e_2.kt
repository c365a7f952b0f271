package en

import okio.BufferedSource
import java.io.Closeable
import java.io.InputStream

/** Okio's BufferedSource under the short names its callers use. */
class e_2(val source: BufferedSource) : Closeable {
    fun peek(): e_2 = e_2(source.peek())

    /** readByteArray */
    fun h0(): ByteArray = source.readByteArray()

    /** readByteArray(byteCount) */
    fun X0(byteCount: Long): ByteArray = source.readByteArray(byteCount)

    /** readByteArray(byteCount) */
    fun X0(byteCount: Int): ByteArray = source.readByteArray(byteCount.toLong())

    /** readByteString(byteCount) */
    fun K(byteCount: Long): f_2 = f_2(source.readByteString(byteCount))

    fun readLong(): Long = source.readLong()

    /** readInt */
    fun U0(): Int = source.readInt()

    /** skip */
    fun f(byteCount: Long) = source.skip(byteCount)

    /** inputStream */
    fun u1(): InputStream = source.inputStream()

    override fun close() = source.close()
}
