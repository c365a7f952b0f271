/*
 * Lets the host edit a live room's host music across three pages, with a custom top bar whose
 * headers mirror the selected page. onCreate sets up transparent system bars and keeps the add
 * button above the bottom inset. It then wires the top bar, fills a ViewPager with three
 * LiveHostEditFragment instances and registers itself as the page listener. On each page
 * selection, updateTabStyles highlights the matching header and calls loadPage(false) on the
 * fragment at that index in the shared fragments list. That lookup relies on setupViewPager having
 * filled the list in page order.
 */
package com.app.hero.ui.live.kt

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import binding.LiveHostEditBinding
import com.app.hero.ui.LocalsongActivity
import com.app.hero.ui.R
import com.app.hero.ui.context.ContentPagerAdapter
import com.app.hero.ui.page.live.bindBackgrounds
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import display.DisplayContextHelper
import insets.InsetsHelper
import java.util.ArrayList

/**
 * Hosts three LiveHostEditFragment pages in a ViewPager. The custom title and indicator
 * views in the top bar are restyled whenever the selected page changes.
 */
class LiveHostEditActivity : HiltLiveHostEditBase<LiveHostEditBinding>(), ViewPager.OnPageChangeListener {

    /* 标签视图 */
    private var viewPager: ViewPager? = null
    /**
     * Given tabs in setupViewPager and linked to the pager there.
     */
    private var tabLayout: TabLayout? = null
    /**
     * Title and indicator pairs for the three headers, found in initTopBar; every use goes through
     * ?., so a missing view is skipped rather than crashing.
     */
    private var tab0Title: TextView? = null
    private var tab0Indicator: ImageView? = null
    private var tab1Title: TextView? = null
    private var tab1Indicator: ImageView? = null
    private var tab2Title: TextView? = null
    private var tab2Indicator: ImageView? = null

