package en

import okio.Buffer
import java.io.Closeable
import java.nio.ByteBuffer

/** Okio's Buffer under the short names its callers use. */
class c_2(val buffer: Buffer = Buffer()) : Closeable {
    fun write(bytes: ByteArray): c_2 {
        buffer.write(bytes)
        return this
    }

    fun write(source: ByteBuffer): Int = buffer.write(source)

    /** size */
    fun b0(): Long = buffer.size

    /** readByteString */
    fun K(byteCount: Long): f_2 = f_2(buffer.readByteString(byteCount))

    /** clear */
    fun e() = buffer.clear()

    override fun close() = buffer.close()
}
