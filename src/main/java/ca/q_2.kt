package ca

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide's ImageViewTarget for drawables under the short name its callers use: p sets the resource,
 * which is the placeholder, the error drawable or the loaded drawable as the load goes.
 */
abstract class q_2(view: ImageView) : ViewTarget<ImageView, Drawable>(view) {
    abstract fun p(resource: Drawable?)

    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        p(placeholder)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        p(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        p(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        p(resource)
    }
}