    /**
     * Filled in page order by setupViewPager; an item's index equals its pager position, which
     * updateTabStyles relies on.
     */
    private var fragments: ArrayList<Fragment>? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        // Transparent status and navigation bars let content draw behind them, which is why the
        // bottom inset listener below is needed.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .transparentNavigationBar()
            .init()
        super.onCreate(savedInstanceState)
        binding = LiveHostEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 根据底部 Insets 调整添加按钮的下边距
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            val bottomMargin = binding.liveHostAddBg.layoutParams as ViewGroup.MarginLayoutParams
            // For example, a 48px bottom inset plus 5dp at density 3 (15px) gives a 63px margin;
            // this is recomputed each time insets are dispatched.
            bottomMargin.bottomMargin = InsetsHelper.getBottomInset(insets) + DisplayContextHelper.dpToPx(this, 5f)
            binding.liveHostAddBg.layoutParams = bottomMargin
            // Returning the insets unconsumed lets the rest of the view tree still receive them.
            insets
        }

        initTopBar()

        binding.liveHostAddBg.setOnClickListener { onAddLocalSongClicked() }

        // These must be found before setupViewPager; if either is null, the ?. calls there
        // silently do nothing.
        viewPager = findViewById(R.id.hostBgContentPager)
        tabLayout = findViewById(R.id.hostBgContentTab)

        setupViewPager()

        bindBackgrounds(binding.root)
    }

    private fun initTopBar() {
        val topLayout = findViewById<View>(R.id.topLayout)
        topLayout.background = null
        val topLeftIView = topLayout.findViewById<ImageView>(R.id.topLeftIView)
        // imageTintList needs API 21, so older devices keep the icon's original color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topLeftIView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        val titleTV = findViewById<TextView>(R.id.titleTV)
        titleTV.text = "编辑主持音乐"
        titleTV.setTextColor(Color.WHITE)
        findViewById<LinearLayout>(R.id.topLeftLayout).setOnClickListener { onBackClicked() }

        // 初始化Tab控件
        tab0Title = findViewById(R.id.top_menu_wdqk_txt)
        tab0Indicator = findViewById(R.id.top_menu_wdqk_sp)
        tab1Title = findViewById(R.id.top_menu_rmtj_txt)
        tab1Indicator = findViewById(R.id.top_menu_rmtj_sp)
        tab2Title = findViewById(R.id.top_menu_wdzp_txt)
        tab2Indicator = findViewById(R.id.top_menu_wdzp_sp)

        // 设置Tab点击事件
        findViewById<LinearLayout>(R.id.top_menu_wdqk).setOnClickListener { onFirstTabClicked() }
        findViewById<LinearLayout>(R.id.top_menu_rmtj).setOnClickListener { onSecondTabClicked() }
        findViewById<LinearLayout>(R.id.top_menu_wdzp).setOnClickListener { onThirdTabClicked() }
    }

    private fun setupViewPager() {
        fragments = ArrayList()
        // Each fragment gets its page number starting at 1, so pager position 0 holds page 1.
        val fragment1 = LiveHostEditFragment(1)
        fragments?.add(fragment1)

        val fragment2 = LiveHostEditFragment(2)
        fragments?.add(fragment2)

        val fragment3 = LiveHostEditFragment(3)
        fragments?.add(fragment3)

        val adapter = ContentPagerAdapter(supportFragmentManager)
        // The !! holds because the list was assigned a few lines above.
        adapter.setFragments(fragments!!)
        viewPager?.adapter = adapter

        tabLayout?.newTab()?.let { tabLayout?.addTab(it) }
        tabLayout?.newTab()?.let { tabLayout?.addTab(it) }
        tabLayout?.newTab()?.let { tabLayout?.addTab(it) }
        tabLayout?.setupWithViewPager(viewPager)
        // Routes page selections, both swipes and setCurrentItem calls, to onPageSelected.
        viewPager?.addOnPageChangeListener(this)
    }

    // Tab点击事件处理
    private fun onFirstTabClicked() {
        viewPager?.setCurrentItem(0)
    }

    private fun onSecondTabClicked() {
        viewPager?.setCurrentItem(1)
    }

    private fun onThirdTabClicked() {
        viewPager?.setCurrentItem(2)
    }

    // 返回按钮点击事件处理
    private fun onBackClicked() {
        finish()
    }

    private fun onAddLocalSongClicked() {
        LocalsongActivity.start(this, null, "添加本地音乐", true, false)
    }

    // OnPageChangeListener接口方法
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        updateTabStyles(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * The selected header turns opaque white at 18sp (textSize is in sp) and the others turn
     * #99FFFFFF, white at about 60% alpha, at 14sp. Only the selected indicator is visible. The
     * matching fragment then gets loadPage(false), and positions outside 0..2 change nothing.
     */
    private fun updateTabStyles(position: Int) {
        when (position) {
            0 -> {
                // 选中第一个Tab
                tab0Title?.setTextColor(Color.parseColor("#FFFFFF"))
                tab1Title?.setTextColor(Color.parseColor("#99FFFFFF"))
                tab2Title?.setTextColor(Color.parseColor("#99FFFFFF"))

                tab0Title?.textSize = 18f
                tab1Title?.textSize = 14f
                tab2Title?.textSize = 14f

                tab0Indicator?.visibility = View.VISIBLE
                tab1Indicator?.visibility = View.INVISIBLE
                tab2Indicator?.visibility = View.INVISIBLE
                // The index equals the position because fragments holds the pages in pager order.
                val fragment = fragments?.get(0)
                (fragment as LiveHostEditFragment).loadPage(false)
            }
            1 -> {
                // 选中第二个Tab
                tab0Title?.setTextColor(Color.parseColor("#99FFFFFF"))
                tab1Title?.setTextColor(Color.parseColor("#FFFFFF"))
                tab2Title?.setTextColor(Color.parseColor("#99FFFFFF"))

                tab1Title?.textSize = 18f
                tab0Title?.textSize = 14f
                tab2Title?.textSize = 14f

                tab0Indicator?.visibility = View.INVISIBLE
                tab1Indicator?.visibility = View.VISIBLE
                tab2Indicator?.visibility = View.INVISIBLE
                val fragment = fragments?.get(1)
                (fragment as LiveHostEditFragment).loadPage(false)
            }
            2 -> {
                // 选中第三个Tab
                tab0Title?.setTextColor(Color.parseColor("#99FFFFFF"))
                tab1Title?.setTextColor(Color.parseColor("#99FFFFFF"))
                tab2Title?.setTextColor(Color.parseColor("#FFFFFF"))

                tab2Title?.textSize = 18f
                tab0Title?.textSize = 14f
                tab1Title?.textSize = 14f

                tab0Indicator?.visibility = View.INVISIBLE
                tab1Indicator?.visibility = View.INVISIBLE
                tab2Indicator?.visibility = View.VISIBLE
                val fragment = fragments?.get(2)
                (fragment as LiveHostEditFragment).loadPage(false)
            }
        }
    }
}
