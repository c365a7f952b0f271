package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import va.j_2
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * Each call returns a new decoder instance, and none are cached.
 */
object SvgaDecoders {

    fun streamDecoder(): j_2<InputStream, SVGAVideoEntity> =
        StreamDecoder()

    fun byteBufferDecoder(): j_2<ByteBuffer, SVGAVideoEntity> =
        ByteBufferEntityDecoder()

    fun fileDecoder(): j_2<File, SVGAVideoEntity> =
        FileDecoder()
}
