package app.live.gift2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gift.GiftClassInfo
import app.gift.GiftInfo
import app.gift2.FreeGiftQuota
import com.app.hero.ui.R
import com.bumptech.glide.Glide

/**
 * The gift grid of the room's gift panel: the gifts of every class in tab order, one section per
 * class. It tells the panel which gift was tapped and which section is in view.
 */
class GiftItemAdapter(
    private val recyclerView: RecyclerView,
    classes: List<GiftClassInfo>,
    private val context: Context,
    /** The user's honour-gift quota; honour gifts show how many are left instead of a price. */
    private val freeQuota: FreeGiftQuota?,
) : RecyclerView.Adapter<GiftItemAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.gift_icon)
        val name: TextView = view.findViewById(R.id.gift_name)
        val price: TextView = view.findViewById(R.id.gift_price)
    }

    /** Each gift with the index of the class (section) it is listed under. */
    private val items = ArrayList<Pair<Int, GiftInfo>>()
    private var callback: GiftViewEvents? = null
    private var selectedSection = 0

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            callback?.onStateChanged(newState)
        }

        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            val first = (view.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
            if (first !in items.indices) return
            val section = items[first].first
            if (section != selectedSection) {
                selectedSection = section
                callback?.onSectionSelected(section)
            }
        }
    }

    init {
        setGiftSortInfos(classes)
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun setCallback(callback: GiftViewEvents?) {
        this.callback = callback
    }

    /** The section (gift class) now in view. */
    fun getSelectedPosition(): Int = selectedSection

    /** Brings the first gift of [section] to the start of the grid. */
    fun setSelectedPosition(section: Int) {
        selectedSection = section
        val index = items.indexOfFirst { it.first == section }
        if (index >= 0) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
        }
    }

    fun setGiftSortInfos(classes: List<GiftClassInfo>) {
        items.clear()
        classes.forEachIndexed { section, giftClass -> giftClass.gifts.forEach { items.add(section to it) } }
        notifyDataSetChanged()
    }

    fun release() {
        recyclerView.removeOnScrollListener(scrollListener)
        callback = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.live_gift_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val gift = items[position].second
        holder.name.text = gift.name
        holder.price.text = if (gift.status == 1 && freeQuota != null) freeQuota.count.toString() else gift.price.toString()
        Glide.with(holder.icon).load(gift.iconUrl).into(holder.icon)
        holder.itemView.setOnClickListener { view ->
            callback?.onGiftSelected(gift, view.left, false, true)
        }
    }
}
