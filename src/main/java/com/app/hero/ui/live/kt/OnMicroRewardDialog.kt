/*
 * Shows a reward-result popup for one TaskItem and reports its closing through
 * RewardDismissListener. The class extends SafeDialog but does not use itself as the window.
 * Instead, show() inflates the layout, builds a separate SafeDialog and keeps it in dialog, and
 * dismiss(), isShowing() and onClick() all act on that stored instance. However the popup closes,
 * the stored dialog's dismiss listener hands the same task back to the listener.
 */
package com.app.hero.ui.live.kt

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog.SafeDialog
import util.Logger.kLog
import app.util.getNullValue
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView

class OnMicroRewardDialog(
    private val context: Context,
    private val listener: RewardDismissListener?,
    private val rewardTask: TaskItem
): SafeDialog(context), View.OnClickListener{

    /**
     * The safe calls on this field cover the time before show() has built the window.
     */
    private var dialog: SafeDialog? = getNullValue()

    private fun buildDialog(){
        val rootView = LayoutInflater.from(context).inflate(R.layout.on_micro_reward_result_layout,null)
        kLog("KTVOnMicroRewardDialog    onCreate")
        val title = rewardTask.taskTitle
        var describe = rewardTask.taskSubtitle
        describe = describe.replace("可得","喜获")
        //listRootView
        val listRootView = rootView.findViewById<LinearLayout>(R.id.on_micro_reward_liner_layout)
        //confirmButton
        val confirmButton = listRootView.findViewById<RoundedTextView>(R.id.on_micro_reward_result_conform_button)
        // The confirm button is looked up inside listRootView, so it must sit within that layout
        // rather than elsewhere in rootView.
        confirmButton.setOnClickListener(this)
        //describeLabel
        val describeLabel = listRootView.findViewById<TextView>(R.id.show_on_micro_result_text)
        // With subtitle X可得Y, every 可得 has already been swapped, so the label reads
        // title任务完成，X喜获Y.
        val showText = title + "任务完成，" + describe
        describeLabel.text  = showText
        // Close button handling
        val closeButton = rootView.findViewById<ImageView>(R.id.on_micro_reward_result_close_button)
        closeButton.setOnClickListener(this)
        //Show
        dialog = SafeDialog(context, R.style.AlertDialogIOSStyle).apply {
            setContentView(rootView)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            // Cancelling by back or by an outside tap also ends in dismissal, so the listener
            // fires whichever way the popup closes.
            setOnDismissListener(::dispatchDismiss)
        }
    }

    override fun show() {
        buildDialog()
        // Each call builds a fresh window from the current task before showing it.
        dialog?.show()
    }

    private fun dispatchDismiss(di: DialogInterface){
        listener?.onRewardDismissed(rewardTask)
    }

    override fun dismiss(){
        dialog?.dismiss()
    }

    override fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

    override fun onClick(v: View) {
        // Confirm and close share this handler, so both just dismiss and let the dismiss listener
        // report the task.
        dialog?.dismiss()
    }


}
