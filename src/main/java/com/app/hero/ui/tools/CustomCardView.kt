/*
 * Draws a card background as a two-layer LayerDrawable, with a gradient fill under a stroke-only
 * shape, and builds both in init from styled attributes. The public setters change those two
 * GradientDrawables in place, so they alter the background already shown. cornerType is read once
 * from attributes and decides whether setCornerRadius rounds every corner equally or only a chosen
 * set.
 */
package com.app.hero.ui.tools

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.app.hero.ui.R.styleable as StyleableIds
import util.Logger

class CustomCardView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    private var fillDrawable: GradientDrawable? = null
    private var strokeDrawable: GradientDrawable? = null
    /**
     * -1 means uniform rounding; 1, 2, 11, 12, 21 and 22 pick corner sets in setCornerRadius, and
     * any other value gives square corners.
     */
    private var cornerType = -1

    init {
        applyAttributes(attrs)
    }

    private fun applyAttributes(attrs: AttributeSet?) {
        // Captures a plain color background from XML before setBackground replaces it; any
        // non-color background yields 0, a transparent fill.
        val defaultBackground = (background as? ColorDrawable)?.color ?: 0
        val baseDrawable = GradientDrawable()
        this.strokeDrawable = baseDrawable
        val fillDrawable = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(0, 0))
        this.fillDrawable = fillDrawable

        // The fill is listed first, so the stroke layer paints over its edge.
        val layer = LayerDrawable(arrayOf(fillDrawable, baseDrawable))
        setBackground(layer)

        val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CustomCardView)

        val strokeColor = typedArray.getColor(0, 0)
        val strokeWidth = typedArray.getDimension(1, 0f)
        val cornerRadius = typedArray.getDimension(2, 0f)
        cornerType = typedArray.getInt(3, -1)

        setGradientColors(intArrayOf(defaultBackground, defaultBackground))
        Logger.log("CustomCardView", "cardCornerRadius   $cornerRadius")
        setCornerRadius(cornerRadius)
        setStroke(strokeWidth.toInt(), strokeColor)
        typedArray.recycle()
    }

    fun setCornerRadius(radius: Float) {
        if (cornerType == -1) {
            fillDrawable?.cornerRadius = radius
            strokeDrawable?.cornerRadius = radius
        } else {
            // Radii come in (x, y) pairs ordered top-left, top-right, bottom-right, bottom-left,
            // so 1 rounds the top edge, 2 the bottom edge, 11 and 12 a single top corner, and 21
            // and 22 a single bottom corner.
            val radii = when (cornerType) {
                1 -> floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
                2 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
                11 -> floatArrayOf(radius, radius, 0f, 0f, 0f, 0f, 0f, 0f)
                12 -> floatArrayOf(0f, 0f, radius, radius, 0f, 0f, 0f, 0f)
                21 -> floatArrayOf(0f, 0f, 0f, 0f, radius, radius, 0f, 0f)
                22 -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, radius, radius)
                else -> floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            }
            fillDrawable?.cornerRadii = radii
            strokeDrawable?.cornerRadii = radii
        }
    }

    fun setStroke(width: Int, color: Int) {
        strokeDrawable?.setStroke(width, color)
    }

    fun setGradientColors(colors: IntArray) {
        fillDrawable?.colors = colors
    }

    fun setGradientOrientation(orientation: GradientDrawable.Orientation) {
        fillDrawable?.orientation = orientation
    }
}
