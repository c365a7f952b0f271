/*
 * Shows a tab strip over a ViewPager of live-room pages, with a collapsible ad banner above it.
 * setupViews wires the search bar, status-bar insets, tabs and pager, tracks the app bar offset,
 * and then starts the ad load. loadAdPanel takes the ad list from the per-user cache or the
 * server, and updateAdPanel swaps the BannerView on the main thread; checkAdDueTime then refreshes
 * the list once the stored due time has passed. cachedLoginState is shared with AdTabPagerAdapter:
 * onResume syncs it with the session VIP flag, and notifyDataSetChanged rebuilds pages 2 and 3.
 * adVisibleStateFlow publishes whether the banner is shown and not scrolled away.
 */
package com.app.hero.ui.live.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.api.ServerApi
import app.chorus.download.UserSession
import app.ids.launch
import app.login.LoginFragment
import app.mvvm.LayoutFragment
import app.obtafen.ObtaFenManager
import app.obtafen.SongPage
import app.util.AppUtils
import app.util.DataCache
import app.util.Prefs
import app.util.StorageUtil
import banner.BannerStyle
import banner.BannerView
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveRoomFindActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import display.DisplayContextHelper
import advert.AdvertItem
import kotlin.math.abs

class KLiveRoomFragment : LayoutFragment() {
	private lateinit var viewPager: ViewPager
	private lateinit var adListLayout: RelativeLayout
	private var adPanel: BannerView? = null
	/**
	 * Taken once at construction; the adapter reads it to choose what pages 2 and 3 show, and
	 * onResume keeps it in step with the session.
	 */
	private var cachedLoginState = UserSession.getInstance().isVip

	/**
	 * Written only by the app bar offset listener in setupViews; outside code sees it read-only
	 * through adVisibleStateFlow.
	 */
	private val adVisibleState = MutableStateFlow(false)
	val adVisibleStateFlow = adVisibleState.asStateFlow()

	private lateinit var userIcon: ImageView

	private suspend fun updateAdPanel(adPanelList: ArrayList<AdvertItem>?) {
		// When the banner already holds a list equal to the new one, nothing is rebuilt, so a
		// repeated load of the same data does not recreate the banner.
		if (adPanel != null && adPanelList == adPanel?.items) {
			return
		}
		// Destroying or creating the banner and changing visibility touch views, so this block
		// runs on Main whatever dispatcher the caller used.
		withContext(Dispatchers.Main) {
			// A null or empty list hides the layout and stores "isKRoomAdShow" as false; otherwise
			// any old banner is destroyed before the new one replaces it.
			if (adPanelList.isNullOrEmpty()) {
				adPanel?.destroy()
				adPanel = null
				adListLayout.visibility = View.GONE
				Prefs.putBoolean("isKRoomAdShow", false);
			} else {
				adPanel?.destroy()
				adPanel = BannerView(activity, adListLayout, adPanelList, BannerStyle.DEFAULT)
				adListLayout.visibility = View.VISIBLE
				Prefs.putBoolean("isKRoomAdShow", true);
			}
		}
	}

	private suspend fun loadAdPanel() {
		val userKey = StorageUtil.getCurrentUserKey()
		val cache = DataCache.instance
		val adPanelList: ArrayList<AdvertItem>?
		if (cache.hasCache(userKey)) {
			val cacheData = cache.readText(userKey)
			adPanelList = ServerApi.getInstance().parseAdvertList(cacheData, null)
		} else {
			cache.clearSaveDir()
			adPanelList = ServerApi.getInstance().getKroomAdvertList(userKey)
		}
		updateAdPanel(adPanelList)
		// Runs after the update, so cached ads are shown first and then replaced if they have
		// expired.
		checkAdDueTime();
	}

	//点击的时候 切换大小
	private fun scaleTabText(tab: TabLayout.Tab, scale: Float) {
		val tabView = tab.view
		// Only the first TextView child is scaled; a tab view without one is left unchanged.
		var textView: TextView? = null
		for (v in tabView.children) {
			if (v is TextView) {
				textView = v
				break
			}
		}
		if (textView != null) {
			textView.scaleX = scale
			textView.scaleY = scale
		}
	}

