package com.app.hero.ui.live.list

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.UserSession
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity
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
        val adapter = RoomRowAdapter(::enterRoom)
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
}
