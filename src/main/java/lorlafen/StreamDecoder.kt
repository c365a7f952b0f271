/*
 * Decodes an InputStream into an SVGA entity by giving an okio source of the stream, and a length,
 * to decodeInternal.
 */
package lorlafen

import okio.source
import java.io.InputStream
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource

internal class StreamDecoder : ResourceDecoder<InputStream, SVGAVideoEntity> {

    override fun handles(source: InputStream, options: Options): Boolean = true

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<SVGAVideoEntity> {
        // available() only estimates how many bytes can be read without blocking, so this length
        // can be less than the whole stream, even 0.
        val length = source.availableBytes()
        return source.source().decodeInternal(length, options)
    }
}
