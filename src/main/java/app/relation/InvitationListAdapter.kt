/*
 * Shows invitation candidates in a RecyclerView. While the list is empty it shows a single
 * placeholder row, whose text depends on loading. Tapping a row opens that user's space, and
 * tapping its invite button passes the item to listener. addData only changes the backing list, so
 * the caller must notify the adapter afterwards.
 */
package app.relation

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.ChatFriendItem
import image.ImageDisplay
import app.util.TextLayout
import com.app.hero.ui.R
import com.app.hero.ui.talentspace.UserSpaceInfoActivity

class InvitationListAdapter(private val activity: Activity): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface InvitationClickListener {
        fun onItemAction(item: ChatFriendItem)
    }

    var listener: InvitationClickListener? = null
    /**
     * Picks the placeholder text when there is no data: the loading text while true, the
     * no-content text once false.
     */
    var loading = true

    private var dataList = ArrayList<ChatFriendItem>()

    /**
     * With clean false the new items are appended after the existing ones; with true they replace
     * them.
     */
    fun addData(list: ArrayList<ChatFriendItem>, clean: Boolean) {

        if (clean)
            dataList.clear()

        dataList.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.sel_invitation_list_cell_layout, parent, false)
        return InvitationViewHolder(itemView)
    }

    /**
     * Any position at or past the data size binds the placeholder. With an empty list getItemCount
     * returns 1, so position 0 fails 0 < 0 and shows the placeholder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder0 = holder as InvitationViewHolder
        if (position < dataList.size) {
            // show content
            holder0.otherInfoText?.visibility = View.GONE
            holder0.contentLayout?.visibility = View.VISIBLE

            val item = dataList[position]
            ImageDisplay.show(holder0.avatarView, item.headUrl)
            holder0.nameText?.text = item.nickName
            holder0.userIdText?.text = TextLayout.concat("ID:", item.userId)
            holder0.descText?.text = item.message

            // The listeners are reset on every bind so a recycled holder acts on its current item.
            holder0.contentLayout?.setOnClickListener { view ->
                // open user space
                openUserSpace(item, view)
            }
            holder0.inviteButton?.setOnClickListener { view ->
                onInviteClick(item, view)
            }
        }
        else {
            // show no data
            holder0.otherInfoText?.visibility = View.VISIBLE
            holder0.contentLayout?.visibility = View.GONE

            if (loading) {
                holder0.otherInfoText?.let { it.text = "正在加载..." }
            }
            else {
                holder0.otherInfoText?.let { it.text = "未发现内容" }
            }
        }
    }

    /**
     * Returns 1 for an empty list to make room for the placeholder row; isEmpty reports whether
     * there is really no data.
     */
    override fun getItemCount(): Int {
        if (dataList.size == 0) {
            return 1
        }
        else {
            return  dataList.size
        }
    }

    private fun openUserSpace(item: ChatFriendItem, view: View) {
        UserSpaceInfoActivity.start(activity, item.userId)
    }

    private fun onInviteClick(item: ChatFriendItem, view: View) {
        listener?.onItemAction(item)
    }

    private inner class InvitationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val contentLayout = itemView?.findViewById<View>(R.id.cellContentConstraint)

        val otherInfoText = itemView?.findViewById<TextView>(R.id.other_info_txt)

        val avatarView = itemView?.findViewById<ImageView>(R.id.iconView)

        val levelIcon   = itemView?.findViewById<ImageView>(R.id.lvIconView)

        val nameText    = itemView?.findViewById<TextView>(R.id.nameTxt)

        val userIdText  = itemView?.findViewById<TextView>(R.id.userIDTxt)

        val descText    = itemView?.findViewById<TextView>(R.id.userDesTxt)

        val inviteButton= itemView?.findViewById<Button>(R.id.invitationBtn)
    }

    val isEmpty: Boolean
        get() {
            return dataList.size == 0
        }

}
