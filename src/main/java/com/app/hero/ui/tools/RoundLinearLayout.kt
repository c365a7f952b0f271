/*
 * Clips a LinearLayout and its children to a rounded rectangle. The per-corner radii come from two
 * comma-separated attribute strings, one holding on/off flags and one holding radii in dp.
 * onSizeChanged rebuilds the Path from the new size, and draw, onDraw and dispatchDraw each clip
 * the canvas to that Path around the superclass drawing.
 */
package com.app.hero.ui.tools

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout
import com.app.hero.ui.R.styleable as StyleableIds
import app.util.toInt

class RoundLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 使用 Path 来绘制裁剪区域
    private val clipPath = Path()

    // 以逗号分隔的数字列表
    private var cornerEnabled = "1,1,1,1"  // 默认值 "1,1,1,1" 表示四个角都启用，或者在XML中自定义
    private var cornerRadii = "0,0,0,0"   // 默认值 "0,0,0,0" 表示圆角半径为0，或者在XML中自定义

    init {
        // 从XML属性中读取自定义属性
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, StyleableIds.RoundLinearLayout)

        // 读取角启用状态(cornerEnabled)和角半径(cornerRadii)的值，根据是否有传入的属性值来决定是否需要设置默认值
        val cornerEnabledValue = typedArray.getString(1) ?: ""
        // A missing or empty attribute keeps the default, so by default every corner is enabled
        // but with radius 0.
        if(cornerEnabledValue.isNotEmpty()) {
            cornerEnabled = cornerEnabledValue  // 如果有值则使用传入的数据
        }

        val cornerRadiiValue = typedArray.getString(0) ?: ""
        if(cornerRadiiValue.isNotEmpty()) {
            cornerRadii = cornerRadiiValue  // 如果有值则使用传入的数据
        }

        typedArray.recycle()  // 回收资源

        // Width and height are still 0 at construction, so this path is empty until onSizeChanged
        // rebuilds it.
        updateClipPath()

        // 启用 onDraw 绘制
        setWillNotDraw(false)
    }

    // 根据配置更新圆角裁剪路径
    private fun updateClipPath() {
        clipPath.reset()  // 重置路径
        val width = width.toFloat()
        val height = height.toFloat()

        val enabledArray = cornerEnabled.split(",")
        val radiusArray = cornerRadii.split(",")

        val radii = FloatArray(8) { 0f } // 先初始化所有角为0（无圆角）

        // 最多4个角（每个角包含两个值）
        for (i in 0 until minOf(radiusArray.size, 4)) {
            // Index i follows the corner order top-left, top-right, bottom-right, bottom-left, and
            // any corner past the end of the radius list stays 0. Each dp radius is multiplied by
            // density to get pixels and is used for both x and y. For example, flags "1,0,1,1"
            // with radii "8,8,8,8" at density 2 give 16px on every corner except top-right.
            if (i < enabledArray.size && enabledArray[i].toInt() == 1) {
                // 每个角有两个半径值 (radius_x, radius_y)
                val radius = radiusArray[i].toInt() * context.resources.displayMetrics.density
                radii[i * 2] = radius
                radii[i * 2 + 1] = radius // 设置y半径
            } else {
                // 对于没有启用圆角的角，设置为0
                radii[i * 2] = 0f
                radii[i * 2 + 1] = 0f
            }
        }


        // 应用圆角路径
        clipPath.addRoundRect(
            RectF(0f, 0f, width, height),
            radii,
            Path.Direction.CW
        )
    }


    // 重写 dispatchDraw() 方法，确保在裁剪路径中绘制子视图
    override fun dispatchDraw(canvas: Canvas?) {
        if (cornerEnabled.split(",").isNotEmpty()) {  // 配置非空时裁剪
            // Saving and restoring the canvas keeps the clip from affecting siblings drawn later
            // on the same canvas.
            canvas?.save()
            canvas?.clipPath(clipPath)
            super.dispatchDraw(canvas)
            canvas?.restore()
        } else {
            super.dispatchDraw(canvas)  // 否则直接调用父类方法
        }
    }

    // 重写 draw() 方法，确保背景和前景都被裁剪
    override fun draw(canvas: Canvas?) {
        if (cornerEnabled.split(",").isNotEmpty()) {  // 配置非空时裁剪
            canvas?.save()
            canvas?.clipPath(clipPath)
            super.draw(canvas)
            canvas?.restore()
        } else {
            super.draw(canvas)  // 否则直接调用父类方法
        }
    }

    // 重写 onDraw() 方法，控制在指定的圆角内绘制
    override fun onDraw(canvas: Canvas) {
        if (cornerEnabled.split(",").isNotEmpty()) {  // 配置非空时裁剪
            canvas.save()
            canvas.clipPath(clipPath)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)  // 否则直接调用父类方法
        }
    }

    // 在 View 大小变化时更新裁剪路径
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The path depends on the view's width and height, so it must be rebuilt on every size
        // change.
        updateClipPath()
    }
}
