package util

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.banner.ImageConfig
import android.graphics.drawable.Drawable
import android.view.View
import com.app.hero.ui.page.live.RoomDecorateBg
import com.app.hero.ui.page.web.WebMessage
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/** Shows a singer's figure (fashion show) in a dialog's figure layout. */
object AvatarBinder {
    /**
     * Replaces what [container] shows with the figure: its dynamic background first (when it has
     * one), then the figure image over it, cropped to fill for a cover show (showType 2) and
     * fitted otherwise.
     */
    @JvmStatic
    fun showFigure(config: ImageConfig, context: Activity, container: FrameLayout) {
        if (context.isFinishing || context.isDestroyed) return
        container.removeAllViews()
        if (config.dynamicImgUrl.isNotEmpty()) {
            val background = ImageView(context)
            background.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(background, matchParent())
            Glide.with(context).load(config.dynamicImgUrl).into(background)
        }
        val figure = ImageView(context)
        figure.scaleType =
            if (config.showType == 2) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        container.addView(figure, matchParent())
        Glide.with(context).load(config.imageUrl).into(figure)
    }

    /** Loads the room's background image [roomBg] with [glideManager] as [view]'s background. */
    @JvmStatic
    fun bindRoomBackground(roomBg: RoomDecorateBg, glideManager: RequestManager, view: View) {
        if (roomBg.url.isEmpty()) return
        glideManager.load(roomBg.url).into(object : CustomViewTarget<View, Drawable>(view) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                view.background = resource
            }

            override fun onLoadFailed(errorDrawable: Drawable?) = Unit

            override fun onResourceCleared(placeholder: Drawable?) {
                view.background = placeholder
            }
        })
    }

    /** Opens the page the room asks for in the browse screen; a message without a url opens nothing. */
    @JvmStatic
    fun openWeb(activity: Activity, message: WebMessage) {
        val url = message.url ?: return
        WebViewOfBrowseActivity.openWebView(activity, url, 0)
    }

    private fun matchParent() =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
