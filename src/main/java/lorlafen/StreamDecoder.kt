package lorlafen

import en.o_2
import java.io.InputStream
import qi.l_2
import va.h_2
import va.j_2
import xa.v_2

internal class StreamDecoder : j_2<InputStream, l_2> {

    /**
     * Accepts every stream, whatever the options.
     */
    override fun a(source: InputStream, options: h_2): Boolean = true

    override fun b(
        source: InputStream,
        width: Int,
        height: Int,
        options: h_2,
    ): v_2<l_2> {
        // Read before wrapping, so this counts bytes ready at that moment, not the stream's total.
        val length = source.availableBytes()
        return o_2.k(source).decodeInternal(length, options)
    }
}
