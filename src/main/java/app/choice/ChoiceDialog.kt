/*
 * Builds a modal choice dialog entirely in code: a rounded panel with a colored title bar, an
 * optional close button over the title's end, a bold content text that scrolls once it is tall,
 * and rows of option buttons. Callers set the listener, tag, options and close flag before the
 * dialog is first shown, because onCreate reads them only while it builds the views. Tapping an
 * option reports the tag and that option's label to the listener; tapping close reports onClose.
 * Either tap then dismisses the dialog, which is otherwise not cancelable.
 */
package app.choice

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.util.colorOf

/**
 * Title and content are fixed at construction; the options, tag, listener and close flag come
 * through the setters below.
 */
class ChoiceDialog(
    private val title: String,
    private val content: String,
    context: Context
) : Dialog(context, com.app.hero.ui.R.style.myDialogTheme) {

    /**
     * With no listener set, taps still dismiss the dialog but report nothing.
     */
    private var listener: ChoiceListener? = null
    /**
     * Passed back unchanged in onOptionSelected so one listener can tell which dialog answered;
     * defaults to 0.
     */
    private var tag: Int = 0
    private var showClose: Boolean = false

    /**
     * Each pair holds an option's label and its text color, kept in insertion order, which decides
     * each button's row and side.
     */
    private val options = arrayListOf<Pair<String,Int>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together these ignore the back key and outside touches, so only an option or the close
        // button ends the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val colorDrawable = GradientDrawable()
        colorDrawable.setColor(colorOf(241, 241, 241, 1f))
        colorDrawable.cornerRadius = 10f
        // On API 21 and later, clipping to the rounded background's outline also trims the square
        // corners of the title's own background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            layout.clipToOutline = true
        }
        layout.background = colorDrawable
        // Bottom padding leaves a gap under the last button row.
        layout.setPadding(0, 0, 0, 20)

        // A RelativeLayout lets the close button sit on top of the title's right end.
        val relativeLayout = RelativeLayout(context)
        relativeLayout.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layout.addView(relativeLayout)

        val titleText = TextView(context)
        titleText.text = title
        titleText.setBackgroundColor(colorOf(249, 102, 129, 1f))
        titleText.setTextColor(Color.WHITE)
        titleText.gravity = Gravity.CENTER
        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleText.setPadding(30,30,30,30)
        // The bottom margin sets the gap between the title bar and the content.
        params.setMargins(0,0,0, 50)
        titleText.layoutParams = params
        relativeLayout.addView(titleText)

        if (showClose) {
            // Measuring with unspecified specs gives the title's height before layout, so the
            // close area can match it.
            titleText.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
            val titleHeight = titleText.measuredHeight

            val closeBtnLayout = RelativeLayout(context)
            // The tap area is 160 px wide and as tall as the title, pinned to the end edge; the
            // 40x40 icon is centered in it, so the touch target is larger than the icon.
            val btnLayoutParams = RelativeLayout.LayoutParams(160, titleHeight)
            btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            closeBtnLayout.layoutParams = btnLayoutParams
            closeBtnLayout.setOnClickListener(this::onCloseClicked)

            relativeLayout.addView(closeBtnLayout)

            val closeImage = ImageView(context)
            val imageLayoutParams = RelativeLayout.LayoutParams(40, 40)
            imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            closeImage.layoutParams = imageLayoutParams
            closeImage.setImageResource(com.app.hero.ui.R.drawable.gdt_ic_express_close)
            closeBtnLayout.addView(closeImage)

        }

        val contentView = TextView(context)
        contentView.text = content
        contentView.gravity = Gravity.CENTER
        contentView.setTextColor(Color.BLACK)
        contentView.setTextSize(15f)
        contentView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 内容正文需要加黑居中
        contentView.paint.strokeWidth = 0.5f  // 设置画笔宽度
        contentView.paint.style = Paint.Style.FILL_AND_STROKE   // 设置画笔模式为填充并描边
        // Unconstrained measuring decides whether the text needs a scroll container.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
        // Text taller than 240 px goes into a ScrollView fixed at 240 px. For example, content
        // measuring 400 px scrolls in a 240 px box, and content measuring 200 px is added
        // directly.
        if (contentView.measuredHeight > 240) {
            val scrollView = ScrollView(context)
            val scrollLayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 240)
            scrollLayoutParams.setMargins(30, 0, 30, 60)
            scrollView.layoutParams = scrollLayoutParams
            scrollView.isVerticalScrollBarEnabled = false
            scrollView.isHorizontalScrollBarEnabled = false
            // The wrapper gives the ScrollView its single child.
            val subLayout = LinearLayout(scrollView.context)
            subLayout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            subLayout.orientation = LinearLayout.VERTICAL
            subLayout.addView(contentView)
            scrollView.addView(subLayout)
            layout.addView(scrollView)  // 滚动区域
        } else {
            (contentView.layoutParams as? LinearLayout.LayoutParams)?.setMargins(30, 0, 30, 60)
            layout.addView(contentView)
        }

        // A vertical stack of horizontal rows, filled by the loop below.
        val buttonGroupLayout = LinearLayout(context)
        buttonGroupLayout.orientation = LinearLayout.VERTICAL
        buttonGroupLayout.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(buttonGroupLayout)

        // One option gets a row of its own, centered by spacers. Otherwise options pair up two per
        // row at equal weight 10 with a 0.5 spacer between them. Three options give row 1 as
        // option 0, spacer, option 1, and row 2 as option 2 alone filling the width, since the
        // last option gets no spacer.
        options.forEachIndexed { index, info ->
            val button = TextView(context)
            val btnParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            button.setPadding(20, 20, 20, 20)
            button.layoutParams = btnParams
            button.text = info.first
            button.gravity = Gravity.CENTER
            button.setTextColor(info.second)
            val buttonBgDrawable = GradientDrawable()
            buttonBgDrawable.setColor(Color.WHITE)
            buttonBgDrawable.cornerRadius = 10f
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                button.clipToOutline = true
            }
            button.background = buttonBgDrawable
            // The click hands over the whole pair, but only its label reaches the listener.
            button.setOnClickListener { this.onOptionClicked(info, it) }
            if (options.size == 1) {
                // 只有一个按钮时, 两边留白均分占满中间, 宽度为整体的 60%
                val lineLayout = LinearLayout(context)
                lineLayout.orientation = LinearLayout.HORIZONTAL
                val lineLayoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lineLayoutParams.setMargins(20, 0, 20, 10)
                lineLayout.layoutParams = lineLayoutParams

                val preView = View(context)
                // The zero-height spacers only take width, 2 weight each against the button's 6.
                lineLayout.addView(preView, LinearLayout.LayoutParams(0, 0, 2f))
                lineLayout.addView(button, LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 6f))
                val postView = View(context)
                lineLayout.addView(postView, LinearLayout.LayoutParams(0, 0, 2f))
                buttonGroupLayout.addView(lineLayout)
            } else {
                if (index % 2 == 0) {
                    val lineLayout = LinearLayout(context)
                    lineLayout.orientation = LinearLayout.HORIZONTAL
                    val lineLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    lineLayoutParams.setMargins(20, 0, 20, 10)
                    lineLayout.layoutParams = lineLayoutParams
                    lineLayout.addView(button, LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 10f))
                    val postView = View(context)
                    // 最后一个不须插入额外空白
                    if (index < options.size - 1) {
                        lineLayout.addView(postView, LinearLayout.LayoutParams(0, 0, 0.5f))
                    }
                    buttonGroupLayout.addView(lineLayout)
                } else {
                    // An odd index always follows an even one, so the last child is the row that
                    // the previous option started.
                    val lineLayout = buttonGroupLayout.getChildAt(buttonGroupLayout.childCount-1) as LinearLayout
                    lineLayout.addView(
                            button,
                            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10f)
                    )
                }
            }
        }

        setContentView(layout)

        // The window is 80% of the screen width, so a 1080 px screen gives an 864 px dialog. Its
        // height wraps the content.
        val width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun setListener(listener: ChoiceListener?) {
        this.listener = listener
    }


    /**
     * Must be called before the dialog is first shown; options added later are not drawn.
     */
    fun addOption(text: String, textColor: Int) {
        options.add(Pair(text, textColor))
    }

    fun setTag(tag: Int) {
        this.tag = tag
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    fun setShowClose(showClose: Boolean) {
        this.showClose = showClose
    }

    /**
     * The listener is told first, then the dialog closes.
     */
    private fun onOptionClicked(pair: Pair<String,Int>, v:View?) {
        listener?.onOptionSelected(tag, pair.first)
        dismiss()
    }

    /**
     * The close button reports onClose instead of an option, then dismisses the dialog.
     */
    private fun onCloseClicked(v:View?) {
        listener?.onClose()
        dismiss()
    }

}
