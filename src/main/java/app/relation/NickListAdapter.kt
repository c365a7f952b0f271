/*
 * Lists relation nicknames. Each row's selection is stored on its RelationItem's isSelected flag,
 * and a tap toggles that row while clearing every other one.
 */
package app.relation

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.RelationItem
import com.app.hero.ui.R

class NickListAdapter(private val activity: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var selectable = false

    private val items = ArrayList<RelationItem>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show; null just empties the adapter.
     */
    fun setItems(list: java.util.ArrayList<RelationItem>?) {
        items.clear()
        if (list != null) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the last selected index found, or -1 when no item is selected.
     */
    fun selectedPosition(): Int {
        var position = -1
        val count = items.size
        for (index in 0 until count) {
            if (items[index].isSelected) {
                position = index
            }
        }
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.relation_nicklist_cell, parent, false)
        return RelationCellViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RelationCellViewHolder) {
            holder.setPosition(position)

            val selectView = holder.checkbox
            if (selectView != null) {
                selectView.setSelected(items.getOrNull(position)?.isSelected == true)
            }

            val nickView = holder.nameText
            if (nickView != null) {
                nickView.setText(items.getOrNull(position)?.name)
            }

            // Example: with rows A, B and C and B selected, tapping C selects C and clears B;
            // tapping C again leaves none selected, so selectedPosition returns -1.
            holder.setClickListener { index ->
                val count = items.size
                for (i in 0 until count) {
                    if (index == i) {
                        items[i].isSelected = !items[i].isSelected// Toggle select
                    }
                    else {
                        items[i].isSelected = false// Deselect others
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
