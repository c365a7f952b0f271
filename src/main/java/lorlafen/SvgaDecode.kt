/*
 * Helpers shared by the three decoders. Small wrappers give each input type a length and, for
 * ByteBuffer, an okio Source. decodeInternal then buffers the source, passes it through
 * decryptBufferedSource and hands the result to SvgaEntityDecoder with the length and options.
 */
package lorlafen

import app.coroutine.decryptBufferedSource
import okio.Source
import okio.buffer
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import com.bumptech.glide.load.Options

internal fun File.getFileLength(): Int = fileLength(this)

internal fun InputStream.availableBytes(): Int = streamAvailable(this)

internal fun ByteBuffer.remainingBytes(): Int = bufferRemaining(this)

internal fun ByteBuffer.toSource(): Source = wrapSource(this)

internal fun Source.decodeInternal(
    length: Int,
    options: Options,
): EntityResource {
    val decodeSource = buffer()
    // The entity decoder reads the decrypted stream, while the length it gets is still the size of
    // the original input.
    val finalSource = decodeSource.decryptBufferedSource()
    return SvgaEntityDecoder.decode(finalSource, length, options)
}

private fun wrapSource(buffer: ByteBuffer): Source = ByteBufferSource(buffer)

private fun fileLength(file: File): Int = file.length().toInt()

private fun streamAvailable(stream: InputStream): Int = stream.available()

private fun bufferRemaining(buffer: ByteBuffer): Int = buffer.remaining()
