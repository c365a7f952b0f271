package com.app.hero.ui.guideInfo

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import tips.TipsViewListener
import com.app.hero.ui.R
import java.util.Timer

class TaskGuideTipsView @JvmOverloads constructor(context: Context,attrs: AttributeSet): RelativeLayout(context,attrs){

    /**
     * A cancelled java.util.Timer cannot schedule again, so once the listener is cleared or the
     * view is detached this timer stays unusable for the life of the view.
     */
    private val timer = Timer()
    private var tipsViewListener: TipsViewListener? = null

    private var tipsView: View? = null

    init {
        createTipsView(context)
    }

    fun setTipsViewListener(listener : TipsViewListener?){
        this.tipsViewListener = listener

        if(this.tipsViewListener == null){
            timer.cancel()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.cancel()
    }



    private fun createTipsView(context: Context){
        // Passing this as root attaches the layout here, and inflate then returns this view itself
        // rather than the inflated child.
        tipsView = RelativeLayout.inflate(context, R.layout.app_task_guide_tips_layout,this)
    }
}
