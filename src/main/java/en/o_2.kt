package en

import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** Okio's factory functions under the short names its callers use. */
object o_2 {
    /** buffer(source) */
    fun d(source: b0_2): e_2 = e_2(source.asOkioSource().buffer())

    /** buffer(sink) */
    fun c(sink: SinkHandle): d_2 = d_2(sink.sink.buffer())

    /** source(inputStream) */
    fun k(input: InputStream): b0_2 = SourceHandle(input.source())

    /** source(file) */
    fun j(file: File): b0_2 = SourceHandle(file.source())

    /** sink(outputStream) */
    fun g(output: OutputStream): SinkHandle = SinkHandle(output.sink())
}

/** File.sink */
fun File.i(): SinkHandle = SinkHandle(sink())

/** File.source */
fun File.j(): b0_2 = o_2.j(this)

/** Source.buffer */
fun b0_2.d(): e_2 = o_2.d(this)

/** Sink.buffer */
fun SinkHandle.c(): d_2 = o_2.c(this)
