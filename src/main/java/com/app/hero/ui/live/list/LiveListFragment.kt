package com.app.hero.ui.live.list

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.UserSession
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import model.RoomInfo

/**
 * One tab of the K-room list ("position" in the arguments, see [OnlineKTVRepository]). The next
 * page loads when the list is scrolled to its end; a tap enters the room, or asks a logged-out
 * user to log in.
 */
class LiveListFragment : HiltLiveListFragment() {
    private val viewModel by lazy { ViewModelProvider(this)[OnlineKTVViewModel::class.java] }

    override fun getLayoutId(): Int = R.layout.fragment_live_list

    override fun setupViews(rootView: View) {
        val roomList = rootView.findViewById<RecyclerView>(R.id.room_list)
        val adapter = RoomAdapter()
        roomList.layoutManager = LinearLayoutManager(requireContext())
        roomList.adapter = adapter
        roomList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    viewModel.loadMore()
                }
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.rooms.collect { adapter.submit(it) }
        }
    }

    private fun enterRoom(room: RoomInfo) {
        val activity = activity ?: return
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivity(Intent(activity, LoginShowDialogActivity::class.java))
            return
        }
        LiveMainActivity.enterLiveRoom(activity, room.roomId ?: room.id)
    }

    private class RoomHolder(val row: LinearLayout, val picture: ImageView, val name: TextView) :
        RecyclerView.ViewHolder(row)

    private inner class RoomAdapter : RecyclerView.Adapter<RoomHolder>() {
        private var rooms: List<RoomInfo> = emptyList()

        fun submit(list: List<RoomInfo>) {
            rooms = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomHolder {
            val size = (56 * parent.resources.displayMetrics.density).toInt()
            val row = LinearLayout(parent.context)
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val picture = ImageView(parent.context)
            picture.scaleType = ImageView.ScaleType.CENTER_CROP
            row.addView(picture, LinearLayout.LayoutParams(size, size))
            val name = TextView(parent.context)
            name.setPadding(size / 4, 0, 0, 0)
            row.addView(name, LinearLayout.LayoutParams(0, size, 1f))
            return RoomHolder(row, picture, name)
        }

        override fun onBindViewHolder(holder: RoomHolder, position: Int) {
            val room = rooms[position]
            holder.name.text = room.title ?: room.name
            Glide.with(holder.picture).load(room.imageUrl ?: room.photo)
                .placeholder(R.drawable.user_default_icon).into(holder.picture)
            holder.row.setOnClickListener { enterRoom(room) }
        }

        override fun getItemCount(): Int = rooms.size
    }
}
