package kb

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.AppGlideModule

/** Glide's AppGlideModule under the short name its callers use: a registers components. */
abstract class c_2 : AppGlideModule() {
    open fun a(context: Context, glide: Glide, registry: Registry) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) = a(context, glide, registry)
}
