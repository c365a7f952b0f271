package lorlafen

import en.o_2
import java.io.InputStream
import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import va.j_2
import xa.v_2

internal class StreamDecoder : j_2<InputStream, SVGAVideoEntity> {

    /**
     * Accepts every stream, whatever the options.
     */
    override fun a(source: InputStream, options: h_2): Boolean = true

    override fun b(
        source: InputStream,
        width: Int,
        height: Int,
        options: h_2,
    ): v_2<SVGAVideoEntity> {
        // Read before wrapping, so this counts bytes ready at that moment, not the stream's total.
        val length = source.availableBytes()
        return o_2.k(source).decodeInternal(length, options)
    }
}
