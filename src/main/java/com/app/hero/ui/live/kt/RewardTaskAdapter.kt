/*
 * Binds a fixed list of TaskItem rows, each with a title, a subtitle and a state label styled by
 * RewardStatus. A tap on a row's action area becomes a reward request. Such a tap reaches the
 * MicroRewardListener set through setListener only when the row's task is in WaitReceive, and taps
 * in other states are ignored. The listener is read at click time, so it may be set or replaced
 * after rows are bound.
 */
package com.app.hero.ui.live.kt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import app.util.getNullValue
import com.app.hero.ui.R
import com.app.hero.ui.tools.RoundedTextView

class RewardTaskAdapter(private val context : Context,
                        private val dataList : List<TaskItem>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: MicroRewardListener? = getNullValue()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.task_show_cell_layout,parent,false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private fun onReceiveClicked(task: TaskItem,adapter: RewardTaskAdapter,view: View?){
        if(task.state == RewardStatus.WaitReceive){
            // With no listener set, the tap does nothing even for a claimable task.
            adapter.listener?.onRewardClicked(task.taskId)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Children are looked up on every bind because TaskViewHolder keeps no references to them.
        val titleLabel = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_title)
        val subTitleLabel = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_subtitle)
        val button = holder.itemView.findViewById<RoundedTextView>(R.id.frequency_task_cell_button)
        val taskButton = holder.itemView.findViewById<RelativeLayout>(R.id.frequency_task_cell_ex_button)
        val info = dataList[position]
        // The lambda captures this position's item, so rebinding a recycled row replaces its
        // handler with one for the new task.
        taskButton.setOnClickListener { onReceiveClicked(info,this,it) }
        titleLabel.text = info.taskTitle
        subTitleLabel.text = info.taskSubtitle
        button.text = info.stateTitle
        // Every branch sets both text colour and background, so a recycled row never keeps the
        // previous task's styling. NotReward and Received look the same, and only WaitReceive
        // differs.
        when (info.state) {
            RewardStatus.NotReward -> {
                // These ARGB literals exceed Int.MAX_VALUE and are therefore Long in Kotlin, hence
                // toInt().
                button.setTextColor(0xFF979797.toInt())
                button.true_backgroundColor = 0xFFE6E6E6.toInt()
            }                            //不可领取
            RewardStatus.WaitReceive -> {
                button.setTextColor(0xFFFFFFFF.toInt())
                button.true_backgroundColor = 0xFFFA5A76.toInt()
            }                             //可领取
            RewardStatus.Received -> {
                button.setTextColor(0xFF979797.toInt())
                button.true_backgroundColor = 0xFFE6E6E6.toInt()
            }                              //已领取
        }
    }

    /**
     * Passing null turns off reward taps for all rows.
     */
    fun setListener(listener: MicroRewardListener?) {
        this.listener = listener
    }

    /**
     * Holds only the row view, and binding finds its children itself.
     */
    private inner class TaskViewHolder(private val view: View) : RecyclerView.ViewHolder(view)

}
