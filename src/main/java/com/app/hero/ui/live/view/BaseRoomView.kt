package com.app.hero.ui.live.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chorus.download.UserSession
import com.app.hero.ui.R
import com.app.hero.ui.account.LoginShowDialogActivity
import com.app.hero.ui.live.LiveMainActivity
import com.app.hero.ui.live.list.OnlineKTVRepository
import com.app.hero.ui.live.list.RoomRowAdapter
import kotlinx.coroutines.launch
import model.RoomInfo

/**
 * One page of the K-room pager of kt.KLiveRoomFragment: the rooms of list tab [tab] (see
 * [OnlineKTVRepository]) inside the fragment's scroll view. The first page loads when the page
 * is selected or resumed; the next while the outer scroll shows the last row. Pages that need a
 * user ([needsLogin]) ask to log in instead while nobody is logged in.
 */
abstract class BaseRoomView(context: Context, private val tab: Int) : FrameLayout(context) {
    protected open val needsLogin = false

    private val repository = OnlineKTVRepository()
    private val adapter = RoomRowAdapter(::enterRoom)
    private val roomList = RecyclerView(context)
    private val loginPrompt = TextView(context)
    private val rooms = ArrayList<RoomInfo>()
    private var page = 0
    private var hasMore = true
    private var loading = false

    init {
        roomList.layoutManager = LinearLayoutManager(context)
        roomList.isNestedScrollingEnabled = false
        roomList.adapter = adapter
        addView(roomList, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        loginPrompt.setText(R.string.please_login_account)
        loginPrompt.gravity = Gravity.CENTER
        loginPrompt.visibility = GONE
        loginPrompt.setOnClickListener {
            context.startActivity(Intent(context, LoginShowDialogActivity::class.java))
        }
        addView(loginPrompt, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun onHostResume() {
        if (page == 0) {
            loadMore()
        }
    }

    fun onSelected(position: Int) {
        if (page == 0) {
            loadMore()
        }
    }

    /** The outer scroll view moved: the next page loads once the last row is on screen. */
    fun onScanScroll(position: Int) {
        val lastRow = roomList.getChildAt(roomList.childCount - 1) ?: return
        if (lastRow.getGlobalVisibleRect(Rect())) {
            loadMore()
        }
    }

    /** Loads the list again from its first page. */
    fun refreshData() {
        if (loading) {
            return
        }
        page = 0
        hasMore = true
        rooms.clear()
        adapter.submit(emptyList())
        loadMore()
    }

    private fun loadMore() {
        val gated = needsLogin && !UserSession.getInstance().isLoggedIn()
        loginPrompt.visibility = if (gated) VISIBLE else GONE
        roomList.visibility = if (gated) GONE else VISIBLE
        if (gated || loading || !hasMore) {
            return
        }
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        loading = true
        scope.launch {
            try {
                val result = repository.loadRooms(tab, page + 1)
                page++
                hasMore = result.hasNextPage
                rooms.addAll(result.rooms.orEmpty())
                adapter.submit(ArrayList(rooms))
            } catch (e: Exception) {
                hasMore = false
            } finally {
                loading = false
            }
        }
    }

    private fun enterRoom(room: RoomInfo) {
        val activity = context as? Activity ?: return
        if (!UserSession.getInstance().isLoggedIn()) {
            activity.startActivity(Intent(activity, LoginShowDialogActivity::class.java))
            return
        }
        LiveMainActivity.enterLiveRoom(activity, room.roomId ?: room.id)
    }
}
