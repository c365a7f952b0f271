package com.app.hero.ui.live.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.RoomApi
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
 *
 * The one-argument constructor builds the box page (LiveRoomView): [rootLayout] holds the box
 * search and action header (R.layout.live_room_box_layout) above the room list, and the subclass
 * fills the list itself through [getMRecyclerView] and [getManager].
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
    private var released = false
    private var active = false
    private var manager: RoomApi? = null

    /** The box page's root, null on the list pages. */
    protected var rootLayout: View? = null
        private set

    /** The host activity, or null when the view was built on another context. */
    protected val activity: Activity?
        get() = context as? Activity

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

    constructor(context: Context) : this(context, BOX_ROOMS_TAB) {
        val page = LinearLayout(context)
        page.orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.live_room_box_layout, page, true)
        removeView(roomList)
        page.addView(roomList, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(page, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        rootLayout = page
    }

    fun getMRecyclerView(): RecyclerView? = roomList

    fun getManager(): RoomApi? = manager

    fun setManager(manager: RoomApi?) {
        this.manager = manager
    }

    /** True while the view is off the window; results that arrive then are dropped. */
    fun isReleased(): Boolean = released

    /** True from [onPageShown] until [onPageHidden]. */
    fun isActive(): Boolean = active

    open fun onPageShown(type: Int) {
        active = true
    }

    open fun onPageHidden(type: Int) {
        active = false
    }

    /** false while a subclass's own request runs (the list pages do not load then), true once it ends. */
    fun setRequestDataing(done: Boolean) {
        loading = !done
    }

    fun getLOAD_DATA_SUCC(): Int = LOAD_DATA_SUCC

    fun getLOAD_DATA_FAIL(): Int = LOAD_DATA_FAIL

    fun getLOAD_MORE_DATA_SUCC(): Int = LOAD_MORE_DATA_SUCC

    fun getLOAD_MORE_DATA_FAIL(): Int = LOAD_MORE_DATA_FAIL

    /** How long a cached room list stays fresh. */
    fun getDUE_MILL(): Long = DUE_MILL

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        released = false
        // The page shown at the host's first resume, before the pager attached it, loads now.
        if (active && page == 0) {
            loadMore()
        }
    }

    override fun onDetachedFromWindow() {
        released = true
        super.onDetachedFromWindow()
    }

    fun onHostResume() {
        onPageShown(0)
        if (page == 0) {
            loadMore()
        }
    }

    fun onSelected(position: Int) {
        onPageShown(position)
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
        // The box page (rootLayout set) loads its own list.
        if (gated || loading || !hasMore || rootLayout != null) {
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
                // hasMore stays, so the next resume, selection or scroll asks for the page again.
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

    companion object {
        /** [OnlineKTVRepository]'s tab of the box rooms. */
        private const val BOX_ROOMS_TAB = 4
        private const val LOAD_DATA_SUCC = 1
        private const val LOAD_DATA_FAIL = 2
        private const val LOAD_MORE_DATA_SUCC = 3
        private const val LOAD_MORE_DATA_FAIL = 4
        private const val DUE_MILL = 600000L
    }
}
