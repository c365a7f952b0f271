/*
 * Builds a full-page music screen for the host: a title bar, a background that follows the live
 * room's decoration, and a ViewPager2 of four tabs, each a BaseFragment that receives its category
 * through the "class" argument. Window insets move the close button below the top inset and pad
 * the pager by the bottom inset. The first tab's title shows the number of audio configs from
 * LiveManager. That title is rebuilt when the event bus calls onHostSingChangeBgMusic, so
 * registration happens in onCreateView and unregistration in onDestroyView and onDestroy.
 */
package music

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.FragmentHostMusicEditBinding
import app.live.binding.TitleBarBinding
import app.api.EventBus
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import app.live.LiveManager
import music.BaseFragment.Category.TabItem
import util.AvatarBinder
import insets.bottomInset
import util.glideRequestManager
import insets.topInset

class HostMusicFragment: BaseHostFragment() {
    private lateinit var binding: FragmentHostMusicEditBinding

    /**
     * One view shared by every tab and shown only in the selected one. TabLayout calls the
     * unselected callback before the selected one, so the view is removed from the old tab before
     * it is added to the new one.
     */
    private val titleView: TextView by lazy {
        TextView(requireContext()).apply {
            textSize = 19F
        }
    }

    private val viewModel: LiveInfoViewModel by viewModels()

    private val glideManager by glideRequestManager()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHostMusicEditBinding.inflate(inflater, container, false)
        val topBar = TitleBarBinding.bind(binding.root)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets: WindowInsetsCompat ->
            this.applyWindowInsets(topBar, v, insets)
        }
        topBar.title.setText(R.string.live_host_music_1)
        topBar.closeButton.setOnClickListener(::onCloseClick)

        // Collects only while the fragment is at least STARTED. mapNotNull skips states with no
        // background, distinctUntilChanged avoids rebinding the same value, and collectLatest
        // cancels an unfinished bind when a newer background arrives.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.liveState.mapNotNull {
                it.roomDecorate?.roomBg
            }.distinctUntilChanged().collectLatest { roomBg ->
                AvatarBinder.bindRoomBackground(roomBg, glideManager, binding.root)
            }
        }

        val tabs = createTabItemList()
        // Returning true marks every touch that reaches the root as handled.
        binding.root.setOnTouchListener(::consumeTouch)
        // Each page is a new BaseFragment whose "class" argument is its tab's type. The list of
        // tabs and the list of pages share positions.
        binding.content.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabs.size

            override fun createFragment(position: Int): Fragment {
                return BaseFragment().apply {
                    arguments = Bundle().apply {
                        putInt("class", tabs[position].type)
                    }
                }
            }

        }
        binding.tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                titleView.text = tab.text
                tab.customView = titleView
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit

        })
        // The adapter must already be set, because attach needs it. The mediator then asks
        // bindTabTitle for one title per page position.
        TabLayoutMediator(binding.tabLayout, binding.content, { tab, position ->
            bindTabTitle(tabs, tab, position)
        }).attach()
        // Names onHostSingChangeBgMusic as the handler for HostSingChangeBgMusicNotification.
        EventBus.getInstance().register(this,
            "onHostSingChangeBgMusic",
            "HostSingChangeBgMusicNotification")
        return binding.root
    }

    override fun onDestroyView() {
        EventBus.getInstance().unregister("HostSingChangeBgMusicNotification", this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBus.getInstance().unregister("HostSingChangeBgMusicNotification", this)
        super.onDestroy()
    }

    private fun applyWindowInsets(
        topBarBinding: TitleBarBinding, view: View, insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The insets are returned unchanged, so child views still receive them.
        topBarBinding.closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.topInset()
        }
        binding.content.apply {
            updatePadding(bottom = insets.bottomInset())
        }
        return insets
    }

    private fun onCloseClick(view: View) {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    // Swallow all touches so they don't reach the views below this page.
    private fun consumeTouch(v: View, e: MotionEvent): Boolean {
        return true
    }

    private fun bindTabTitle(tabs: List<TabItem>, tab: TabLayout.Tab, position: Int) {
        // Only the first tab shows the count. The other tabs use their stored titles, and
        // tabs[0].title is never shown.
        if (position == 0) {
            tab.text = buildCountTitle()
        } else {
            tab.text = tabs[position].title
        }
    }

    private fun createTabItemList(): List<TabItem> {
        val tabTitleResList = arrayOf(
            R.string.live_host_music_2,
            R.string.live_host_music_3,
            R.string.live_host_music_4,
            R.string.live_host_music_5
        )
        return tabTitleResList.map { TabItem(it) }
    }

    /**
     * The default count is read again on every call. For a 5-character title and a count of 3, the
     * text becomes 8 characters long, offset is 5, and "(3)" is drawn at 0.765 of the normal size.
     */
    private fun buildCountTitle(count: Int = LiveManager.getInstance().getAudioConfig().size): SpannedString {
        val sb = SpannableStringBuilder()
        sb.append(getString(R.string.live_host_music_2))
        val countTitle = "($count)"
        sb.append(countTitle)
        val offset = sb.length - countTitle.length
        val end = sb.length
        sb.setSpan(RelativeSizeSpan(0.765f), offset, end, 0)
        return SpannedString(sb)
    }

    fun onHostSingChangeBgMusic() {
        // Runs in the view's lifecycle scope, so the work is cancelled once the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val musicTab = binding.tabLayout.getTabAt(0)?: return@launch
            val newMusicCount = LiveManager.getInstance().getAudioConfig().size
            // The tab's tag holds the count it currently shows.
            val tag = musicTab.tag
            // The tag starts out empty, so the first event always rebuilds the title. After that,
            // an unchanged count is skipped.
            if (tag is Int && newMusicCount == tag) return@launch
            musicTab.text = buildCountTitle(newMusicCount)
            musicTab.tag = newMusicCount
            // The selected tab displays titleView instead of its own text, so the shared view has
            // to be updated too.
            if (binding.tabLayout.getSelectedTabPosition() == 0) {
                titleView.text = musicTab.text
            }
        }
    }

}
