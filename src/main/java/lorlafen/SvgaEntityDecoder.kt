package lorlafen

import com.opensource.svgaplayer.SVGAParser
import com.bumptech.glide.load.Options
import okio.BufferedSource
import java.io.IOException

/**
 * Decodes a whole SVGA movie from a source, on the calling thread, for the Glide decoders.
 */
internal object SvgaEntityDecoder : SVGAParser() {

    /** The source is read to its end and closed; [length] is the size the resource reports. */
    @Throws(IOException::class)
    fun decode(source: BufferedSource, length: Int, options: Options): EntityResource {
        val entity = source.use { SVGAParser.decode(it.readByteArray()) }
            ?: throw IOException("not an SVGA movie")
        return EntityResource(entity, length)
    }
}
