/*
 * Shows the rooms the user has chosen not to see, one page at a time, and lets the user take a
 * room off that list after confirming. Every server call goes through runRequest, which runs it in
 * the background and uses an event string to send its Message to listener for page loads or to
 * removeNoListener for removals. The scroll listener asks for the next page when the list reaches
 * the bottom. listener appends that page and then advances or ends paging, so both share
 * pageIndex, hasMore and loadingMore. refreshList redraws from rooms and restores the scroll
 * position kept by saveScrollPosition.
 */
package com.app.hero.ui.kotlin.user_privacy

import app.util.MessageHelper
import app.util.castOrNull
import app.util.concatToString
import app.util.currentSessionToken
import kotlin.text.toInt
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.ChatManager
import app.async.WeakAsyncTask
import app.dialog.ConfirmDialog
import app.hero.model.FanUser
import com.app.hero.ui.R
import com.app.hero.ui.context.SwipeBackActivity
import familyroom.NoSeeHimInfoAdapter
import familyroom.RoomActionListener
import familyroom.RoomConstants
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback

/**
 * The activity is its own RoomActionListener, so the adapter's remove requests arrive at
 * onRemoveRoom.
 */
@SuppressLint("NotifyDataSetChanged")
class NoSeeHimRoomListActivity: SwipeBackActivity(), RoomActionListener {

    private var listView: RecyclerView? = null
    private var adapter: NoSeeHimInfoAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var noSeeEmptyView: TextView? = null
    private var loadingView: TextView? = null

