/*
 * Decodes a ByteBuffer into an SVGA entity. It wraps the buffer as an okio Source and passes it,
 * with the buffer's remaining byte count, to decodeInternal.
 */
package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import java.nio.ByteBuffer

internal class ByteBufferEntityDecoder : ResourceDecoder<ByteBuffer, SVGAVideoEntity> {

    /**
     * handles always returns false for any buffer and options.
     */
    override fun handles(source: ByteBuffer, options: Options): Boolean = false

    override fun decode(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<SVGAVideoEntity> {
        // remaining() is taken before any read, because reading moves the position and would
        // shrink this count.
        val length = source.remainingBytes()
        return source.toSource().decodeInternal(length, options)
    }
}
