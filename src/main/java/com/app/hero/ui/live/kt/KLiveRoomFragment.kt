/*
 * Hosts a five-page pager of K-song room lists inside a vertical scroll view, with an ad banner
 * poster above it and a tab strip that pins to the top once the poster scrolls off. onViewCreated
 * builds the views, tabs and pager, shows any cached ad list at once, and 100 ms later starts an
 * async ad load; its result refreshes the banner and then checks whether the ad cache has expired.
 * Scroll callbacks from InterceptScrollView pin or unpin the tabs, swap the title bar, collapse or
 * expand the note panel, and are passed on to the current page. The pageViews map is shared: the
 * adapter, the lifecycle hooks and the scroll forwarding all read pages from it. On every start a
 * background thread loads notes and, if there are any, puts a note fragment into a child
 * container.
 */
package com.app.hero.ui.live.kt

import advert.AdvertItem
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.api.ServerApi
import app.api.TalentBangRepository
import app.async.WeakAsyncTask
import banner.BannerView
import app.callback.Action
import app.callback.AsyncDoneCallback
import app.callback.TaskCallback
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.context.BaseFragment
import com.app.hero.ui.context.HeroApplication
import com.app.hero.ui.context.ScreenAdapter
import com.app.hero.ui.customview.AutofitViewPager
import com.app.hero.ui.customview.InterceptScrollView
import com.app.hero.ui.live.LiveRoomFindActivity
import com.app.hero.ui.live.view.BaseRoomView
import com.app.hero.ui.live.view.KLiveHistoryGateView
import com.app.hero.ui.live.view.KLiveKeepGateView
import com.app.hero.ui.live.view.LiveRoomView
import com.app.hero.ui.live.view.KLivePublicView
import com.app.hero.ui.live.view.KLiveRecommendView
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import java.util.ArrayList
import java.util.HashMap
import app.ktv.note.KtvNoteFragment
import app.ktv.note.NoteRepository
import app.chorus.download.UserSession
import app.util.AppUtils
import app.util.DataCache
import app.util.DeviceInfo
import app.util.DialogManager
import util.Logger
import app.util.Prefs
import app.util.StorageUtil

/**
 * K歌房新页面
 */
@Deprecated(
    "refactoring",
    ReplaceWith("com.app.hero.ui.live.list.KLiveRoomFragment")
)
class KLiveRoomFragment : BaseFragment(), InterceptScrollView.ScanScrollListener {

    /**
     * Ads parsed from the cache or fetched from the server; null or empty makes updateRoomAd hide
     * the banner area.
     */
    private var roomAdList: ArrayList<AdvertItem>? = null

    /**
     * The live banner; it is destroyed before each replacement and in onDestroy so that only one
     * instance is ever active.
     */
    private var roomAdHelper: BannerView? = null
    private var tabHelper: TalentBangRepository? = null

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: AutofitViewPager
    private lateinit var scrollView: InterceptScrollView
    private lateinit var containerTop: LinearLayout
    private lateinit var containerNormal: LinearLayout

    private var posterLayout: View? = null
    private var kroomAdLayout: RelativeLayout? = null
    private var ktvPagerLayout: LinearLayout? = null
    private var viewLayoutKLive: RelativeLayout? = null
    private var progressLayout: LinearLayout? = null
    private var pagerAdapter: KLiveRoomPagerAdapter? = null
    private var ktvNoteFragment: KtvNoteFragment? = null

    private var inputMethodManager: InputMethodManager? = null

    /**
     * Index of the page that receives forwarded scroll and resume hooks; the pager listeners keep
     * it in step with viewPager.currentItem.
     */
    private var currentPosition: Int = 0
    /**
     * Last vertical offset reported by onScrollChanged; onPageSelected uses it to restore the
     * scroll when the page changes.
     */
    private var scrollY: Int = 0
    /**
     * True while tabLayout is a child of containerTop, that is, while it is pinned.
     */
    private var isTopFixed: Boolean = false

    /**
     * One title per page; its size sets the adapter count, the offscreen page limit and the
     * scrollPositions keys.
     */
    private val tabTitles = arrayOf("推荐", "公共", "收藏", "足迹", "包厢")
    private val tabTextSizeNormal: Int = 15
    private val tabTextSizeSelected: Int = 17


    /**
     * Taken from the activity stack when the fragment is constructed; setActivity can replace it,
     * but only the value held when initViews runs reaches the adapter.
     */
    private var hostActivity: Activity? = ActivityStack.getInstance().topActivity

