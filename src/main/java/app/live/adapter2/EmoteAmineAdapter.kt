/*
 * Shows a fixed row of ten emote animations, each with a normal and a highlighted icon, and plays
 * the one the user taps. selectedId is the only shared state: a tap sets it through selectItem,
 * which redraws every row and asks LiveManager to play that effect. onBindViewHolder compares each
 * item's id with selectedId to pick its icon. setSelectedId changes the highlight from outside
 * without playing anything.
 */
package app.live.adapter2

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.live.LiveManager
import com.app.hero.ui.R

class EmoteAmineAdapter(private var activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Item ids run from 1 to 10, so the starting value 0 matches no item and no row is highlighted
     * until a tap or a setSelectedId call.
     */
    private var selectedId = 0
    private val amineItems = ArrayList<EmoteItem>()

    init {
        var item = EmoteItem(1, R.drawable.live_host_amtione_huanxiao_d, R.drawable.live_host_amtione_huanxiao_f)
        amineItems.add(item)
        item = EmoteItem(2, R.drawable.live_host_amtione_jilieguzhang_d, R.drawable.live_host_amtione_jilieguzhang_f)
        amineItems.add(item)
        item = EmoteItem(3, R.drawable.live_host_amtione_tanhuang_d, R.drawable.live_host_amtione_tanhuang_f)
        amineItems.add(item)
        item = EmoteItem(4, R.drawable.live_host_amtione_xiangwen_d, R.drawable.live_host_amtione_xiangwen_f)
        amineItems.add(item)
        item = EmoteItem(5, R.drawable.live_host_amtione_taopao_d, R.drawable.live_host_amtione_taopao_f)
        amineItems.add(item)
        item = EmoteItem(6, R.drawable.live_host_amtione_waou_d, R.drawable.live_host_amtione_waou_f)
        amineItems.add(item)
        item = EmoteItem(7, R.drawable.live_host_amtione_aou_d, R.drawable.live_host_amtione_aou_f)
        amineItems.add(item)
        item = EmoteItem(8, R.drawable.live_host_amtione_en_d, R.drawable.live_host_amtione_en_f)
        amineItems.add(item)
        item = EmoteItem(9, R.drawable.live_host_amtione_shanshanliang_d, R.drawable.live_host_amtione_shanshanliang_f)
        amineItems.add(item)
        item = EmoteItem(10, R.drawable.live_host_amtione_yundao_d, R.drawable.live_host_amtione_yundao_f)
        amineItems.add(item)
    }

    /**
     * index is the adapter position, but the effect is played by item id, so tapping position 0
     * plays effect 1.
     */
    private fun selectItem(index: Int) {
        selectedId = amineItems[index].id
        // A full refresh is needed so the row that was highlighted before goes back to its normal
        // icon.
        notifyDataSetChanged()
        LiveManager.getInstance().playEffect(selectedId)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val addMineItem = amineItems[position]
        val expressionHolder = holder as EmoteViewHolder
        if (addMineItem.id == selectedId) {
            expressionHolder.iconView?.setImageResource(addMineItem.focusIcon)
        } else {
            expressionHolder.iconView?.setImageResource(addMineItem.defaultIcon)
        }
        // The listener keeps the position it was bound with; this holds because amineItems is only
        // filled in init and never changes afterwards.
        expressionHolder.iconView?.setOnClickListener { selectItem(position) }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.live_host_amine_layout, parent, false)
        return EmoteViewHolder(view)
    }

    /**
     * Unlike selectItem, this plays no effect; an id outside 1 to 10 leaves every row
     * unhighlighted.
     */
    fun setSelectedId(atId: Int) {
        selectedId = atId
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return amineItems.size
    }

    private class EmoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * If the layout has no such view, the row shows no icon and cannot be tapped, because
         * every use goes through ?.
         */
        val iconView: ImageView? = itemView.findViewById(R.id.amtione_icon)
    }

    private class EmoteItem(val id: Int, val defaultIcon: Int, val focusIcon: Int)
}
