package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import java.nio.ByteBuffer

internal class ByteBufferEntityDecoder : ResourceDecoder<ByteBuffer, SVGAVideoEntity> {

    /**
     * handles always returns false for any buffer and options.
     */
    override fun handles(source: ByteBuffer, options: h_2): Boolean = false

    override fun decode(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: h_2,
    ): Resource<SVGAVideoEntity> {
        // Length is the bytes remaining from the current position, taken before wrapping.
        val length = source.remainingBytes()
        return source.toSource().decodeInternal(length, options)
    }
}
