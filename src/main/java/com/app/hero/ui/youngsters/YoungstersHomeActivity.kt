/*
 * Shows a paged list of youngsters-mode songs under a top bar that links to search and to the mode
 * settings screen. onCreate wires the views and asks for page 1. loadPage sets the isLoading guard
 * and starts a worker thread, where fetchSongs fetches and tags the songs. onSongsLoaded then
 * applies them on the main thread and clears the guard. Later pages come from scrolling to the
 * footer, tapping its more text or retrying after an error, and each asks for currentPage + 1.
 * Scrolling also switches the title between an enlarged style with the state layout shown and a
 * centered style with it hidden.
 */
package com.app.hero.ui.youngsters

import app.util.DeviceInfo
import app.util.AppUtils
import app.util.MessageHelper
import app.chorus.download.DownloadManager
import app.chorus.download.SongListManager
import app.songs.YoungstersApi
import com.app.hero.ui.QuerySongActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.context.HeroApplication
import adapter.YoungstersSongAdapter as ByteCodec
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

class YoungstersHomeActivity: BaseActivity(), AbsListView.OnScrollListener {
    private var topLayout: LinearLayout? = null
    private var songListView: ListView? = null
    private var progressLayout: View? = null
    private var loadErrorView: View? = null
    private var footerView: View? = null
    /**
     * Last page that returned songs. It starts at 0, so the first request is page 1, and it only
     * advances on a non-empty result, so a failed page is asked for again on retry.
     */
    private var currentPage = 0
    /**
     * Set before a fetch starts and cleared only in onSongsLoaded, so the scroll, footer and retry
     * triggers can't start a second fetch while one is running.
     */
    private var isLoading = false
    private var songAdapter: ByteCodec? = null
    private val songLoader = YoungstersApi()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youngsters_home)

        val activity = this
        isLoading = false

        topLayout = findViewById<LinearLayout>(R.id.topLayout)
        val statusBarHeight = DeviceInfo.getStatusBarHeight(activity)
        val layoutParams = topLayout?.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        topLayout?.layoutParams = layoutParams
        topLayout?.let { topBar ->
            val searchIcon = topBar.findViewById<View>(R.id.right_icon)
            searchIcon?.setOnClickListener { onSearchClick(activity, it) }

            val stateLayout = topBar.findViewById<RelativeLayout>(R.id.youngstersStateLayout)
            stateLayout?.setOnClickListener { openSetActivity(activity, it) }
        }

        songListView = findViewById<ListView>(R.id.songListView)
        progressLayout = findViewById(R.id.progressLayout)
        loadErrorView = findViewById(R.id.loadErrorAgainLayout)
        loadErrorView?.let { view ->
            view.setOnClickListener { onRetryClick(activity, it) }
            view.visibility = View.GONE
        }

        songAdapter = ByteCodec(activity)
        songAdapter?.bindTo(songListView!!)
        songListView?.adapter = songAdapter
        songListView?.setOnScrollListener(activity)

        // currentPage is 0 here, so this requests page 1 and shows the full-screen progress
        // layout.
        loadPage(currentPage + 1)
    }

    override fun onDestroy() {
        DownloadManager.getInstance().removeListener(songAdapter)
        songAdapter?.release()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the activity is not finished and leaving goes
            // through the exit dialog instead.
            ActivityStack.getInstance().showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Registers the adapter for download events each time the screen resumes; onDestroy
        // removes it before the adapter is released.
        DownloadManager.getInstance().addListener(songAdapter)
        songAdapter?.resume()
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        songAdapter?.setScrollState(scrollState)
        // Once the footer is added, the list count includes it, so this is true when the footer
        // row is the last visible one.
        val lastItem = view!!.lastVisiblePosition == view.count - 1
        // footerView is null until a page with songs arrives and is hidden after an empty page, so
        // in both cases scrolling to the end starts no load.
        if (lastItem && footerView?.visibility == View.VISIBLE) {
            loadPage(currentPage + 1)
        }

        if (view.firstVisiblePosition == 0) {
            val firstVisibleItem = view.getChildAt(0) as ViewGroup
            // The enlarged title applies while the first row is within 52dp of the top. For
            // example, where 52dp is 104px, a row at top -40 with no padding gives 40 < 104 and
            // keeps it.
            if (Math.abs(firstVisibleItem.top + firstVisibleItem.paddingTop) < AppUtils.dipToPx(this, 52f)) {
                if (topLayout?.findViewById<RelativeLayout>(R.id.youngstersStateLayout)?.visibility == View.VISIBLE) {
                    return
                }
                val titleView = topLayout?.findViewById<TextView>(R.id.titleText)
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                titleView?.setTextColor(Color.parseColor("#FB5572"))
                titleView?.gravity = Gravity.CENTER_VERTICAL
                topLayout?.let { topBar ->
                    topBar.findViewById<RelativeLayout>(R.id.youngstersStateLayout)?.visibility = View.VISIBLE
                }
            } else {
                hideTitleBar()
            }
        }
        else {
            hideTitleBar()
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int,
                          visibleItemCount: Int, totalItemCount: Int) {
    }

    private fun loadPage(page: Int) {
        if (isLoading) return
        isLoading = true
        // Page 1 shows the full-screen progress layout, while later pages load behind the footer
        // without it. Any earlier error view is hidden before the new attempt.
        if (page == 1) progressLayout?.visibility = View.VISIBLE else progressLayout?.visibility = View.GONE
        loadErrorView?.visibility = View.GONE

        val activity = this
        Thread { fetchSongs(activity, page) }.start()
    }

    /** 获取指定页的青少年歌单 */
    private fun fetchSongs(activity: YoungstersHomeActivity, page: Int) {
        Thread.currentThread().priority = Thread.MAX_PRIORITY
        // Runs on the worker thread and touches only songLoader and SongListManager; all view
        // changes are left to onSongsLoaded on the main thread.
        val songs = activity.songLoader.getSongList(page)
        SongListManager.getInstance().attachDownloadState(songs)
        HeroApplication.postToMainThread { onSongsLoaded(activity, songs, page) }
    }

    /** 青少年列表加载回调 */
    private fun onSongsLoaded(activity: YoungstersHomeActivity, songs: ArrayList<*>?,
                              page: Int) {
        activity.progressLayout?.visibility = View.GONE
        // A null list means the request failed, while an empty list means there are no more pages.
        if (songs != null) {
            if (page == 1) activity.songAdapter?.clear()
            if (songs.size > 0) {
                // Example: with currentPage 2, page 3 returning songs makes currentPage 3, so the
                // next trigger asks for page 4.
                activity.currentPage++
                activity.songAdapter?.addAll(songs)
                activity.addFooterView()
            } else {
                // Hiding the footer stops the scroll trigger in onScrollStateChanged from asking
                // for more pages.
                activity.footerView?.visibility = View.GONE
            }
            activity.songAdapter?.notifyDataSetChanged()
        } else {
            MessageHelper.showFailToast("歌单加载失败")
            // Only a failed first page shows the retry view; later failures show the toast and
            // leave the list as it is.
            if (page == 1) activity.loadErrorView?.visibility = View.VISIBLE
        }
        // Cleared on both success and failure, so the next trigger can start a fetch.
        activity.isLoading = false
    }

    private fun onMoreClick(activity: YoungstersHomeActivity, view: View) {
        activity.loadPage(activity.currentPage + 1)
    }

    private fun onSearchClick(activity: YoungstersHomeActivity, view: View) {
        QuerySongActivity.launch(activity, null, false)
    }

    private fun openSetActivity(activity: YoungstersHomeActivity, view: View) {
        val intent = Intent(activity, YoungstersSetActivity::class.java)
        activity.startActivity(intent)
    }

    private fun onRetryClick(activity: YoungstersHomeActivity, view: View) {
        // currentPage was not advanced by the failed load, so this retries the same page.
        activity.loadPage(activity.currentPage + 1)
    }

    /** 添加列表底部视图 */
    private fun addFooterView() {
        // The footer is inflated and added once; the calls made after each later non-empty page do
        // nothing.
        if (footerView == null) {
            val activity = this
            val inflater = LayoutInflater.from(activity)
            footerView = inflater.inflate(R.layout.footer_more_view, null)
            footerView?.let { view ->
                val moreLayout = view.findViewById<View>(R.id.moreLayout) as LinearLayout
                moreLayout.visibility = View.VISIBLE
                val moreTxt = view.findViewById<View>(R.id.moreTxt) as TextView
                songListView?.addFooterView(footerView)
                moreTxt.setOnClickListener { onMoreClick(activity, it) }
            }
        }
    }

    private fun hideTitleBar() {
        // Returns early when the state layout is already hidden, so the default title style is
        // applied once per collapse.
        if (topLayout?.findViewById<RelativeLayout>(R.id.youngstersStateLayout)?.visibility == View.GONE) {
            return
        }
        val titleView = topLayout?.findViewById<TextView>(R.id.titleText)
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        titleView?.setTextColor(Color.BLACK)
        titleView?.gravity = Gravity.CENTER
        topLayout?.findViewById<RelativeLayout>(R.id.youngstersStateLayout)?.visibility = View.GONE
    }
}
