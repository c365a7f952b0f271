package en

import java.io.Closeable

/** Okio's Source under the short names its callers use: r0 reads into a buffer, l is the timeout. */
interface b0_2 : Closeable {
    /** read */
    fun r0(sink: c_2, byteCount: Long): Long

    /** timeout */
    fun l(): c0_2
}

/** An okio Source as a [b0_2]. */
class SourceHandle(val source: okio.Source) : b0_2 {
    override fun r0(sink: c_2, byteCount: Long): Long = source.read(sink.buffer, byteCount)

    override fun l(): c0_2 = c0_2(source.timeout())

    override fun close() = source.close()
}

/** An okio Sink, to be buffered by [c]. */
class SinkHandle(val sink: okio.Sink) : Closeable {
    override fun close() = sink.close()
}

internal fun b0_2.asOkioSource(): okio.Source =
    if (this is SourceHandle) source else object : okio.Source {
        override fun read(sink: okio.Buffer, byteCount: Long): Long = r0(c_2(sink), byteCount)

        override fun timeout(): okio.Timeout = l().timeout

        override fun close() = this@asOkioSource.close()
    }
