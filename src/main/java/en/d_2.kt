package en

import okio.BufferedSink
import java.io.Closeable

/** Okio's BufferedSink under the short names its callers use. */
class d_2(val sink: BufferedSink) : Closeable {
    /** write(byteString) */
    fun R0(byteString: f_2): d_2 {
        sink.write(byteString.byteString)
        return this
    }

    /** writeLong */
    fun l1(value: Long): d_2 {
        sink.writeLong(value)
        return this
    }

    /** writeInt */
    fun k0(value: Int): d_2 {
        sink.writeInt(value)
        return this
    }

    fun write(bytes: ByteArray): d_2 {
        sink.write(bytes)
        return this
    }

    /** buffer */
    fun k(): c_2 = c_2(sink.buffer)

    /** emitCompleteSegments */
    fun O(): d_2 {
        sink.emitCompleteSegments()
        return this
    }

    override fun close() = sink.close()
}
