/*
 * Shows a list of FanUser entries in a RecyclerView, one row per entry, and passes taps on a row's
 * remove card to a RoomActionListener. Callers hand over the list with setRooms and the callback
 * with setListener. setRooms only stores the reference and never notifies the adapter, so callers
 * must refresh it themselves.
 */
package familyroom

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.hero.model.FanUser
import ca.ImageLoader2
import com.app.hero.ui.R

@SuppressLint("NotifyDataSetChanged")
class NoSeeHimInfoAdapter(
    private val context: Activity,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 添加数据源
    private var rooms: ArrayList<FanUser>? = null

    /**
     * The list is kept by reference, not copied, and null means zero rows.
     */
    fun setRooms(value: ArrayList<FanUser>?) {
        this.rooms = value
    }

    private var listener: RoomActionListener? = null

    fun setListener(callback: RoomActionListener?) {
        this.listener = callback
    }

    /**
     * Holds no cached views, so each bind looks up its child views again with findViewById.
     */
    private inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)

        /**
         * Every position uses this one layout and viewType is ignored.
         */
        val emptyLayout = inflater.inflate(R.layout.no_see_him_info_item, parent, false)
        return RoomViewHolder(emptyLayout)

    }

    override fun getItemCount(): Int {
        return rooms?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            // getOrNull yields null for a position past the list's end, and that row is then
            // hidden.
            val roomInfo = rooms?.getOrNull(position)
            // The item stays visible only when the remove button exists as well
            roomInfo?.let { room ->
                visibility = View.VISIBLE
                findViewById<ImageView>(R.id.no_see_him_info_icon).apply {
                    ImageLoader2.instance.load(this, room.account)
                }
                findViewById<TextView>(R.id.no_see_him_info_name)?.text = room.displayName
                findViewById<TextView>(R.id.no_see_him_info_id)?.text =
                    "房间号 ${room.roomNumber}"
                findViewById<TextView>(R.id.no_see_him_info_number)?.text =
                    "Lv.${room.level} ${room.memberCount}人"
                findViewById<TextView>(R.id.no_see_him_info_des)?.text = room.signature

                // The listener is read when the card is tapped, so one set after binding still
                // gets the tap, and a null listener makes the tap do nothing.
                findViewById<CardView>(R.id.no_see_him_info_remove)?.setOnClickListener {

                    // The entry's memberId is passed as the familyId argument.
                    listener?.onRemoveRoom(
                        familyId = room.memberId,
                        roomId = room.roomNumber,
                    )
                }
            } ?: run {
                // Holders are reused, so a row hidden here becomes visible again when it is bound
                // to a real entry.
                visibility = View.GONE
            }
        }
    }

}
