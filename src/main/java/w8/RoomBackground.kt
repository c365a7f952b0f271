package w8

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.app.hero.ui.page.live.RoomDecorateBg
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import image.DimOverlayTransformation

/**
 * Loads the room background into the view's background, darkened by its alpha (0 to 255) of
 * black. An empty url clears the background.
 */
fun RoomDecorateBg.bind(requestManager: RequestManager, view: View) {
    if (url.isEmpty()) {
        requestManager.clear(view)
        view.background = null
        return
    }
    requestManager.load(url)
        .transform(DimOverlayTransformation(Color.argb(alpha.coerceIn(0, 255), 0, 0, 0)))
        .into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.background = errorDrawable
            }

            override fun onResourceCleared(placeholder: Drawable?) {
                view.background = placeholder
            }
        })
}
