package app.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry

/**
 * Glide's AppGlideModule under the short names its callers use: a registers components, b applies
 * options to the builder, c says whether manifest modules are parsed.
 */
abstract class a_2 : com.bumptech.glide.module.AppGlideModule() {
    open fun a(context: Context, glide: Glide, registry: Registry) {
    }

    open fun b(context: Context, builder: GlideBuilder) {
    }

    open fun c(): Boolean = true

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) = a(context, glide, registry)

    override fun applyOptions(context: Context, builder: GlideBuilder) = b(context, builder)

    override fun isManifestParsingEnabled(): Boolean = c()
}
