/*
 * Shows a list of title strings in a RecyclerView, one row inflated per title. The row at the
 * construction-time selectIndex is drawn in the select color and the rest in the normal color.
 * Tapping a row passes its title to the OptionListener, and the adapter's own state does not
 * change.
 */
package app.choice

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.colorOf
import com.app.hero.ui.R
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

class ChoiceListAdapter @JvmOverloads constructor(
    private val activity: Activity?,
    private val titles: ArrayList<String>,
    private val selectIndex: Int = 0,
    private val selectColor: Int = colorOf(255,78,70,1f),
    private val normalColor: Int = Color.BLACK,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 为 true 时第一项也显示分隔线
    @JvmField
    var showDivider: Boolean = false

    /**
     * Without a listener, taps do nothing.
     */
    private var listener: OptionListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemHolder = holder as ItemViewHolder
        // Each bind sets a new click handler, so a recycled view reports the position it was last
        // bound to.
        itemHolder.itemView.setOnClickListener { onItemClicked(position, it) }

        // Both branches set visibility, because a recycled holder keeps whatever the row before it
        // set. Only row 0 hides its divider, unless showDivider is true.
        if (position == 0 && !showDivider) {
            itemHolder.getLine()?.visibility = View.GONE
        } else {
            itemHolder.getLine()?.visibility = View.VISIBLE
        }

        val textView = itemHolder.getTitleView()
        // selectIndex is fixed, so the highlight stays on that row even after taps. Both colors
        // are always set, again because holders are recycled.
        if (position == selectIndex) {
            textView?.setTextColor(selectColor)
        } else {
            textView?.setTextColor(normalColor)
        }
        textView?.text = titles[position]
    }

    private fun onItemClicked(position: Int, v:View?) {
        listener?.onSelect(titles[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(com.app.hero.ui.R.layout.user_white_choose_list_item, parent, false)
        return ItemViewHolder(view)
    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return titles.size
    }

    /**
     * Looks up the divider and title once per holder so that binding does not repeat findViewById.
     */
    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var line: View? = null
        private var titleView: TextView? = null

        init {
            line = itemView.findViewById(R.id.user_white_choose_list_item_line)
            titleView = itemView.findViewById(R.id.user_white_choose_list_item_title)
        }

        fun getLine(): View? {
            return line
        }

        fun getTitleView(): TextView? {
            return titleView
        }
    }
}
