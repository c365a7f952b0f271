package lorlafen

import com.opensource.svgaplayer.SVGAParser
import en.e_2
import com.bumptech.glide.load.Options
import java.io.IOException

/**
 * Decodes a whole SVGA movie from a source, on the calling thread, for the Glide decoders.
 */
internal object SvgaEntityDecoder : SVGAParser() {

    /** The source is read to its end and closed; [length] is the size the resource reports. */
    @Throws(IOException::class)
    fun decode(source: e_2, length: Int, options: Options): EntityResource {
        val entity = source.use { SVGAParser.decode(it.h0()) }
            ?: throw IOException("not an SVGA movie")
        return EntityResource(entity, length)
    }
}
