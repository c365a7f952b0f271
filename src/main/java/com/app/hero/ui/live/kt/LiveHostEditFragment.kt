/*
 * Shows one of three song lists for a live host, chosen by the constructor's mode, in a load-more
 * RecyclerView backed by SongAdapter. Mode 1 copies the playlist from LiveManager's audio config
 * on every resume and lets the host reorder rows by long-press drag. Modes 2 and 3 page through a
 * BgMusicPlaylist in the background, via fetchHotList and fetchMyRecords; mode 3 also shows a
 * search bar that opens LiveHostBgQueryActivity. All load paths share the loading flag and
 * currentPage: loadPage drops calls while a load is pending, and each reply decides whether
 * another page may be requested. Loads fill the adapter and swipe layout built in onCreateView.
 */
package com.app.hero.ui.live.kt

import adapter.SongAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.NotificationCenter
import app.async.WeakAsyncTask
import app.bgmusic.BgMusicPlaylist
import app.bgmusic.BgMusicDownloadQueue as BgmDownloadQueue
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseFragment
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout
import app.live.LiveManager
import com.aspsine.swipetoloadlayout.OnLoadMoreListener
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback

/**
 * type becomes the mode; values other than 1, 2 and 3 make loadPage load nothing.
 */
class LiveHostEditFragment(type: Int = 0) : BaseFragment(), OnLoadMoreListener {
    private var swipeLayout: SwipeToLoadLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SongAdapter? = null
    /**
     * Count of pages loaded so far; each fetch asks for currentPage + 1, so the first request is
     * for page 1.
     */
    private var currentPage = 0
    /**
     * Handed to SongAdapter as its backing queue and cancelled in onDestroy.
     */
    private val dataList = BgmDownloadQueue()

    private var mode = type

    /**
     * True while a load is pending; loadPage ignores calls until the load's onDone resets it.
     */
    private var loading = false

    /**
     * Only created for modes 2 and 3; in any other mode the async fetch returns null.
     */
    private var dataSource: BgMusicPlaylist? = null


    init {
        loading = false

        if (mode == 2 || mode == 3) {
            dataSource = BgMusicPlaylist()
        }

        // Registered under the same name that onDestroy unregisters, so the two calls must stay in
        // step.
        NotificationCenter.getInstance().register(this, "HostSingChangeBgMusicNotification", "HostSingChangeBgMusicNotification")
    }

    /**
     * Loads one page of fetchHotList for mode 2; a fresh load (more false) resets currentPage to 0
     * and empties the adapter before fetching.
     */
    private fun loadSongPage(more: Boolean) {
        if (!more) {
            currentPage = 0
            adapter?.clear()
        }

        // Set before launch so that a load-more or scroll event during the fetch is dropped by
        // loadPage.
        loading = true
        WeakAsyncTask.runAsync<LiveHostEditFragment, Message?>(this)
            .setPreExecute(object : TaskCallback<LiveHostEditFragment> {
                override fun onPreExecute(target: LiveHostEditFragment) {
                    if (adapter?.isLoadingVisible()!!) {
                        adapter?.setLoadingVisible(true)
                    } else {
                        swipeLayout?.setLoadingMore(true)
                    }
                }
            })
            .setAsyncExec(object : Action<LiveHostEditFragment, Message?> {
                // Runs off the UI thread; an exception or a missing dataSource yields null, which
                // onDone treats as a final empty page and uses to turn load more off.
                override fun execute(target: LiveHostEditFragment): Message? {
                    try {
                        return dataSource?.let {
                            it.fetchHotList(currentPage + 1)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return null
                    }
                }
            })
            .setCallback(object : AsyncDoneCallback<LiveHostEditFragment, Message?> {
                override fun onDone(target: LiveHostEditFragment, data: Message?) {
                    // A reply that arrives after the fragment is destroyed is dropped without
                    // touching any views.
                    if (target.isDestroyed) {
                        return
                    }

                    adapter?.setLoadingVisible(false)

                    // A null reply or a null obj adds no rows.
                    val datas = data?.obj as ArrayList<Any>?
                    if (datas != null) {
                        adapter?.addAll(datas)
                        adapter?.notifyDataSetChanged()
                    }

                    loading = false
                    swipeLayout?.setLoadingMore(false)
                    // Unless what is 2, load more stays enabled only for what 1, and a null reply
                    // disables it; currentPage advances whenever s() returns true, e.g. from 0 to
                    // 1, so the next fetch asks for page 2.
                    if (data?.what != 2) {
                        swipeLayout?.setLoadMoreEnabled(data?.what == 1)
                        if (swipeLayout?.s()!!) {
                            currentPage++
                        }
                    }
                }
            })
            .launch()
    }

    /**
     * Same flow as loadSongPage but pages through fetchMyRecords for mode 3; both methods share
     * currentPage and loading.
     */
    private fun loadLyricPage(more: Boolean) {
        if (!more) {
            currentPage = 0
            adapter?.clear()
        }

        loading = true
        WeakAsyncTask.runAsync<LiveHostEditFragment, Message?>(this)
            .setPreExecute(object : TaskCallback<LiveHostEditFragment> {
                override fun onPreExecute(target: LiveHostEditFragment) {
                    if (adapter?.isLoadingVisible()!!) {
                        adapter?.setLoadingVisible(true)
                    } else {
                        swipeLayout?.setLoadingMore(true)
                    }
                }
            })
            .setAsyncExec(object : Action<LiveHostEditFragment, Message?> {
                override fun execute(target: LiveHostEditFragment): Message? {
                    try {
                        return dataSource?.let {
                            it.fetchMyRecords(currentPage + 1)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return null
                    }
                }
            })
            .setCallback(object : AsyncDoneCallback<LiveHostEditFragment, Message?> {
                override fun onDone(target: LiveHostEditFragment, data: Message?) {
                    if (target.isDestroyed) {
                        return
                    }

                    adapter?.setLoadingVisible(false)

                    val datas = data?.obj as ArrayList<Any>?
                    if (datas != null) {
                        adapter?.addAll(datas)
                        adapter?.notifyDataSetChanged()
                    }

                    loading = false
                    swipeLayout?.setLoadingMore(false)
                    // Same paging rule as loadSongPage: a reply with what 2 leaves load-more state
                    // and currentPage as they are.
                    if (data?.what != 2) {
                        swipeLayout?.setLoadMoreEnabled(data?.what == 1)
                        if (swipeLayout?.s()!!) {
                            currentPage++
                        }
                    }
                }
            })
            .launch()
    }

    /**
     * Opened only from the search bar that mode 3 shows.
     */
    private fun openBgQueryActivity() {
        val intent = Intent(getActivity(), LiveHostBgQueryActivity::class.java)
        getActivity()?.startActivity(intent)
    }

    /**
     * Single entry point for loads, called from onResume, onLoadMore and the scroll listener; any
     * call made while a load is pending is ignored.
     */
    fun loadPage(more: Boolean) {
        if (loading) {
            return
        }

        // Mode 1 runs synchronously and ignores more: each call clears the list and refills it
        // with the whole current playlist.
        if (mode == 1) {
            loading = true

            swipeLayout?.setLoadingMore(false)
            adapter?.clear()
            adapter?.setLoadingVisible(true)
            adapter?.addAll(LiveManager.getInstance().getAudioConfig().playlist)
            adapter?.setLoadingVisible(false)

            loading = false
        } else if (mode == 2) {
            loadSongPage(more)
        } else if (mode == 3) {
            loadLyricPage(more)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.live_host_edit_page_view, container, false)
        val searchSongLayout = rootView.findViewById<View>(R.id.search_song_layout)
        if (mode == 3) {
            // An alpha of 51 out of 255 leaves the search box background about 20% opaque.
            searchSongLayout.findViewById<View>(R.id.search_song_layout_1).getBackground().setAlpha(51)
            searchSongLayout.setVisibility(View.VISIBLE)

            searchSongLayout.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openBgQueryActivity()
                    }
                })
        } else {
            searchSongLayout.setVisibility(View.GONE)
        }

