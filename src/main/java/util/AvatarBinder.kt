package util

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.banner.ImageConfig
import com.bumptech.glide.Glide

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

    private fun matchParent() =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
}
