/*
 * Hosts a two-page ViewPager of InvitationUserFragment pages, created with arguments 1 and 2,
 * under a custom header with two buttons. Button taps and page swipes both go through
 * updateTabBackground, which swaps the header drawable to match the page. The top-right button
 * opens TalentFindFriendActivity in invitation mode, passing on this activity's "haveCardCount"
 * and "intimacyType" extras.
 */
package com.app.hero.ui.me

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.util.AppUtils
import app.util.DeviceInfo
import com.app.hero.ui.R
import com.app.hero.ui.context.FragmentTabAdapter
import com.app.hero.ui.context.SwipeBackActivity
import com.app.hero.ui.talentsquare.TalentFindFriendActivity
import com.google.android.material.tabs.TabLayout
import fragment.InvitationUserFragment

class SelInvitationUserActivity : SwipeBackActivity(), ViewPager.OnPageChangeListener {
  private var viewPager: ViewPager? = null
  private var tabLayout: TabLayout? = null
  private var headerLayout: LinearLayout? = null
  /**
   * The list order is the page order: page 0 is created with 1 and page 1 with 2.
   */
  private var fragments: ArrayList<Fragment>? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_sel_invitation_user)
    viewPager = findViewById(R.id.contentPageView)
    tabLayout = findViewById(R.id.contentPageViewTab)
    setupHeader()
    // setupHeader assigns headerLayout first, so page-change callbacks from setupViewPager can
    // update the header background.
    setupViewPager()
  }

  private fun setupHeader() {
    val titleView = findViewById<View>(R.id.titleTV) as TextView
    titleView.setText("")
    val topLeftView = findViewById<View>(R.id.topLeftLayout)
    topLeftView.visibility = View.VISIBLE
    topLeftView.setOnClickListener { view ->
      onBackClicked(this, view)
    }

    val rightImgView = findViewById<ImageView>(R.id.topRightIView2)
    rightImgView.visibility = View.VISIBLE
    findViewById<View>(R.id.topRightLayout).setOnClickListener { view ->
      openFindFriend(this, view)
    }

    val topBarLayout: RelativeLayout =
      findViewById(R.id.relation_invitation_head_Layout)
    val layoutParams = topBarLayout.layoutParams as RelativeLayout.LayoutParams
    // The bar grows by the status bar height and is padded by the same amount; a 144px bar under a
    // 72px status bar becomes 216px tall with its content starting below the status bar.
    layoutParams.height = AppUtils.getDimenPixels(R.dimen.top_bar_h) + DeviceInfo.getStatusBarHeight(
      this
    )
    topBarLayout.setGravity(Gravity.CENTER_VERTICAL)
    topBarLayout.setPadding(0, DeviceInfo.getStatusBarHeight(this), 0, 0)
    headerLayout = findViewById<LinearLayout>(R.id.relation_invitation_head_bg)
    val btn1 = headerLayout?.findViewById<Button>(R.id.relation_invitation_head_btn1)
    val btn2 = headerLayout?.findViewById<Button>(R.id.relation_invitation_head_btn2)
    btn1?.setOnClickListener { view ->
      onFirstTabClicked(this, view)
    }
    btn2?.setOnClickListener { view ->
      onSecondTabClicked(this, view)
    }
  }

  private fun setupViewPager() {
    fragments = ArrayList()
    fragments!!.add(InvitationUserFragment(1))
    fragments?.add(InvitationUserFragment(2))
    val adapter = FragmentTabAdapter(supportFragmentManager)
    adapter.setFragments(fragments!!)
    viewPager?.adapter = adapter
    tabLayout?.newTab()?.let {
      tabLayout?.addTab(it)
    }
    tabLayout?.newTab()?.let {
      tabLayout?.addTab(it)
    }
    // Links the tabs to the pager so that selecting a tab and changing the page stay in step.
    tabLayout?.setupWithViewPager(viewPager)
    // Swipes reach updateTabBackground only through this listener's onPageSelected.
    viewPager?.addOnPageChangeListener(this)
  }

  /**
   * Only indices 0 and 1 change the background; any other index leaves it as it is.
   */
  private fun updateTabBackground(tabIndex: Int) {
    when (tabIndex) {
      0 -> {
        headerLayout?.setBackgroundResource(R.drawable.relation_invitation_head_btn1)
      }
      1 -> {
        headerLayout?.setBackgroundResource(R.drawable.relation_invitation_head_btn2)
      }
    }
  }

  companion object {
    private fun onBackClicked(activity: SelInvitationUserActivity, v: View?) {
      activity.finish()
    }

    /**
     * The background changes at once; setting currentItem also triggers onPageSelected when the
     * page actually changes, which applies the same index again.
     */
    private fun onFirstTabClicked(activity: SelInvitationUserActivity, v: View?) {
      activity.updateTabBackground(0)
      activity.viewPager?.currentItem = 0
    }

    private fun onSecondTabClicked(activity: SelInvitationUserActivity, v: View?) {
      activity.updateTabBackground(1)
      activity.viewPager?.currentItem = 1
    }

    private fun openFindFriend(activity: SelInvitationUserActivity, v: View?) {
      val intent = Intent(activity, TalentFindFriendActivity::class.java)
      // The key is spelled exactly as shown, so the receiving activity must read the same
      // spelling.
      intent.putExtra("isInviationUser", true)
      // Missing extras are passed on as 0.
      intent.putExtra("haveCardCount", activity.intent.getIntExtra("haveCardCount", 0))
      intent.putExtra("intimacyType", activity.intent.getIntExtra("intimacyType", 0))
      activity.startActivity(intent)
    }
  }

  override fun onPageScrolled(
    position: Int,
    positionOffset: Float,
    positionOffsetPixels: Int
  ) {
  }

  /**
   * Keeps the header background in sync when the user swipes rather than tapping a header button.
   */
  override fun onPageSelected(position: Int) {
    updateTabBackground(position)
  }

  override fun onPageScrollStateChanged(state: Int) {
  }
}
