/*
 * Decodes a File into an SVGA entity by giving its length and an okio source of its bytes to
 * decodeInternal.
 */
package lorlafen

import okio.source
import java.io.File
import com.opensource.svgaplayer.SVGAVideoEntity
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource

internal class FileDecoder : ResourceDecoder<File, SVGAVideoEntity> {

    /**
     * Every file is accepted without looking at its content.
     */
    override fun handles(source: File, options: Options): Boolean = true

    override fun decode(
        source: File,
        width: Int,
        height: Int,
        options: Options,
    ): Resource<SVGAVideoEntity> {
        // The Long from File.length() is narrowed with toInt before use.
        val length = source.getFileLength()
        return source.source().decodeInternal(length, options)
    }
}
