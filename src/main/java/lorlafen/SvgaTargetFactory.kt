package lorlafen

import android.graphics.drawable.Drawable
import android.widget.ImageView
import ca.q_2
import com.bumptech.glide.request.target.ImageViewTargetFactory
import com.bumptech.glide.request.target.ViewTarget
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGADrawable

/**
 * Drawables for an [SVGAImageView] go to a target that plays [SVGADrawable]; other pairs use the default.
 */
class SvgaTargetFactory : ImageViewTargetFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <Z> buildTarget(view: ImageView, clazz: Class<Z>): ViewTarget<ImageView, Z> {
        return when {
            // Only an SVGAImageView asked for a Drawable gets this target; every other pair goes
            // to the parent factory.
            view is SVGAImageView && Drawable::class.java.isAssignableFrom(clazz) ->
                SvgaImageViewTarget(view) as ViewTarget<ImageView, Z>

            else -> super.buildTarget(view, clazz)
        }
    }

    private class SvgaImageViewTarget(
        private val imageView: SVGAImageView,
    ) : q_2(imageView) {

        override fun p(resource: Drawable?) {
            when (resource) {
                is SVGADrawable -> {
                    // An SVGADrawable is passed to the view as resource.d() and resource.c() instead of via
                    // setImageDrawable.
                    imageView.r(resource.d(), resource.c())
                    imageView.t()
                }

                // A null resource leaves the view as it was.
                null -> Unit
                else -> {
                    // Other drawables are set normally, and t() is still called.
                    imageView.setImageDrawable(resource)
                    imageView.t()
                }
            }
        }
    }
}
