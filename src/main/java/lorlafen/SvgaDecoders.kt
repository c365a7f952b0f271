/*
 * Exposes the three internal decoders to the Glide module. Each call builds a new decoder
 * instance.
 */
package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.ResourceDecoder
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer

object SvgaDecoders {

    fun streamDecoder(): ResourceDecoder<InputStream, SVGAVideoEntity> =
        StreamDecoder()

    fun byteBufferDecoder(): ResourceDecoder<ByteBuffer, SVGAVideoEntity> =
        ByteBufferEntityDecoder()

    fun fileDecoder(): ResourceDecoder<File, SVGAVideoEntity> =
        FileDecoder()
}
