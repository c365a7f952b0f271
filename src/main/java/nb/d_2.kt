package nb

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide's CustomViewTarget under the short names its callers use: b is the view, d takes the error
 * drawable, m the placeholder on clear, n the placeholder on start, c the loaded resource.
 */
abstract class d_2<T : View, Z : Any>(view: T) : CustomViewTarget<T, Z>(view) {
    val b: T get() = view

    abstract fun d(errorDrawable: Drawable?)

    abstract fun m(placeholder: Drawable?)

    open fun n(placeholder: Drawable?) {
    }

    abstract fun c(resource: Z, transition: Transition<in Z>?)

    override fun onLoadFailed(errorDrawable: Drawable?) = d(errorDrawable)

    override fun onResourceCleared(placeholder: Drawable?) = m(placeholder)

    override fun onResourceLoading(placeholder: Drawable?) = n(placeholder)

    override fun onResourceReady(resource: Z, transition: Transition<in Z>?) = c(resource, transition)
}
