package widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.RequestManager

/** A row of round avatars, one per url given, reusing the image views it already holds. */
class AvatarListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    fun setAvatars(urls: List<String?>, glide: RequestManager) {
        val size = resources.displayMetrics.density.times(AVATAR_DP).toInt()
        while (childCount < urls.size) {
            addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }, LayoutParams(size, size))
        }
        while (childCount > urls.size) {
            removeViewAt(childCount - 1)
        }
        urls.forEachIndexed { index, url ->
            glide.load(url).circleCrop().into(getChildAt(index) as ImageView)
        }
    }

    private companion object {
        const val AVATAR_DP = 28f
    }
}
