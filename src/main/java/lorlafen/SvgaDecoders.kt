package lorlafen

import qi.l_2
import va.j_2
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Each call returns a new decoder instance, and none are cached.
 */
object SvgaDecoders {

    fun streamDecoder(): j_2<InputStream, l_2> =
        StreamDecoder()

    fun byteBufferDecoder(): j_2<ByteBuffer, l_2> =
        ByteBufferEntityDecoder()

    fun fileDecoder(): j_2<File, l_2> =
        FileDecoder()
}
