/*
 * Shows live rooms in a RecyclerView, with an optional header at position 0 and an optional footer
 * after the last room. getItemCount, getItemViewType and onCreateViewHolder share headerCount,
 * footerCount and roomCount to map each adapter position to a header, room or footer holder.
 * onBindViewHolder fills only room holders, through bindRoom. Tapping a room's main area enters it
 * after a login check, the enter area opens a detail dialog, and the cancel button reports the
 * room and its position to the OnRoomClickListener.
 */
package app.live.adapter2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.UserSession
import app.dialog.RoomDetailDialog
import app.gift2.RoomInfo
import image.ImageLoader2
import app.util.AppUtils
import app.util.DataCache
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity

class RoomListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Held by reference; a null list counts as zero rooms in roomCount and stops binding in
     * onBindViewHolder.
     */
    private var roomInfos: ArrayList<RoomInfo>? = null
    private var listener: OnRoomClickListener? = null
    private val activity: Activity

    /**
     * Each is 0 or 1 and adds that many rows to getItemCount; a nonzero value turns on the
     * matching position test in getItemViewType, isHeader and isFooter.
     */
    private var headerCount = 0
    private var footerCount = 0

    /**
     * Views supplied by the caller and reused by onCreateViewHolder; when null, the default header
     * or footer layout is inflated instead.
     */
    private var headView: View? = null
    private var footView: View? = null


    /**
     * The !! throws NullPointerException if a null view reaches this holder.
     */
    private inner class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    private inner class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var roomNameTv: TextView = itemView.findViewById(R.id.roomNameTv)
        var enterKLayout: RelativeLayout = itemView.findViewById(R.id.enterKLayout)
        var showRootLayout: RelativeLayout = itemView.findViewById(R.id.showRootLayout)

        var imageBg: ImageView = itemView.findViewById(R.id.imageBg)
        var promotionImg: ImageView = itemView.findViewById(R.id.promotionImg)
        var cancelBtn: TextView = itemView.findViewById(R.id.cancelBtn)
        var onLineNumberTv: TextView = itemView.findViewById(R.id.onLineNumberTv)
        var lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
        var feeLayout: LinearLayout = itemView.findViewById(R.id.isFeeLayout)
        var coinIcon: ImageView = itemView.findViewById(R.id.iv_coin)
        var coinText: TextView = itemView.findViewById(R.id.tv_coin)
    }



    private inner class FooterViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)


    /**
     * Fired by a row's cancel button with the room and the adapter position captured when that row
     * was bound.
     */
    interface OnRoomClickListener {
        fun onRoomSelected(info: RoomInfo?, position: Int)
    }

    init {
        // The context must be an Activity or this cast throws ClassCastException; the Activity is
        // used to start the login and live-room screens.
        activity = context as Activity
    }

    private fun bindRoom(position: Int, holder: RoomViewHolder) {
        // Holders are recycled, so every visibility below is set on each bind to clear state left
        // by the previously bound room.
        holder.cancelBtn.visibility = View.VISIBLE
        val roomInfo = roomInfos!!.get(position)
        // Show promotion
        if (roomInfo.hasPromotion) holder.promotionImg.visibility =
            View.VISIBLE else holder.promotionImg.visibility = View.GONE
        // Show coin info
        if (roomInfo.isFee) {
            holder.feeLayout.visibility = View.VISIBLE
            holder.coinIcon.visibility = View.VISIBLE
            holder.coinText.visibility = View.VISIBLE
            // A coinType of 1 shows the gold icon; any other value shows the diamond icon.
            if (roomInfo.coinType==1){
                holder.coinIcon.setImageResource(R.drawable.gold_small)
            }else{
                holder.coinIcon.setImageResource(R.drawable.diamond_small)
            }
            // Concatenation with an empty string turns coinAmount into its string form before
            // display.
            holder.coinText.setText(""+roomInfo.coinAmount)
        } else holder.feeLayout.visibility = View.GONE
        // Show lock
        if (roomInfo.isSecret) {
            holder.lockIcon.visibility = View.VISIBLE
            holder.lockIcon.setImageResource(R.drawable.secret_lock)
        } else holder.lockIcon.visibility = View.GONE

        // Load room picture
        val imageView: ImageView = holder.imageBg
        val roomPic: String = roomInfo.roomPic
        loadRoomPic(imageView, roomPic, position)

        // Load room intro
        val intro = roomInfo.intro
        // A null or empty intro clears any text left from a previously bound room.
        if (intro != null && intro.length > 0) {
            // On API 24 and above the intro is parsed as HTML with flags 0 so markup renders;
            // older versions show the raw string, tags included.
            if (Build.VERSION.SDK_INT >= 24) {
                holder.roomNameTv.setText(Html.fromHtml(intro, 0))
            } else {
                holder.roomNameTv.setText(intro)
            }
        } else {
            holder.roomNameTv.setText("")
        }

        val liveOnline = AppUtils.getStringRes(R.string.ktv_online_number)
        // The string resource is a format template filled with onlineCount, so its placeholder
        // must suit that value or String.format throws.
        val liveOnlineNumText = String.format(liveOnline, roomInfo.onlineCount)
        holder.onLineNumberTv.setText(liveOnlineNumText)

        // These lambdas capture roomInfo and position at bind time; each bind of a recycled holder
        // replaces the previous listeners.
        holder.cancelBtn.setOnClickListener(
            View.OnClickListener {
                listener?.onRoomSelected(roomInfo, position)
            })

        holder.showRootLayout.setOnClickListener(
            View.OnClickListener {
                // Any exception while entering is logged and swallowed, so a tap cannot crash the
                // list.
                try {
                    val roomId = roomInfo.roomId
                    enterRoom(roomId)
                } catch (e: Exception) {
                    Log.e("RoomListAdapter", "Failed to enter room", e)
                }
            })

        holder.enterKLayout.setOnClickListener(
            View.OnClickListener {
                try {
                    val detailDialog = RoomDetailDialog(this.context, roomInfo)
                    detailDialog.show()
                } catch (e: Exception) {
                    Log.e("RoomListAdapter", "Failed to show room detail dialog", e)
                }
            })
    }

    /**
     * Returns without entering when ensureLoggedIn has already sent the user to the login screen.
     */
    private fun enterRoom(roomId: String) {
        if (!ensureLoggedIn()) {
            return
        }
        LiveMainActivity.enterLiveRoom(activity, roomId)
    }

    private fun loadRoomPic(imgView: ImageView, picUrl: String?, pos: Int) {
        // The cache path is derived from the URL and passed along with it to the loader;
        // user_default_icon is the fallback image.
        val filePath = DataCache.ImageUrlBuilder.getImagePathByUrl(picUrl)
        ImageLoader2.ImageDisplay.displayImage(imgView, picUrl, filePath, R.drawable.user_default_icon)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders are not bound either; a room holder is bound only when its position is
        // inside roomInfos, and that position is used directly as the list index.
        if (holder is HeaderViewHolder) {
            // The header needs no binding
        } else if (holder is RoomViewHolder) {
            if (roomInfos != null && roomInfos!!.size > position) bindRoom(position, holder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than header or normal builds a footer holder, not only
        // VIEWTYPE_FOOTER.
        when (viewType) {
            VIEWTYPE_HEADER -> {
                if (this.headView != null) {
                    return HeaderViewHolder(headView)
                }
                return HeaderViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.head_for_recyclerview, parent, false)
                )
            }

            VIEWTYPE_NORMAL -> return RoomViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.ktlive_room_recycler_item_adapter_layout, parent, false)
            )

            else -> {
                if (this.footView != null) {
                    return FooterViewHolder(footView)
                }
                return FooterViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.footer_more_view, parent, false)
                )
            }
        }
    }

    /**
     * 添加尾部
     */
    fun addFootView(view: View?) {
        // A null view is ignored and leaves any earlier footer in place; a non-null one sets
        // footerCount to 1, so getItemCount grows by one.
        if (view != null) {
            this.footView = view
            this.footerCount = 1
        }
    }

    /**
     * 根据该position返回不同的ViewType
     */
    override fun getItemViewType(position: Int): Int {
        // Example: with 5 rooms, no header and a footer, positions 0 to 4 are rooms and position 5
        // (0 + 5) is the footer.
        if (headerCount != 0 && position == 0) {
            return VIEWTYPE_HEADER
        } else if (footerCount != 0 && position == headerCount + roomCount) {
            return VIEWTYPE_FOOTER
        } else {
            return VIEWTYPE_NORMAL
        }
    }

    private fun ensureLoggedIn(): Boolean {
        // When logged out, the login screen is launched and false is returned so the caller stops.
        if (!UserSession.getInstance().isLogin()) {
            this.activity.startActivity(Intent(this.activity, LoginShowDialogActivity::class.java))
            return false
        }
        return true
    }

    val roomCount: Int
        get() = if (roomInfos != null) roomInfos!!.size else 0

    /**
     * 用于判断是否是尾部布局
     */
    fun isFooter(pos: Int): Boolean {
        // Same test getItemViewType uses for the footer, so both always agree on which position it
        // is.
        return footerCount != 0 && pos == (roomCount + headerCount)
    }

    /**
     * 用于判断是否是header的头部布局
     */
    fun isHeader(pos: Int): Boolean {
        // Same test getItemViewType uses for the header position.
        return headerCount != 0 && pos == 0
    }


    fun setRoomInfos(roomInfos: ArrayList<RoomInfo>?) {
        // Only stores the reference; no notify call is made here, so visible rows change only
        // after the adapter is notified.
        this.roomInfos = roomInfos
    }


    fun setOnRoomClickListener(listener: OnRoomClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // Rooms plus at most one header and one footer; for 5 rooms and a footer this returns 6.
        return roomCount + headerCount + footerCount
    }

    companion object {
        private const val VIEWTYPE_HEADER = 0
        private const val VIEWTYPE_NORMAL = 1
        private const val VIEWTYPE_FOOTER = 2
    }
}