    /**
     * These hold the first visible item and its pixel top. refreshList and onPause save them, and
     * refreshList restores them after rebinding so a reload does not jump the list.
     */
    private var scrollIndex = 0
    private var scrollOffset = 0
    private val dataSource = ChatManager()
    /**
     * Page number sent with the next list request; listener sets it to -1 once a short page
     * arrives.
     */
    private var pageIndex = 0
    private var hasMore = true
    /**
     * Stops a second load-more from starting while one is running; the background step also checks
     * it before it sends a loadMore request.
     */
    private var loadingMore = false
    private var rooms: ArrayList<FanUser> = ArrayList()
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Triggers only when scrolling has stopped, the list cannot scroll further down, more
            // pages remain and no load is running.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && !recyclerView.canScrollVertically(1) && !loadingMore && hasMore) {
                loadingMore = true
                if (loadingView != null) {
                    loadingView!!.visibility = View.VISIBLE
                }
                runRequest("loadMore", "", "")
            }
        }
    }

    private fun runRequest(event: String, familyId: String = "", roomId: String = "") {
        val builder = WeakAsyncTask.runAsync<NoSeeHimRoomListActivity, Message>(this)
        builder.withPreExecute(object : TaskCallback<NoSeeHimRoomListActivity> {
            override fun onPreExecute(target: NoSeeHimRoomListActivity) {
                // For any event other than loadMore, builder.execute() is given to showProgress as
                // its callback.
                if ("loadMore" != event) {
                    target.showProgress { builder.execute() }
                }
            }
        })
                .withAsyncExec(object : Action<NoSeeHimRoomListActivity, Message> {

                    override fun execute(target: NoSeeHimRoomListActivity): Message? {
                        // Because && binds before ||, getData always requests a page, while
                        // loadMore requests one only if loadingMore is still set; any other case
                        // returns null.
                        if (target.loadingMore && "loadMore" == event || "getData" == event) {
                            return requestNoSeeList()
                        } else if ("removeNoSee" == event) {
                            return requestRemoveNoSee(familyId, roomId)
                        }
                        return null
                    }
                })
                .withCallback(object : AsyncDoneCallback<NoSeeHimRoomListActivity, Message> {
                    override fun onDone(target: NoSeeHimRoomListActivity, result: Message?) {
                        // Progress is dismissed for every event, including loadMore, which never
                        // showed it.
                        target.dismissProgress()
                        if ("loadMore" == event || "getData" == event) {
                            listener(result)
                        } else if ("removeNoSee" == event) {
                            removeNoListener(result)
                        }
                    }
                })
                .start()
    }

    // Success puts the room list into obj, failure puts the error text there.
    private fun requestNoSeeList(): Message? {
        // Without a session token no request is made and null is returned; listener then only
        // clears the loading state, and removeNoListener does nothing.
        val token = currentSessionToken()
        if (token != null) {
            val result = dataSource.getNoSeeList(token, pageIndex)
            // Only code 0 counts as success.
            val success = result.code == 0
            val message = Message()
            if (success) {
                message.obj = result.data
            } else {
                message.obj = result.error
            }
            return message
        }
        return null
    }

    // Success puts the removed room number into what, failure puts the error text into obj.
    private fun requestRemoveNoSee(familyId: String, roomId: String): Message? {
        val token = currentSessionToken()
        if (token != null) {
            val result = dataSource.changeNoState(familyId, roomId, token)
            val success = result.code == 0
            val message = Message()
            if (success) {
                // roomId must parse as an Int, or toInt throws NumberFormatException on the
                // background thread.
                message.what = roomId.toInt()
            } else {
                message.obj = result.error
            }
            return message
        }
        return null
    }

    private fun removeNoListener(result: Message?) {
        // A String in obj means the removal failed.
        val msg = result?.obj
        if (msg is String) {
            MessageHelper.showFailToast(msg)
        } else if (result != null) {
            // A null result means no request was made, so nothing is removed. On success the room
            // number arrives in what and is turned back into text to match roomNumber.
            val roomNumber = result?.what.concatToString()
            // Removes every entry with that room number, so duplicates are removed too.
            rooms.removeAll {
               it.roomNumber == roomNumber
            }
            refreshList()
            MessageHelper.showSuccessToast("移除成功".concatToString())
        }
    }

    private fun listener(result: Message?) {
        // The footer is hidden before loadingMore is cleared, because loadingMore shows whether
        // the footer was made visible.
        if (loadingMore) {
            loadingView?.let {
                it.visibility = View.GONE
            }
        }
        loadingMore = false
        val msg = result?.obj
        // A String is error text and an ArrayList is a page of rooms; a null result or any other
        // obj changes only the loading flag.
        when (msg) {
            is String -> {
                MessageHelper.showFailToast(msg)
            }
            is ArrayList<*> -> {
                msg.castOrNull<ArrayList<FanUser>>()?.let {
                    rooms.addAll(it)
                    // A full page means more may follow. For example, if getMaxRooms returned 20,
                    // a 20-item page moves pageIndex from 0 to 1, while a 12-item page sets
                    // hasMore to false and pageIndex to -1, and the scroll listener stops asking.
                    hasMore = it.size == RoomConstants.getMaxRooms()
                    if (hasMore) {
                        pageIndex++
                    } else {
                        pageIndex = -1
                    }
                } ?: MessageHelper.showFailToast("获取数据失败".concatToString())

                refreshList()
            }
            else -> {
            }
        }
    }



    /**
     * The list, adapter and layout manager are set up before loadData, because the first page is
     * drawn through them.
     */
    private fun initViews() {
        initTopBar()
        listView = findViewById(R.id.no_see_list_view) as RecyclerView?
        listView?.addOnScrollListener(scrollListener)
        noSeeEmptyView = findViewById(R.id.no_see_no_alert) as TextView?
        loadingView = findViewById(R.id.no_see_load_view) as TextView?
        adapter = NoSeeHimInfoAdapter(this)
        adapter?.setListener(this)
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.setOrientation(LinearLayoutManager.VERTICAL)
        listView?.setLayoutManager(layoutManager)
        listView?.setAdapter(adapter)
        loadData()
    }

    private fun initTopBar() {
        var topic: TextView? = findViewById(R.id.titleTV) as TextView?
        topic?.run {
            text = "不看Ta的K歌房".concatToString()
        }
        var topLeftLayout = findViewById<View>(R.id.topLeftLayout)
        topLeftLayout?.run {
            visibility = View.VISIBLE
        }

        topLeftLayout?.setOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_see_list_layout)
        setSwipeBackEnabled(true)
        initViews()
    }

    override fun onPause() {
        super.onPause()
        // The position saved here is the one the next refreshList scrolls back to.
        saveScrollPosition()
    }

    private fun loadData() {
        runRequest(event = "getData")
    }

    private fun refreshList() {
        // When rooms is empty, the empty view is shown instead of the list and the adapter is not
        // updated.
        if (rooms.isEmpty()) {
            listView?.let {
                it.visibility = View.GONE
            }
            noSeeEmptyView?.let{
                it.visibility = View.VISIBLE
            }
        } else {
            listView?.run {
                visibility = View.VISIBLE
            }
            noSeeEmptyView?.run {
                visibility = View.GONE
            }
            // The position is captured before the adapter is rebound so the list can scroll back
            // to where the user was.
            saveScrollPosition()
            // The adapter receives the whole rooms list each time, not only the new page.
            adapter?.setRooms(rooms)
            adapter?.notifyDataSetChanged()
            layoutManager?.scrollToPositionWithOffset(scrollIndex, scrollOffset)
        }
    }



    private fun saveScrollPosition() {
        val top = layoutManager?.findFirstVisibleItemPosition()
        // With no visible item, position 0 is used; if no view exists at that position, the offset
        // is 0.
        val child = layoutManager?.findViewByPosition(top?:0)
        scrollIndex = top ?: 0
        scrollOffset = child?.top ?: 0
    }

    override fun onRemoveRoom(familyId: String, roomId: String) {
        // The remove request is sent only when the dialog reports 1 for which; back and outside
        // touches cannot close the dialog, so the user must choose a button.
        val confirmDialog = ConfirmDialog(this) { which ->
            if (1 == which) {
                runRequest(event = "removeNoSee", familyId = familyId, roomId = roomId)
            }
        }
        confirmDialog.setTitleText("温馨提示")
        confirmDialog.setContentText("是否解除不看Ta的房间？")
        confirmDialog.setCancelableOnBack(false)
        confirmDialog.setCancelableOnTouchOutside(false)
        confirmDialog.setButtonTexts("确认", "取消")
        confirmDialog.showDialog()
    }


}
