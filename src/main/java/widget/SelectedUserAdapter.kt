/*
 * Lists the scoreboard session's selected users as plain name rows. refresh resolves the session's
 * selected ids to users through LiveManager and replaces the snapshot that getItemCount and
 * onBindViewHolder read. It runs once at construction and again from the adapter's own observer
 * whenever notifyDataSetChanged is called, so a selection change shows only after someone
 * notifies.
 */
package widget

import android.app.Activity
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.EventBus
import app.gift2.UserInfo
import app.live.LiveManager
import scoreboard.ScoreboardManager

/**
 * The users the scoreboard session scores, in a row, read again on every data change. A tap takes
 * the user out and tells the screen through the "update_scoreboard_selected_seats" event.
 */
class SelectedUserAdapter(private val activity: Activity) : RecyclerView.Adapter<SelectedUserAdapter.Holder>() {

    private var users: List<UserInfo> = emptyList()

    init {
        refresh()
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = refresh()
        })
    }

    private fun refresh() {
        val ids = ArrayList(ScoreboardManager.session().selectedIds())
        // An empty selection skips the lookup, and a null lookup result becomes an empty list.
        users = if (ids.isEmpty()) emptyList() else LiveManager.getInstance().toUserList(ids).orEmpty()
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 8 dp in pixels: at density 2.0 the padding is 16 px.
        val pad = (8 * activity.resources.displayMetrics.density).toInt()
        return Holder(TextView(activity).apply {
            setPadding(pad, pad, pad, pad)
            setTextColor(Color.BLACK)
        })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        holder.name.text = user.getNickName()
        holder.name.setOnClickListener {
            ScoreboardManager.session().toggle(user.getUserId().orEmpty())
            EventBus.getInstance().post("update_scoreboard_selected_seats", null)
        }
    }

    class Holder(val name: TextView) : RecyclerView.ViewHolder(name)
}
