package nb

import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTargetFactory
import com.bumptech.glide.request.target.ViewTarget

/** Glide's ImageViewTargetFactory under the short name its callers use: a builds the target. */
open class g_2 : ImageViewTargetFactory() {
    open fun <Z> a(view: ImageView, clazz: Class<Z>): j_2<ImageView, Z> = super.buildTarget(view, clazz)

    override fun <Z> buildTarget(view: ImageView, clazz: Class<Z>): ViewTarget<ImageView, Z> = a(view, clazz)
}