    /**
     * 保存每个页面的滚动位置
     */
    private val scrollPositions = HashMap<Int, Int>()

    /**
     * 保存加载的page页面，方便获取和管理
     */
    private var pageViews = HashMap<Int, BaseRoomView?>()

    /**
     * Loads the current user's notes on a new thread so storage work stays off the main thread,
     * then posts back to show them. An empty or null list does nothing, and any exception on
     * either thread is only logged. The whole check is skipped when DialogManager reports that no
     * dialog may be shown now.
     */
    private fun checkKtvNoteData() {
        Logger.kLog("ktv note --->>> checkKtvNoteData")
        if (DialogManager.canShowDialog()) {
            Thread({
                try {
                    val noteRepository = NoteRepository()
                    val userId = UserSession.getInstance().userId
                    val noteList = noteRepository.loadNotes(userId)
                    if (!noteList.isNullOrEmpty()) {
                        HeroApplication.postToMainThread {
                            try {
                                val currentActivity = activity
                                // The posted block may run after the fragment or its activity has
                                // gone, so the child transaction is only built while the activity
                                // is a live BaseActivity and this fragment is not destroyed.
                                if (currentActivity != null && currentActivity is BaseActivity
                                    && !currentActivity.destroyed && !currentActivity.isFinishing && !isDestroyed
                                ) {
                                    val ktvNoteFragment =
                                        KtvNoteFragment()
                                    // Kept in the field so the scroll callbacks can collapse and
                                    // expand it later.
                                    this.ktvNoteFragment = ktvNoteFragment
                                    val bundle = Bundle()
                                    bundle.putSerializable("note_list", noteList)
                                    ktvNoteFragment.arguments = bundle
                                    val transaction: FragmentTransaction =
                                        childFragmentManager.beginTransaction()
                                    Logger.kLog("ktv note --->>> replace ktvNoteFragment:$ktvNoteFragment")
                                    // replace swaps out a note fragment left by an earlier
                                    // onStart, so repeated starts keep at most one in the
                                    // container.
                                    transaction.replace(
                                        R.id.ktv_live_note_layout,
                                        ktvNoteFragment
                                    )
                                    transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
                                    transaction.commit()
                                }
                            } catch (e: Exception) {
                                Logger.kLog("ktv note --->>> replace fragment err:" + e.localizedMessage)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.kLog("ktv note --->>> checkKtvNoteData err:" + e.localizedMessage)
                }
            }).start()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.kt_live_room_fragment_layout, container, false)
        Logger.kLog("LAYOUT_INFLATER_SERVICE   layout  $layout")
        // A focusable root lets the view take focus instead of a child input field.
        layout?.isFocusable = true
        return layout
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.kLog("ktv note --->>> KLiveRoomFragment onDestroy")
        // Releases the banner when the fragment is destroyed; the field is then nulled so later
        // updateRoomAd calls start fresh.
        if (roomAdHelper != null) {
            roomAdHelper!!.destroy()
        }
        roomAdHelper = null
    }

    override fun onResume() {
        super.onResume()

        // Only resumes the current page when its index has an entry in the map and the adapter
        // exists, which is the case once initViews has run.
        if (currentPosition < pageViews.size && pagerAdapter != null) {
            pageViews[currentPosition]?.onHostResume()
        }
        (pageViews[2] as? KLiveKeepGateView)?.refreshData()
        (pageViews[3] as? KLiveHistoryGateView)?.refreshData()
    }

    override fun onStart() {
        super.onStart()
        Logger.kLog("ktv note --->>> KLiveRoomFragment onStart")
        // Runs on every start, not only the first, so returning to the fragment re-checks the
        // notes.
        checkKtvNoteData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initViews must come first: it binds posterLayout, kroomAdLayout and ktvPagerLayout,
        // which updateRoomAd below reads.
        initViews()
        initTopBar()


        val api = DataCache
        val pathManager = StorageUtil

        // When cached ad text exists for the current user key, it is parsed and shown at once,
        // before the delayed load runs.
        if (api.exists(pathManager.getCurrentUserKey())) {
            roomAdList = ServerApi.getInstance().parseAdvertList(api.readText(pathManager.getCurrentUserKey()), null)
            updateRoomAd()
        }

        // 100毫秒后去加载广告图
        HeroApplication.postToMainThreadDelayed(this::loadAdDelayed, 100)
    }

    /**
     * The delayed post can fire after the fragment is destroyed, so the load starts only while it
     * is still alive.
     */
    private fun loadAdDelayed() {
        if (!isDestroyed) {
            loadAd(true)
        }
    }

    private fun initViews() {

        // Runs first so the poster's child layouts exist before setHeight reads kroomAdLayout
        // below.
        findPosterViews()

        progressLayout = requireView().findViewById(R.id.progressLayout)

        tabHelper = TalentBangRepository()
        viewPager = requireView().findViewById(R.id.viewPager)
        tabLayout = requireView().findViewById(R.id.tabLayout)
        viewLayoutKLive = requireView().findViewById(R.id.view_layout_k_live)
        pagerAdapter = KLiveRoomPagerAdapter()
        // The adapter keeps its home-activity fallback when hostActivity is null.
        hostActivity?.let { pagerAdapter?.setActivity(it) }


        viewPager.adapter = pagerAdapter
        for (i in tabTitles.indices) {
            scrollPositions[i] = 0
        }

        // Replaced with a fresh, prefilled map, so instantiateItem finds an existing view for each
        // of positions 0 to 4. These same instances are what onResume, onScanScroll and
        // onPageSelected reach.
        pageViews = HashMap()
        pageViews[0] = KLiveRecommendView(context)
        pageViews[1] = KLivePublicView(context)
        pageViews[2] = KLiveKeepGateView(context)
        pageViews[3] = KLiveHistoryGateView(context)
        pageViews[4] = LiveRoomView(context)

        // A limit equal to the page count keeps all five pages attached, so switching tabs never
        // destroys a page's state.
        viewPager.offscreenPageLimit = tabTitles.size
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after this call or they would be lost.
        tabLayout.setupWithViewPager(viewPager)

        val tabCount = tabLayout.tabCount
        for (i in 0 until tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.customView = createTabView(i)
            }
        }
        containerTop = requireView().findViewById(R.id.container_top)
        containerNormal = requireView().findViewById<LinearLayout>(R.id.container_normal)
        containerNormal.isFocusable = true
        containerNormal.isFocusableInTouchMode = true
        containerNormal.requestFocus()


        scrollView = requireView().findViewById<InterceptScrollView>(R.id.scrollView)

        scrollView.setScanScrollChangedListener(this)
        scrollView.setScrollChangedListener { l, t, oldl, oldt -> onScrollChanged(l, t, oldl, oldt) }
        // Computed once here and reused as the pager scroll height on every page selection.
        var setHeight: Int = ScreenAdapter.screenHeight + (kroomAdLayout?.height ?: 0)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // State 1 is dragging and state 2 is settling. When a swipe settles on another
                // page, the offset is stored under the old index before currentPosition moves. For
                // example, swiping from page 0 at scrollY 800 to page 1 stores scrollPositions[0]
                // = 800.
                if (state == 1) {
                    currentPosition = viewPager.currentItem
                } else if (state == 2 && currentPosition != viewPager.currentItem) {
                    scrollPositions[currentPosition] = scrollY
                    currentPosition = viewPager.currentItem
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Falls back to 27.5% of screen height when the poster is not yet measured, then
                // subtracts 40. On a 2000 px screen this gives 550 - 40 = 510. A scrollY of 300 is
                // restored as is, while 900 is clamped to 510 so the tabs stay near the top.
                var posterHeight =  posterLayout!!.height
                if(posterHeight <= 0){
                    posterHeight = (ScreenAdapter.screenHeight * 0.275f).toInt()
                }
                posterHeight -= 40
                viewPager.setScrollHeight(setHeight)
                if (scrollY < posterHeight) {
                    scrollView.scrollTo(0, scrollY)
                } else {
                    scrollView.scrollTo(0, posterHeight)
                }

                // Tells the new page it is selected and resyncs currentPosition, because a tab tap
                // changes pages without going through the drag states.
                if (position < pageViews.size && pagerAdapter != null) {
                    val view = pageViews[position]
                    if (view != null) {
                        view.onSelected(position)
                        currentPosition = viewPager.currentItem
                    }
                }

                // The input manager is fetched lazily once. On each page change the soft keyboard
                // is hidden, then focus moves to containerNormal so no input field on the old page
                // keeps it.
                if (inputMethodManager == null) {
                    inputMethodManager = (activity!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager?
                }

                if (inputMethodManager != null) {
                    inputMethodManager!!.hideSoftInputFromWindow(
                        activity!!.window.decorView.windowToken, 0
                    )
                }
                containerNormal.isFocusable = true
                containerNormal.isFocusableInTouchMode = true
                containerNormal.requestFocus()
            }
        })

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // false switches the page without animation, which fires onPageSelected above.
                    viewPager.setCurrentItem(tab.position, false)
                    val customView = tab.customView
                    if (customView != null) {
                        // Tabs whose custom view lacks the text view are left unstyled.
                        if (customView.findViewById<View>(R.id.tab_item_textview) != null) {
                            val textView = customView.findViewById<TextView>(R.id.tab_item_textview)
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSelected.toFloat())
                            textView.setTextColor(ContextCompat.getColor(context!!, R.color.ktv_tab_selected))
                            textView.paint.isFakeBoldText = true
                            customView.findViewById<View>(R.id.tab_item_sel_point).visibility = View.VISIBLE
                        }
                    }
                }
            }

            // Reverses the selected styling: normal size, unselected colour, no fake bold, and the
            // marker made invisible, so the layout does not shift.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                if (customView != null) {
                    if (customView.findViewById<View>(R.id.tab_item_textview) != null) {
                        val textView = customView.findViewById<TextView>(R.id.tab_item_textview)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeNormal.toFloat())
                        textView.setTextColor(ContextCompat.getColor(context!!, R.color.ktv_tab_unselected))
                        textView.paint.isFakeBoldText = false
                        customView.findViewById<View>(R.id.tab_item_sel_point).visibility = View.INVISIBLE
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Explicitly starts on the first page, which createTabView already styled as selected.
        viewPager.currentItem = 0
    }


    /**
     * Only affects the adapter if called before initViews runs.
     */
    fun setActivity(activity: Activity?) {
        this.hostActivity = activity
    }

    /**
     * Forwards scan scrolls to the current page along with its index, once the adapter exists.
     */
    override fun onScanScroll() {
        if (pagerAdapter != null) {
            pageViews[currentPosition]?.onScanScroll(currentPosition)
        }
    }

    /**
     * When scrolling goes idle, the note panel expands again, the counterpart of the collapse in
     * onScrollChanged.
     */
    override fun onScanScrollIdle() {
        if(ktvNoteFragment != null){
            ktvNoteFragment!!.expand()
        }
    }

    /**
     * Records the offset, then pins the tab strip once the scroll reaches the poster height, using
     * the same 27.5% fallback as onPageSelected. On a 2000 px screen with an unmeasured poster, t
     * = 550 moves the tabs into containerTop, and t = 549 moves them back.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

        scrollY = t

        // collapse the note view once the page is scrolled
        if(t > 0){
            if (ktvNoteFragment != null) {
                ktvNoteFragment!!.collapse()
            }
        }

        var height =  posterLayout!!.height
        if(height <= 0){
            height = (ScreenAdapter.screenHeight * 0.275f).toInt()
        }

        // The parent checks make each move happen once per crossing, so the view is never added to
        // two parents.
        if (t >= height && tabLayout.parent == containerNormal) {
            containerNormal.removeView(tabLayout)
            containerTop.addView(tabLayout)
            isTopFixed = true
        } else if (t < height && tabLayout.parent == containerTop) {
            containerTop.removeView(tabLayout)
            // Index 1 puts the tabs back in their original slot as the second child of
            // containerNormal.
            containerNormal.addView(tabLayout, 1)
            isTopFixed = false
        }

        // At the very top the default title shows and the right icon's top margin is aligned with
        // it. From 50 px down, the focused title shows with no icon margin. Offsets from 1 to 49
        // change nothing, so the previous state stays.
        if (0 >= t) {

            val defTitleView = requireView().findViewById<RelativeLayout>(R.id.topLayout)
            defTitleView.findViewById<View>(R.id.top_def_titleView).visibility = View.VISIBLE
            defTitleView.findViewById<View>(R.id.top_focus_titleView).visibility = View.GONE
            val rightParams = defTitleView.findViewById<View>(R.id.right_icon).layoutParams as RelativeLayout.LayoutParams
            val layoutParams = defTitleView.findViewById<View>(R.id.top_def_titleView).layoutParams as RelativeLayout.LayoutParams
            rightParams.topMargin = layoutParams.topMargin

        } else if (t >= 50) {

            val defTitleView = requireView().findViewById<RelativeLayout>(R.id.topLayout)

            defTitleView.findViewById<View>(R.id.top_def_titleView).visibility = View.GONE
            defTitleView.findViewById<View>(R.id.top_focus_titleView).visibility = View.VISIBLE
            val params = defTitleView.findViewById<View>(R.id.right_icon).layoutParams as RelativeLayout.LayoutParams
            params.topMargin = 0
        }
    }

    /**
     * Builds one tab's custom view with its title and a selection marker.
     */
    private fun createTabView(position: Int): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_tab, null)
        val mTxtTitle = view.findViewById<TextView>(R.id.tab_item_textview)
        mTxtTitle.text = tabTitles[position]
        val mPointView = view.findViewById<LinearLayout>(R.id.tab_item_sel_point)

        // Page 0 is the initial selection, so its tab starts in the selected style.
        // setTextSize(float) uses sp, the same unit as the listener.
        if (position == 0) {
            mTxtTitle.setTextSize(tabTextSizeSelected.toFloat())
            mTxtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.home_tab_selected))
            mTxtTitle.getPaint().setFakeBoldText(true)
            mPointView.visibility = View.VISIBLE
        } else {
            mTxtTitle.getPaint().setFakeBoldText(false)
            mPointView.visibility = View.INVISIBLE
        }
        return view
    }

    private fun initTopBar() {
        // The title bar is pushed down by the status-bar height so it sits below a bar that the
        // immersion setup draws over. The second ImmersionBar call leaves the status bar with dark
        // font as the final state.
        ImmersionBar.with(requireActivity()).statusBarDarkFont(false).init()

        val defTitleView = requireView().findViewById<RelativeLayout>(R.id.topLayout)
        val statusBarHeight = DeviceInfo.getStatusBarHeight(activity)

        val layoutParams = defTitleView.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        defTitleView.setLayoutParams(layoutParams)


        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init()

        val rightIcon = defTitleView.findViewById<View>(R.id.right_icon)
        rightIcon.setOnClickListener { view: View? ->
            openLiveRoomFind(
                view
            )
        }
    }

    /**
     * Serves the prebuilt page views by index and builds a page only if its map slot is empty,
     * storing it back so later lookups reuse it.
     */
    inner class KLiveRoomPagerAdapter : PagerAdapter() {

        private var mContext: Context? = null
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view: BaseRoomView? = pageViews[position]
            // 当前activity引用
            if (mContext == null) {
                // Without a prior setActivity, the pages are created with the home activity from
                // the activity stack.
                mContext = ActivityStack.getInstance().homeActivity
            }
            if (view == null) {
                Logger.kLog("KLiveRoomFragment    mContext   $mContext")
                val context = mContext
                view = when (position) {
                    0 -> KLiveRecommendView(context)
                    1 -> KLivePublicView(context)
                    2 -> KLiveKeepGateView(context)
                    3 -> KLiveHistoryGateView(context)
                    4 -> LiveRoomView(
                        context
                    )
                    else -> null
                }
                pageViews[position] = view
            }
            container.addView(view)
            return view!!
        }

        fun setActivity(activity: Activity) {
            Logger.kLog("KLiveRoomFragment     setActivity  $activity")
            mContext = activity
        }

        /**
         * Only detaches the view; its entry stays in pageViews, so the same instance is re-added
         * if the page is instantiated again.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val fragment = obj as View
            container.removeView(fragment)
        }

        override fun getCount(): Int {
            return tabTitles.size
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged re-instantiate all pages, which then come
         * back from the map.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * Each page object is the view itself, so identity is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }

    /**
     * Returns the live map rather than a copy; callers see later replacements.
     */
    fun getPageViews(): HashMap<Int, BaseRoomView?> {
        return pageViews
    }

    private fun findPosterViews() {
        posterLayout = requireView().findViewById<View>(R.id.posterLayout)
        kroomAdLayout = posterLayout?.findViewById(R.id.kroom_ad_layout)
        ktvPagerLayout = posterLayout?.findViewById(R.id.ktvPagerLayout)
    }

    /**
     * Called from the async step. If the user's cache entry exists, it is parsed. Otherwise the
     * entry's directory is cleared and the list is fetched from the server for that key.
     */
    private fun loadCachedAds() {
        val api = DataCache
        val pathManager = StorageUtil

        if (api.exists(pathManager.getCurrentUserKey())) {
            roomAdList = ServerApi.getInstance().parseAdvertList(api.readText(pathManager.getCurrentUserKey()), null)
        } else {
            api.clearDir(pathManager.getCurrentUserKey(), true)
            roomAdList = ServerApi.getInstance().getKroomAdvertList(pathManager.getCurrentUserKey())
        }
    }

    /**
     * Chains three steps on this fragment: pre-execute hides the loading view, the async step
     * loads ads, and the done callback applies them. false does nothing.
     */
    private fun loadAd(loadAd: Boolean) {
        if (loadAd) {
            WeakAsyncTask.runAsync<KLiveRoomFragment, Message?>(this)
                .setPreExecute(AdSuccessCallback())
                .setAsyncExec(AdRequestCallback())
                .setCallback(AdResultCallback())
                .launch()
        }
    }

    /**
     * Despite the name, this runs before the request and only hides the loading layout.
     */
    private class AdSuccessCallback : TaskCallback<KLiveRoomFragment> {
        override fun onPreExecute(thiz: KLiveRoomFragment) {
            thiz.hideLoading()
        }
    }

    private fun hideLoading() {
        progressLayout?.visibility = View.GONE
    }

    /**
     * Loads the ad list into the fragment's field and returns a message marked -1000; onDone does
     * not read it.
     */
    private class AdRequestCallback : Action<KLiveRoomFragment, Message?> {
        override fun execute(thiz: KLiveRoomFragment): Message? {
            val msg = Message.obtain()
            msg.what = -1000

            thiz.loadCachedAds()

            return msg
        }
    }

    private class AdResultCallback : AsyncDoneCallback<KLiveRoomFragment, Message?> {

        /**
         * Returns early if the fragment was destroyed during the load. Otherwise it hides
         * progress, shows the ads, and only then checks cache expiry, so a refetch can replace
         * what was just shown.
         */
        override fun onDone(thiz: KLiveRoomFragment, msg: Message?) {
            if (thiz.isDestroyed) {
                return
            }

            thiz.hideProgress()

            thiz.updateRoomAd()

            thiz.updateAdCache()
        }
    }

    /**
     * The due time is stored in seconds and converted to milliseconds, e.g. 3600 becomes
     * 3,600,000. A refetched list replaces the banner; failures are ignored, and the current
     * banner stays as is.
     */
    private fun updateAdCache() {
        Thread({
            try {
                val timeout = Prefs.getLong(AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME), 0)
                val cache = DataCache
                val pathManager = StorageUtil

                // timeout is the due time read from prefs, defaulting to 0 when unset.
                if (cache.isExpired(pathManager.getCurrentUserKey(), timeout * 1000)) {
                    Logger.kLog("更新k歌房广告缓存")
                    cache.clearSaveDir()
                    val list = ServerApi.getInstance().getKroomAdvertList(pathManager.getCurrentUserKey())
                    // A null result leaves the current banner. The post re-checks isDestroyed
                    // because the fetch may outlive the fragment.
                    if (list != null) HeroApplication.postToMainThread { if (!isDestroyed) { roomAdList = list; updateRoomAd() } }
                }
            } catch (e: Exception) {
            }
        }).start()
    }

    private fun hideProgress() {
        progressLayout?.visibility = View.GONE
    }

    /**
     * Shows a banner for a non-empty list, or hides the area otherwise. Either way the old banner
     * is destroyed first, and the boolean pref records whether ads are showing.
     */
    private fun updateRoomAd() {
        if (roomAdList != null && roomAdList!!.size > 0) {
            if (roomAdHelper != null) {
                roomAdHelper!!.destroy()
            }
            // Built over kroomAdLayout and ktvPagerLayout, which findPosterViews bound earlier.
            roomAdHelper = BannerView(activity, kroomAdLayout, roomAdList, ktvPagerLayout)
            kroomAdLayout?.visibility = View.VISIBLE

            // 保存是否有广告的标志
            Prefs.putBoolean("isKRoomAdShow", true)
        } else {
            if (roomAdHelper != null) {
                roomAdHelper!!.destroy()
            }
            roomAdHelper = null
            kroomAdLayout?.visibility = View.GONE

            // 保存是否有广告的标志
            Prefs.putBoolean("isKRoomAdShow", false)
        }
    }

    /**
     * Opens the room search screen from the title bar's right icon.
     */
    private fun openLiveRoomFind(view: View?) {
        val intent = Intent(activity, LiveRoomFindActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only calls through to super.
     */
    @SuppressLint("NewApi")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
