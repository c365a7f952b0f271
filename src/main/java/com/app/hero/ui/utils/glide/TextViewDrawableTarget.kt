/*
 * A Glide target that shows an image as one compound drawable of a TextView, on the side chosen by
 * Appear. Every callback (loading placeholder, ready resource, failure and clear) goes through
 * applyDrawable. applyDrawable sizes the drawable and sets all four compound drawables, leaving
 * the other three sides null.
 */
package com.app.hero.ui.utils.glide

import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

internal class TextViewDrawableTarget(
    view: TextView,
    private val appearance: Appear,
    private val width: Int = 0,
    private val height: Int = width,
) : CustomViewTarget<TextView, Drawable>(view) {
    private fun applyDrawable(drawable: Drawable?) {
        val drawables = arrayOfNulls<Drawable>(4)

        drawables[appearance.value] = drawable?.apply {
            // Fall back to the view's size, square when neither dimension is set
            var boundsWidth = view.width
            var boundsHeight = view.height
            // For Left and Right, an explicit height wins; with no sizes set, the drawable is a
            // square of the view's height, and an explicit width then overrides. For example, on a
            // 300x60 view, no sizes give 60x60, and width 24 (height defaults to 24) gives 24x24.
            when (appearance) {
                Appear.Left, Appear.Right -> {
                    if (this@TextViewDrawableTarget.height > 0) {
                        boundsHeight = this@TextViewDrawableTarget.height
                    } else if (this@TextViewDrawableTarget.width <= 0) {
                        boundsWidth = boundsHeight
                    }
                    if (this@TextViewDrawableTarget.width > 0) {
                        boundsWidth = this@TextViewDrawableTarget.width
                    }
                }

                // Top and Bottom mirror this with width as the main dimension, so with no sizes
                // set a 300x60 view gives 300x300.
                Appear.Top, Appear.Bottom -> {
                    if (this@TextViewDrawableTarget.width > 0) {
                        boundsWidth = this@TextViewDrawableTarget.width
                    } else if (this@TextViewDrawableTarget.height <= 0) {
                        boundsHeight = boundsWidth
                    }
                    if (this@TextViewDrawableTarget.height > 0) {
                        boundsHeight = this@TextViewDrawableTarget.height
                    }
                }
            }

            setBounds(0, 0, boundsWidth, boundsHeight)
        }

        view.setCompoundDrawables(
            drawables[Appear.Left.value],
            drawables[Appear.Top.value],
            drawables[Appear.Right.value],
            drawables[Appear.Bottom.value],
        )
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        applyDrawable(errorDrawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        applyDrawable(placeholder)
    }

    override fun onResourceLoading(placeholder: Drawable?) {
        applyDrawable(placeholder)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        applyDrawable(resource)
    }

    @JvmInline
    value class Appear(val value: Int) {
        companion object {
            val Left = Appear(0)
            val Top = Appear(1)
            val Right = Appear(2)
            val Bottom = Appear(3)
        }
    }
}
