package lorlafen

import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import va.j_2
import xa.v_2
import java.nio.ByteBuffer

internal class ByteBufferEntityDecoder : j_2<ByteBuffer, SVGAVideoEntity> {

    /**
     * a always returns false for any buffer and options.
     */
    override fun a(source: ByteBuffer, options: h_2): Boolean = false

    override fun b(
        source: ByteBuffer,
        width: Int,
        height: Int,
        options: h_2,
    ): v_2<SVGAVideoEntity> {
        // Length is the bytes remaining from the current position, taken before wrapping.
        val length = source.remainingBytes()
        return source.toSource().decodeInternal(length, options)
    }
}
