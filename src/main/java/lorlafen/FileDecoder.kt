package lorlafen

import en.o_2
import java.io.File
import com.opensource.svgaplayer.SVGAVideoEntity
import va.h_2
import va.j_2
import xa.v_2

internal class FileDecoder : j_2<File, SVGAVideoEntity> {

    /**
     * Accepts every file, whatever the options.
     */
    override fun a(source: File, options: h_2): Boolean = true

    override fun b(
        source: File,
        width: Int,
        height: Int,
        options: h_2,
    ): v_2<SVGAVideoEntity> {
        // Length is read from the file system before the file is opened for decoding.
        val length = source.getFileLength()
        return o_2.j(source).decodeInternal(length, options)
    }
}
