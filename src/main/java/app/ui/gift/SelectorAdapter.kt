/*
 * Shows a horizontal row of KtvSongEntry titles, highlights the entry whose id equals
 * selectedValue, and sizes each cell to fit its text. The owner supplies items and the selected
 * value through setters. These setters do not refresh the list, so a notify call must follow them.
 * Clicks report the bound position to the OnItemClickListener.
 */
package app.ui.gift

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.KtvSongEntry
import app.util.StringUtils
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenAdapter

class SelectorAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var padding = 0
    /**
     * Compared with each entry's id after conversion to Int, and starts at 5.
     */
    private var selectedValue = 0
    private var items: ArrayList<KtvSongEntry>? = null
    private var listener: OnItemClickListener? = null

    init {
        padding = ScreenAdapter.scaleInt(40)
        selectedValue = 5
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rootLayout: RelativeLayout? = null
            private set
        var titleView: TextView? = null
            private set
        var lineView: View? = null
            private set

        init {
            rootLayout = itemView.findViewById(R.id.rootLayout)
            titleView = itemView.findViewById(R.id.titleView)
            lineView = itemView.findViewById(R.id.line_view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated without a parent, so its root gets no layout params from the XML at
        // this point.
        val itemView = LayoutInflater.from(context).inflate(R.layout.horizonntal_scroll_view2_item_layout, null)
        return ItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var holder = holder
        holder = holder as ItemHolder
        val k = items?.get(position)
        val value: Int? = k?.id?.toInt()
        // A matching id gets the selected colour and a visible underline. Other entries hide the
        // line but keep its space.
        if (selectedValue == value) {
            holder.titleView?.setTextColor(-1753024)
            holder.lineView?.visibility = View.VISIBLE
        } else {
            holder.titleView?.setTextColor(-10658467)
            holder.lineView?.visibility = View.INVISIBLE
        }
        holder.titleView?.text = if (k != null) k.name else null
        val strW = StringUtils.measureTextWidth(holder.titleView?.text?.toString(), ScreenAdapter.scaleInt(14).toFloat())
        if (holder.rootLayout != null) {
            val params = holder.rootLayout!!.layoutParams
            // Width is the measured title width at scaled text size 14 plus padding, so 100 px of
            // text with a padding of 40 gives 140 px.
            params?.width = (strW + padding)
            holder.rootLayout!!.layoutParams = params
        }
        // The position is captured at bind time, and with no listener set the click is ignored.
        holder.rootLayout?.setOnClickListener { view: View? -> notifyItemSelected(this@SelectorAdapter, position, view) }
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return if (items != null) items!!.size else 0
    }

    private fun notifyItemSelected(adapter: SelectorAdapter, position: Int, v: View?) {
        if (adapter.listener != null) {
            adapter.listener!!.onItemClick(position)
        }
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setSelectedValue(selectedValue: Int) {
        this.selectedValue = selectedValue
    }

    fun setItems(items: ArrayList<KtvSongEntry>?) {
        this.items = items
    }
}
