package lorlafen

import en.o_2
import java.io.InputStream
import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource

internal class StreamDecoder : ResourceDecoder<InputStream, SVGAVideoEntity> {

    /**
     * Accepts every stream, whatever the options.
     */
    override fun handles(source: InputStream, options: h_2): Boolean = true

    override fun decode(
        source: InputStream,
        width: Int,
        height: Int,
        options: h_2,
    ): Resource<SVGAVideoEntity> {
        // Read before wrapping, so this counts bytes ready at that moment, not the stream's total.
        val length = source.availableBytes()
        return o_2.k(source).decodeInternal(length, options)
    }
}
