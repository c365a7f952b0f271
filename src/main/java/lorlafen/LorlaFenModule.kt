/*
 * Sets up Glide for SVGA content when the app's Glide instance is built. First it uses reflection
 * to put an SvgaTargetFactory into Glide's internal state. Then it registers the transcoder from
 * SVGAVideoEntity to SVGADrawable, followed by decoders for InputStream, ByteBuffer and File. A
 * load that ends in SVGADrawable therefore decodes its source to an entity and then transcodes it.
 */
package lorlafen

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideContext
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import timber.log.Timber
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAVideoEntity

class LorlaFenModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Put a SvgaTargetFactory into the context of this Glide instance so SVGAImageView gets its own target.
        try {
            // Both fields are private, so setAccessible must be called before they are read or
            // written.
            val factoriesField = GlideContext::class.java.getDeclaredField("c")
            val targetFactoryField = Glide::class.java.getDeclaredField("d")
            targetFactoryField.setAccessible(true)
            factoriesField.setAccessible(true)
            // This reads Glide's declared field "d" and stores SvgaTargetFactory into
            // GlideContext's field "c" on that object. This only works if the object read is a
            // GlideContext.
            val targetFactory = targetFactoryField.get(glide)
            factoriesField.set(targetFactory, SvgaTargetFactory())
        } catch (e: Exception) {
            // Any reflection failure, such as a missing field or a wrong type, is logged here, and
            // registration still goes on.
            Timber.e(e, "registerComponents")
        }
        qi.c_2.c.k(context)
        // All three decoders are added under the same "Animation" name, and the transcoder turns
        // their SVGAVideoEntity into SVGADrawable.
        registry.register(SVGAVideoEntity::class.java, SVGADrawable::class.java, EntityDrawableTranscoder())
            .append(
                "Animation",
                InputStream::class.java,
                SVGAVideoEntity::class.java,
                SvgaDecoders.streamDecoder(),
            )
            .append(
                "Animation",
                ByteBuffer::class.java,
                SVGAVideoEntity::class.java,
                SvgaDecoders.byteBufferDecoder(),
            )
            .append(
                "Animation",
                File::class.java,
                SVGAVideoEntity::class.java,
                SvgaDecoders.fileDecoder(),
            )
    }
}
