/*
 * Glide bitmap transformation that copies the image into a pooled bitmap of its own size and
 * paints one ARGB color over it. Equals, hashCode and the disk cache key all include the color, so
 * each color is cached separately.
 */
package image

import android.graphics.Bitmap
import android.graphics.Canvas
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Glide transformation that paints [color] (usually translucent black) over the whole image. */
class DimOverlayTransformation(private val color: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        // The output keeps the source's size, not outWidth by outHeight; a null config falls back
        // to ARGB_8888.
        val result = pool.get(toTransform.width, toTransform.height, config)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // drawColor blends over the copy, so a translucent color darkens the picture rather than
        // replacing it.
        canvas.drawColor(color)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("image.DimOverlayTransformation:$color".toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is DimOverlayTransformation && other.color == color

    override fun hashCode(): Int = DimOverlayTransformation::class.java.name.hashCode() * 31 + color
}
