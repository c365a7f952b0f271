/*
 * Shows the box types given to setRooms as rows built in code, followed by the view set through
 * setFooterView when there is one. A tap on a row passes that row's box type, price and cost type
 * to the UpgradeListener. The row count and the view types both depend on the list size and on
 * whether a footer is set, so each change needs a notify call. setFooterView makes its own call.
 */
package app.live.adapter2

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callback.UpgradeListener
import app.util.AppUtils
import com.app.hero.ui.R
import com.bumptech.glide.Glide
import model.RoomInfo

/**
 * The box types of the box page (entries of RoomApi.getRoomTypeList): picture and price per row; a
 * tap asks the listener to open that type. An optional footer (load more / retry) follows the rows.
 * Entry fields as RoomApi names them: bId is the box type that createRoom sends as bId, typeIndex
 * its price, roomId passed on as the cost type.
 */
class LiveRoomAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var rooms: ArrayList<RoomInfo> = ArrayList()
    private var listener: UpgradeListener? = null
    /**
     * When non-null, one extra position after the last room holds this view.
     */
    private var footerView: View? = null

    private class RoomHolder(val row: LinearLayout, val picture: ImageView, val price: TextView) :
        RecyclerView.ViewHolder(row)

    private class FooterHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setListener(listener: UpgradeListener?) {
        this.listener = listener
    }

    /** Call notifyDataSetChanged afterwards. */
    fun setRooms(rooms: ArrayList<RoomInfo>) {
        this.rooms = rooms
    }

    fun setFooterView(view: View?) {
        footerView = view
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int =
        if (position < rooms.size) TYPE_ROOM else TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_FOOTER) {
            // This is non-null here because the footer type is only returned for the extra
            // position that getItemCount adds when footerView is set.
            val footer = footerView!!
            (footer.parent as? ViewGroup)?.removeView(footer)
            footer.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return FooterHolder(footer)
        }
        // 56 dp in pixels, used for the picture's sides and the row's height. At density 2.0 it is
        // 112 px, and the text's left padding is a quarter of that, 28 px.
        val size = (56 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context)
        row.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val picture = ImageView(context)
        picture.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(picture, LinearLayout.LayoutParams(size, size))
        val price = TextView(context)
        price.setPadding(size / 4, 0, 0, 0)
        row.addView(price, LinearLayout.LayoutParams(0, size, 1f))
        return RoomHolder(row, picture, price)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder needs no binding.
        if (holder !is RoomHolder) {
            return
        }
        val room = rooms[position]
        // The price line is the string resource formatted with the entry's typeIndex.
        holder.price.text = AppUtils.getStringRes(R.string.live_room_room_price).format(room.typeIndex)
        // Falls back to photo when imageUrl is null.
        Glide.with(holder.picture).load(room.imageUrl ?: room.photo)
            .placeholder(R.drawable.user_default_icon).into(holder.picture)
        holder.row.setOnClickListener {
            listener?.onOpenRoom(room.bId, room.typeIndex.toString(), room.roomId)
        }
    }

    override fun getItemCount(): Int = rooms.size + if (footerView != null) 1 else 0

    companion object {
        private const val TYPE_ROOM = 0
        private const val TYPE_FOOTER = 1
    }
}
