package app.gift.num

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.util.AppUtils
import com.app.hero.ui.R

/**
 * Draws a prize as the floating label GiftNumView shows beside the gift row: its name in bold
 * gold text with a dark shadow. Null for a prize without a name.
 */
class GiftBitmapLoader {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFF5EBCC")
        isFakeBoldText = true
        setShadowLayer(2f, 1f, 1f, Color.parseColor("#99000000"))
    }

    fun load(prize: PrizeItem): Bitmap? {
        if (prize.name.isEmpty()) return null
        paint.textSize = AppUtils.getDimenPixels(R.dimen.dimens_size_15).toFloat()
        val metrics = paint.fontMetrics
        val width = paint.measureText(prize.name).toInt() + 4
        val height = (metrics.descent - metrics.ascent).toInt() + 4
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawText(prize.name, 2f, 2f - metrics.ascent, paint)
        return bitmap
    }
}
