/*
 * Renders one reward-task state as a short vertical list. Every row inflates the same cell and
 * shows only the section for its position: the title, the nested task list, the optional weekly
 * make-up area, the optional reward card, and a closing alert. setTask stores the state and
 * rebinds the whole list. getItemCount works out the row count from which optional parts exist,
 * and onBindViewHolder picks each row's section by comparing its position with that count. When
 * the state carries a hint or footer, the list collapses to a single message row. Taps in the
 * nested task list come back through this class and go on to the listener given to setListener.
 */
package com.app.hero.ui.live.kt

import android.annotation.SuppressLint
import android.app.Activity
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConfirmDialog
import app.util.SpSizeSpan
import app.util.getNullValue
import app.util.setHidden
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView
import com.app.hero.ui.webview.WebViewController

@SuppressLint("NotifyDataSetChanged")
class MicroRewardAdapter(activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MicroRewardListener {
    /**
     * Click handlers read this field when they fire, not when they are bound, so they always see
     * the state most recently passed to setTask.
     */
    private var task: ComplementListState? = getNullValue()
    private val activity = activity
    private var listener: MicroRewardListener? = getNullValue()

    override fun onRewardClicked(rewardId: Int) {
        // Forwards reward taps from the nested task list; the tap is dropped when no listener is
        // set.
        listener?.onRewardClicked(rewardId)
    }

    override fun onTaskConfirmed() {
    }

    private inner class RewardViewHolder(cell: View) : RecyclerView.ViewHolder(cell)

    override fun getItemCount(): Int {
        if (task == getNullValue<ComplementListState>())
            return 1
        else {
            val task = task
            // A non-empty hint or footer switches the list to single-row message mode, and no
            // other section is shown.
            if (task == null || task.hint.isNotEmpty() || task.footer.isNotEmpty()) {
                return 1
            } else {
                // Example: with both detail and cardInfo present the count is 5, giving rows 0
                // title, 1 task list, 2 weekly area, 3 reward card (itemCount - 2) and 4 alert
                // (itemCount - 1). Without detail the count is 4 and the card moves to row 2.
                var num = 3 // 标题, 任务列表, 提示 初始3行
                if (task.detail != null) {
                    // 周补签区域
                    num += 1
                }
                if (task.cardInfo != null) {
                    // 奖励卡区域
                    num += 1
                }
                return num
            }
        }
    }

    override fun onBindViewHolder(cell: RecyclerView.ViewHolder, position: Int) {
        // All rows share one layout, so each binding must hide or show every section explicitly.
        // Otherwise a recycled cell would keep sections shown for another position.
        val cell = cell.itemView
        val taskCenterError = cell.findViewById<RoundedTextView>(R.id.task_center_error)
        val onMicroTitleLayout = cell.findViewById<LinearLayout>(R.id.on_micro_task_titles)
        val aboutFlyingDays = cell.findViewById<RoundedTextView>(R.id.on_micro_task_alert)
        val taskRecycler = cell.findViewById<RecyclerView>(R.id.on_micro_reward_frequency_task)
        val flyingBeansLayout = cell.findViewById<LinearLayout>(R.id.week_complement_area)
        /*奖励卡区域 */
        val rewardCardInset = cell.findViewById<CardView>(R.id.go_complement_area)
        val rewardCardLabel = cell.findViewById<RoundedTextView>(R.id.go_complement_title)
        val goRewardFreeDiamond = cell.findViewById<RoundedTextView>(R.id.go_complement_url)
        val rewardCardNum = cell.findViewById<RoundedTextView>(R.id.go_complement_count)
        val rewardCardAlert = cell.findViewById<RoundedTextView>(R.id.go_complement_subtitle)
        if (itemCount == 1) {
            taskCenterError.setHidden(false)
            if (task != null) {
                var errorText = ""
                // The footer is shown in preference to the hint when both are set.
                if (task!!.footer.isNotEmpty()) {
                    errorText = "${task!!.footer}"
                } else {
                    errorText = "${task!!.hint}"
                }
                taskCenterError.text = "$errorText"
            }
            onMicroTitleLayout.setHidden(true)
            aboutFlyingDays.setHidden(true)
            taskRecycler.setHidden(true)
            flyingBeansLayout?.setHidden(true)
            rewardCardInset?.setHidden(true)
            return
        } else {
            taskCenterError.setHidden(true)
            onMicroTitleLayout.setHidden(false)
            aboutFlyingDays.setHidden(false)
            taskRecycler.setHidden(false)
        }
        val onMicroTitle = onMicroTitleLayout.findViewById<RoundedTextView>(R.id.on_micro_task_title)
        val onMicroSubtitle = onMicroTitleLayout.findViewById<RoundedTextView>(R.id.on_micro_task_subtitle)
        // The title is kept only on row 0 and the task list only on row 1.
        if (position != 0)
            onMicroTitleLayout.setHidden(true)
        if (position != 1)
            taskRecycler.setHidden(true)
        /*周补签提示 */
        if (position == 2 && task?.detail != getNullValue<Any>()) {
            flyingBeansLayout?.setHidden(false)
            if (flyingBeansLayout != null) {
                // Children of the weekly area are matched by their tag. Tags containing _text
                // become the selectable make-up label, and tags containing _button show the weekly
                // title.
                for (childView in flyingBeansLayout.children) {
                    /*添加补签天数 */
                    val tagStr = "${childView.tag}"
                    if (tagStr.contains("_text") && childView is RoundedTextView) {
                        childView.text = "补签上麦天数"
                        /*是否完成补签 */
                        childView.isSelected = task?.detail?.weekComplementState == true
                        /*补签按钮点击 */
                        childView.setOnClickListener {
                            // An unselected label opens a cancellable dialog. It shows the
                            // configured alert, or the fixed default message when the alert is
                            // empty or missing. A selected label notifies the listener instead.
                            if (!childView.isSelected) {
                                val confirmDialog = ConfirmDialog(activity, null, true)
                                val alertStr = task?.detail?.weekComplementAlert
                                val realStr = alertStr?.ifEmpty { "您本周还有机会通过上麦来完成任务哦！" } ?: "您本周还有机会通过上麦来完成任务哦！"
                                confirmDialog.setMessage(realStr)
                                confirmDialog.setTitle("")
                                confirmDialog.setCancelable(true, true)
                                confirmDialog.setPositiveButton("确认", null)
                                confirmDialog.show()
                            } else {
                                listener?.onTaskConfirmed()
                            }
                        }
                    } else if (tagStr.contains("_button") && childView is RoundedTextView) {
                        childView.text = "${task?.detail?.weekComplementTitle}"
                    }
                }
            }
        } else {
            flyingBeansLayout?.setHidden(true)
        }
        /*奖励卡区域 */
        if (position == itemCount - 2 && task?.cardInfo != getNullValue<Any>()) {
            /*展示奖励卡区域 */
            rewardCardInset?.setHidden(false)
            /* 卡片跳转*/
            rewardCardInset?.setOnClickListener {
                WebViewController.dispatchWebMessage(task?.cardInfo?.taskUrl, null)
            }
            rewardCardLabel?.text = "${task?.cardInfo?.taskTitle}"
            /* 设置下划线*/
            val str = SpannableString(task?.cardInfo?.buttonTitle)
            // Underlines the whole button title.
            str.setSpan(UnderlineSpan(), 0, str.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            goRewardFreeDiamond?.text = str
            /* 跳转充值列表*/
            goRewardFreeDiamond?.setOnClickListener {
                WebViewController.dispatchWebMessage("http://go_buy_diamond|4", null)
            }
            // A missing card or count falls back to 0, which shows as 0张.
            val rewardCardCount = task?.cardInfo?.taskCount ?: 0
            val importStr = "${rewardCardCount}张"
            val htmlString = SpannableStringBuilder(importStr)
            // Example: a count of 12 gives 12张. Characters 0 and 1 are sized 18 and character 2,
            // the unit, is sized 11.
            htmlString.setSpan(SpSizeSpan(activity, 18), 0, rewardCardCount.toString().length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            htmlString.setSpan(SpSizeSpan(activity, 11), ("$rewardCardCount").length, "$rewardCardCount".length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            rewardCardNum?.text = htmlString
            rewardCardNum?.invalidate()
            rewardCardAlert?.text = "${task?.cardInfo?.taskAlert}"
        } else {
            rewardCardInset?.setHidden(true)
        }
        // The alert row is visible only at the last position, but its text is set on every bind.
        if (position != itemCount - 1)
            aboutFlyingDays.setHidden(true)
        aboutFlyingDays.text = "${task?.buttonTitle}"
        onMicroTitle?.text = "${task?.title}"
        onMicroSubtitle?.text = "${task?.subtitle}"
        // Each bind of row 1 creates a new layout manager and a new task adapter. When the state
        // has no task list, the recycler keeps whatever adapter it already had.
        if (position == 1) {
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            taskRecycler.layoutManager = layoutManager
            task?.tasks?.let {
                val taskAdapter = RewardTaskAdapter(activity, it)
                taskRecycler.adapter = taskAdapter
                // Registers this adapter so task taps reach onRewardClicked and from there the
                // outer listener.
                taskAdapter.setListener(this)
            }
        }
    }

    fun setListener(listener: MicroRewardListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so every row inflates this same cell.
        val cell = LayoutInflater.from(activity).inflate(R.layout.on_micro_reward_list_cell, parent, false)
        return RewardViewHolder(cell)
    }

    fun setTask(task: ComplementListState?) {
        this.task = task
        // The row count and every section may change with the new state, so the whole list is
        // rebound.
        notifyDataSetChanged()
    }
}