        swipeLayout = rootView.findViewById<View?>(R.id.listViewLayout) as SwipeToLoadLayout?
        recyclerView = rootView.findViewById<View?>(R.id.swipe_target) as RecyclerView?
        adapter = getActivity()?.let { context ->
            SongAdapter(
                context,
                mode, dataList
            )
        }

        val layoutManager = LinearLayoutManager(getActivity()).apply {
            setOrientation(RecyclerView.VERTICAL)
        }
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        swipeLayout?.setTargetView(recyclerView)

        val footerView = LayoutInflater.from(getActivity())
            .inflate(R.layout.layout_classic_footer, swipeLayout, false)
        (footerView.findViewById<View?>(R.id.tvLoadMore) as TextView).setTextColor(Color.WHITE)
        swipeLayout?.setLoadMoreFooterView(footerView)
        swipeLayout?.setOnLoadMoreListener(this)
        // Load more starts off and is turned on only by a paged reply with what 1, so mode 1 never
        // enables it.
        swipeLayout?.setLoadMoreEnabled(false)

        recyclerView?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // When scrolling stops at the bottom of a non-empty list, asks for the next
                    // page, but only while s() returns true; loadPage still drops the call if a
                    // load is pending.
                    if (swipeLayout?.s()!!) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = recyclerView.getLayoutManager()
                            val total = layoutManager?.getItemCount()!!
                            if (total > 0) {
                                if (!recyclerView.canScrollVertically(1)) {
                                    onLoadMore()
                                }
                            }
                        }
                    }
                }
            })

        // Drag-to-reorder exists only for mode 1, the playlist copied from LiveManager.
        if (mode == 1) {
            val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Vertical drags only; a swipe flag of 0 turns swiping off.
                    val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                    val swipeFlags = 0
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    val from = viewHolder.getBindingAdapterPosition()
                    val to = target.getBindingAdapterPosition()

                    // Both positions must fall within the adapter's dataCount, so rows past the
                    // data are never moved; true is returned even when no move happens.
                    if (from < (adapter?.dataCount() ?: 0)) {
                        if (to < (adapter?.dataCount() ?: 0)) {
                            adapter?.moveItem(from, to)
                        }
                    }
                    return true
                }

                override fun isItemViewSwipeEnabled(): Boolean {
                    return false
                }

                override fun isLongPressDragEnabled(): Boolean {
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }
            })

            touchHelper.attachToRecyclerView(recyclerView)
        }

        return rootView
    }

    override fun onDestroy() {
        NotificationCenter.getInstance().unregister("HostSingChangeBgMusicNotification", this)
        // Cancels whatever remains in the queue shared with the adapter before the fragment is
        // torn down.
        dataList.cancelAll()
        super.onDestroy()
    }

    /**
     * In mode 1 the list is rebuilt on each resume, so it shows the playlist as it stands when the
     * host comes back.
     */
    override fun onResume() {
        super.onResume()
        if (this.mode == 1) {
            loadPage(false)
        }
    }

    /**
     * Only redraws rows; posting to recyclerView runs the refresh on the UI thread, and nothing
     * happens before onCreateView sets recyclerView.
     */
    fun HostSingChangeBgMusicNotification() {
        recyclerView?.post(object : Runnable {
            override fun run() {
                adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Called by SwipeToLoadLayout's footer and by the scroll listener; in modes 2 and 3 it appends
     * the next page.
     */
    override fun onLoadMore() {
        loadPage(true)
    }
}
