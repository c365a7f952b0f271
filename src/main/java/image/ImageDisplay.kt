package image

import android.widget.ImageView

/** Shows an image from a URL in a view, through [ImageLoader2]. */
class ImageDisplay private constructor() {
    companion object {
        fun display(view: ImageView?, url: String?) = ImageLoader2.loadImage(view, url)

        fun load(view: ImageView?, url: String?) = ImageLoader2.loadImage(view, url)

        fun show(view: ImageView?, url: String?) = ImageLoader2.loadImage(view, url)
    }
}
