package widget

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.EventBus
import app.gift2.UserInfo
import app.live.LiveManager
import profile.UserInfoCallback
import scoreboard.ScoreboardManager

/**
 * The room's members to choose the scoreboard's scored users from, filtered by name. A tap on a
 * name opens that user through [callback]; the check box adds the user to the scoreboard session
 * or takes them out, and tells the screen through the "update_scoreboard_selected_seats" event.
 */
class ChooseUserAdapter(
    private val activity: Activity,
    private val callback: UserInfoCallback,
) : RecyclerView.Adapter<ChooseUserAdapter.Holder>(), Filterable {

    private var members: List<UserInfo> = roomUsers()
    private var shown: List<UserInfo> = members
    private val initialSelection = ScoreboardManager.session().selectedIds().toSet()
    private var released = false

    /** The users now in the room, as the room engine lists them. */
    private fun roomUsers(): List<UserInfo> = LiveManager.getInstance().onlineUsers.mapNotNull {
        LiveManager.getInstance().findUser(it.userId.toString(), it)
    }

    /** Whether the chosen users differ from those chosen when the screen opened. */
    fun hasChanges(): Boolean = ScoreboardManager.session().selectedIds().toSet() != initialSelection

    /** Shows every member again, after a search. */
    fun resetSelection() {
        shown = members
        notifyDataSetChanged()
    }

    /** Reads the room's members again and shows them all. */
    fun reload() {
        if (released) return
        members = roomUsers()
        shown = members
        notifyDataSetChanged()
    }

    fun release() {
        released = true
        members = emptyList()
        shown = emptyList()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim().orEmpty()
            val list = if (text.isEmpty()) members else members.filter {
                it.getNickName()?.contains(text, ignoreCase = true) == true
            }
            return FilterResults().apply {
                values = list
                count = list.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            if (released) return
            shown = results.values as List<UserInfo>
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val pad = (10 * activity.resources.displayMetrics.density).toInt()
        val row = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return Holder(row)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = shown[position]
        val userId = user.getUserId().orEmpty()
        holder.name.text = user.getNickName()
        holder.name.setOnClickListener {
            callback.onUserInfo(userId, user.getHeadUrl().orEmpty(), user.getNickName().orEmpty())
        }
        holder.check.isChecked = ScoreboardManager.session().isSelected(userId)
        holder.check.setOnClickListener {
            // A refused add (the scoreboard is full) leaves the box unchecked.
            if (!ScoreboardManager.session().toggle(userId)) {
                holder.check.isChecked = false
            }
            EventBus.getInstance().post("update_scoreboard_selected_seats", null)
        }
    }

    inner class Holder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val name = TextView(activity).apply { setTextColor(Color.BLACK) }
        val check = CheckBox(activity)

        init {
            row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(check)
        }
    }
}