	//检测到期时间
	private fun checkAdDueTime() {
		val stringRes = AppUtils.getStringRes(R.string.SP_KEY_KROOM_AD_DUE_TIME)
		// The stored value defaults to 0 and is multiplied by 1000 before isExpired, so a stored
		// 60 is passed as 60000.
		val dueTime = Prefs.getLong(stringRes, 0L)
		val userKey = StorageUtil.getCurrentUserKey()
		val dataCache = DataCache.instance
		//判断是否已过有效期
		if (dataCache.isExpired(userKey, dueTime *1000)) {
			//清除本地缓存
			dataCache.deleteCacheFile(userKey)
			//重新请求数据
			val refreshedList = ServerApi.getInstance().getKroomAdvertList(userKey)
			// Only the banner update is launched here; the server list is fetched before the
			// launch.
			lifecycleScope.launch {
				updateAdPanel(refreshedList)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		//VIP 状态变化时刷新子页面
		if (cachedLoginState != UserSession.getInstance().isVip) {
			cachedLoginState = !cachedLoginState
			viewPager.adapter?.notifyDataSetChanged()
		}
		ObtaFenManager.setCurrentEventIn(SongPage.KROOM)
	}

	//初始化视图
	override fun setupViews(rootView: View) {
		val bar = ImmersionBar.with(requireActivity())
		bar.statusBarDarkFont(true).init()
		val searchBarView = rootView.findViewById<View>(R.id.search_bar)
		searchBarView.setOnClickListener { _ ->
			startActivity(Intent(requireContext(), LiveRoomFindActivity::class.java), null)
		}
		ViewCompat.setOnApplyWindowInsetsListener(rootView) { _: View, insets: WindowInsetsCompat ->
			val layoutParams = searchBarView.layoutParams as ViewGroup.MarginLayoutParams
			val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
			// The top margin is the status-bar inset plus 11dp, e.g. a 24px inset at 3x density
			// gives 24 + 33 = 57px; the insets are returned unconsumed.
			layoutParams.topMargin = statusBarHeight + DisplayContextHelper.dipToPx(requireContext(), 11f)
			searchBarView.layoutParams = layoutParams
			insets
		}
		userIcon = rootView.findViewById(R.id.user_icon)

		val tabs = resources.getStringArray(R.array.online_ktv_tabs)
		viewPager = rootView.findViewById(R.id.view_pager)
		// With five tabs the limit is 4, so every page stays alive while swiping.
		viewPager.offscreenPageLimit = tabs.size - 1
		viewPager.adapter = AdTabPagerAdapter(tabs, this, childFragmentManager)
		val tabLayout = rootView.findViewById<TabLayout>(R.id.tab_layout)
		tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabReselected(tab: TabLayout.Tab) {
			}

			override fun onTabSelected(tab: TabLayout.Tab) {
				scaleTabText(tab, 1.29f)
			}

			override fun onTabUnselected(tab: TabLayout.Tab) {
				scaleTabText(tab, 1f)
			}
		})
		tabLayout.setupWithViewPager(viewPager)



		adListLayout = rootView.findViewById(R.id.kroom_ad_layout)
		// kroom_ad_layout must sit directly inside an AppBarLayout, or this cast throws.
		val appBarLayout = adListLayout.parent as AppBarLayout
		//广告栏可见且未被滚出时为 true
		appBarLayout.addOnOffsetChangedListener { appBarLayout2: AppBarLayout, verticalOffset: Int ->
			val f = adVisibleState
			// Retries compareAndSet until the new value is stored. The result is true only while
			// the banner is VISIBLE and not fully collapsed: an offset of -300 with a scroll range
			// of 300 gives false.
			while (true) {
				val old = f.value
				val new = adListLayout.visibility == View.VISIBLE &&
						abs(verticalOffset) < appBarLayout2.totalScrollRange
				if (f.compareAndSet(old, new)) return@addOnOffsetChangedListener
			}
		}

		//广告页-数据加载
		lifecycleScope.launch {
			// Any exception from loading is caught, which leaves the ad layout as the XML declared
			// it.
			try {
				loadAdPanel();
			} catch (e: Exception) {
			}
		}
	}

	/**
	 * Page 4 is Song, and pages 2 and 3 are a list or LoginFragment depending on the owner's
	 * cachedLoginState. Every other page is a LiveListFragment with its index in "position". Only
	 * the current page reaches RESUMED.
	 */
	@SuppressLint("WrongConstant")
	class AdTabPagerAdapter(
		private val tabs: Array<String>,
		private val owner: KLiveRoomFragment,
		fm: FragmentManager,
	) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
		override fun getCount(): Int {
			return tabs.size
		}

		override fun getItem(position: Int): Fragment {
			return when (position) {
				4 -> {
					Song()
				}

				2, 3 -> {
					if (owner.cachedLoginState) {
						LiveListFragment().also {
							it.arguments = Bundle().apply {
								putInt("position", position)
							}
						}
					} else {
						LoginFragment();
					}
				}

				else -> {
					LiveListFragment().also {
						it.arguments = Bundle().apply {
							putInt("position", position)
						}
					}
				}
			}
		}

		override fun getPageTitle(position: Int): CharSequence {
			return tabs[position]
		}

		//非列表页在刷新时重建
		override fun getItemPosition(obj: Any): Int {
			// LiveListFragment pages keep their instance across notifyDataSetChanged, except on
			// pages 2 and 3 once cachedLoginState is false. Other pages, such as LoginFragment() or
			// Song(), are dropped and recreated, so pages 2 and 3 can switch between list and login.
			val listPosition = (obj as? LiveListFragment)?.arguments?.getInt("position", 0) ?: 0
			return if (obj !is LiveListFragment || (!owner.cachedLoginState && listPosition in 2..3)) {
				POSITION_NONE
			} else {
				super.getItemPosition(obj)
			}
		}
	}

	override fun getLayoutId(): Int {
		return R.layout.fragment_room_list
	}
}
