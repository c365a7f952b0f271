/*
 * Hosts a pager of five audience pages under a tab strip, with the page order held in a state flow
 * that setTabOrder can switch. onCreateView builds the adapter, which reads the current order
 * through tabs for every position. It also adds a listener that copies the selected title into the
 * title bar and shows a large white text view as that tab's face. onViewCreated collects the order
 * flow to rebuild pages and three count flows to append counts to titles, keeping the counts so a
 * rebuild can restore them. A child fragment result can jump the pager to the private chat tab.
 */
package com.app.hero.ui.page.live.audience

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import databinding.AudienceTabsBinding
import app.live.binding.TitleBarBinding
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveViewModel
import com.google.android.material.tabs.TabLayout
import insets.topInset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.update

class AudienceTabsFragment : HiltLiveAudienceFragment() {
    /**
     * Each entry carries the string resource for its plain tab title; counts are appended to it
     * elsewhere.
     */
    private enum class TabType(val textId: Int) {
        PublicChat(R.string.public_chat),
        KFriendsOnline(R.string.k_friends_online),
        Honor(R.string.honor),
        PrivateChat(R.string.private_chat),
        ParkingSpace(R.string.parking_space);
    }

    /**
     * Each order lists all five tab types once, and an index in the array is both the pager
     * position and the tab index.
     */
    private sealed class TabOrder(val tabs: Array<TabType>) {
        object KFriendsFirstOrder : TabOrder(
            arrayOf(
                TabType.KFriendsOnline,
                TabType.PublicChat,
                TabType.Honor,
                TabType.PrivateChat,
                TabType.ParkingSpace,
            )
        )

        object PrivateChatFirstOrder : TabOrder(
            arrayOf(
                TabType.PrivateChat,
                TabType.PublicChat,
                TabType.KFriendsOnline,
                TabType.Honor,
                TabType.ParkingSpace,
            )
        )

        object PublicChatFirstOrder : TabOrder(
            arrayOf(
                TabType.PublicChat,
                TabType.KFriendsOnline,
                TabType.Honor,
                TabType.PrivateChat,
                TabType.ParkingSpace,
            )
        )
    }

    /**
     * The single titleView is set as the selected tab's custom view and removed on unselect, so it
     * passes from tab to tab as the selection moves.
     */
    class TabTitleListener(
        private val titleBar: TitleBarBinding,
        private val fragment: AudienceTabsFragment,
    ) : TabLayout.OnTabSelectedListener {
        /**
         * Matches only a trailing count in parentheses, e.g. "Honor(12)" becomes "Honor" for the
         * title bar, while the custom view keeps the count.
         */
        private val countRegex by lazy { "\\([0-9]+\\)$".toRegex() }

        override fun onTabSelected(tab: TabLayout.Tab) {
            titleBar.title.text = tab.text?.replace(countRegex, "")
            fragment.titleView.text = tab.text
            tab.customView = fragment.titleView
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.customView = null
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    private val audienceViewModel by activityViewModels<AudienceViewModel>()
    private val liveViewModel by activityViewModels<LiveViewModel>()
    private lateinit var binding: AudienceTabsBinding
    /**
     * Built on first use and needs an attached context; the tab listener is what first reads it.
     */
    private val titleView by lazy { TextView(requireContext()).apply {
        textSize = 22f
        setTextColor(Color.WHITE)
    } }

    private val tabState: MutableStateFlow<TabOrder> by lazy {
        // default tabs order, can be changed by [setTabOrder]
        MutableStateFlow(TabOrder.KFriendsFirstOrder)
    }

    /**
     * Read afresh on each call, so the adapter and the index lookups always follow the latest
     * order.
     */
    private val tabs
        get() = tabState.value.tabs

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudienceTabsBinding.inflate(inflater, container, false)
        val titleBar = TitleBarBinding.bind(binding.root)
        titleBar.closeButton.setOnClickListener { onCloseClicked() }
        // The top system inset becomes the close button's top margin.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            applyTopInset(titleBar, view, insets)
        }
        // Child pages post results under "AudienceWrapper"; each one is passed to
        // onPrivateChatRequested.
        childFragmentManager.setFragmentResultListener("AudienceWrapper", this) { requestKey, result ->
            onPrivateChatRequested(requestKey, result)
        }

        // consumeTouch returns true, so touches that reach the root and are not taken by its
        // children stop here.
        binding.root.setOnTouchListener { view, event -> consumeTouch(view, event) }

        // The fragment is added again after each room state; its pager's saved pages went with the old child manager.
        binding.viewPager.isSaveEnabled = false
        // With this behavior only the visible page is resumed; the others are held at a lower
        // lifecycle state.
        binding.viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            // A page of a listed type is recreated after a reorder, because this adapter keeps
            // its fragments by index and cannot move them.
            override fun getItemPosition(fragment: Any): Int { return when (fragment) {
                is PublicChatFragment -> TabType.PublicChat
                is AudienceFragment -> TabType.KFriendsOnline
                is AudienceListFragment -> TabType.Honor
                is LiveAudienceFragment -> TabType.PrivateChat
                is ParkingSpaceFragment -> TabType.ParkingSpace
                else -> return super.getItemPosition(fragment)
            }.run { POSITION_NONE } }

            // Position indexes into the current order, e.g. with PrivateChatFirstOrder position 0
            // builds a LiveAudienceFragment.
            override fun getItem(position: Int): Fragment {
                return when (tabs[position]) {
                    TabType.PublicChat -> PublicChatFragment().apply {
                        // The public chat page receives the default chat style as its argument.
                        arguments = bundleOf("chat_style" to ChatStyle.default())
                    }
                    TabType.KFriendsOnline -> AudienceFragment()
                    TabType.Honor -> AudienceListFragment()
                    TabType.PrivateChat -> LiveAudienceFragment()
                    TabType.ParkingSpace -> ParkingSpaceFragment()
                }
            }

            override fun getCount(): Int = tabs.size

            // Plain title with no count; counts are added later by updateTabTitle.
            override fun getPageTitle(position: Int): CharSequence {
                return getString(tabs[position].textId)
            }
        }

        binding.tabs.addOnTabSelectedListener(TabTitleListener(titleBar, this))
        binding.tabs.setupWithViewPager(binding.viewPager)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Last count shown per tab type, kept while this view lives so it can be reapplied after
        // an order rebuild.
        val shownCounts = mutableMapOf<TabType, Int>()
        // Appends the count to the title of the given tab
        fun TabLayout.updateTabTitle(type: TabType, count: Int) {
            shownCounts[type] = count
            // Every order contains every type, so the index is found; with KFriendsFirstOrder,
            // Honor sits at index 2.
            val index = this@AudienceTabsFragment.tabs.indexOf(type)
            getTabAt(index)?.let { tab ->
                tab.text = "${getString(type.textId)}($count)"
                (tab.customView as? TextView)?.let {
                    it.text = tab.text
                }
            }
        }

        // Starts at the order the adapter was built with, so the first collected value does not
        // reset the pager.
        var shownOrder = tabState.value
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // A StateFlow hands its current value to each new collector, so an order already
            // shown is skipped; only a new order sends the pager back to the first page.
            tabState.collectLatest { tabOrder ->
                if (tabOrder == shownOrder) return@collectLatest
                shownOrder = tabOrder
                // Tabs order or count changed
                binding.viewPager.adapter?.notifyDataSetChanged()
                // After a reorder, position 0 is the new leading tab; the jump is made without
                // animation.
                binding.viewPager.setCurrentItem(0, false)
                // The tab strip is rebuilt from plain titles, so the known counts are put back.
                shownCounts.toList().forEach { (type, count) -> binding.tabs.updateTabTitle(type, count) }
            }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // distinctUntilChangedBy compares the count flow itself, so flatMapLatest resubscribes
            // only when the view state holds a different flow; each emitted count then updates the
            // online tab.
            liveViewModel.viewState
                .distinctUntilChangedBy { it.userCount }
                .flatMapLatest { it.userCount }
                .collectLatest {
                    binding.tabs.updateTabTitle(TabType.KFriendsOnline, it)
                }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Same pattern for the honor count from the audience view model.
            audienceViewModel.viewState
                    .distinctUntilChangedBy { it.priorityCount }
                    .flatMapLatest { it.priorityCount }
                    .collectLatest {
                        binding.tabs.updateTabTitle(TabType.Honor, it)
                    }
        }

        // Same pattern for the vehicle count, shown on the parking space tab.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            audienceViewModel.viewState
                    .distinctUntilChangedBy { it.vehicleCount }
                    .flatMapLatest { it.vehicleCount }
                    .collectLatest {
                        binding.tabs.updateTabTitle(TabType.ParkingSpace, it)
                    }
        }
    }

    /**
     * 0 puts private chat first, 1 puts the online list first, any other value puts public chat first.
     */
    fun setTabOrder(order: Int) {
        // E.g. setTabOrder(0) picks PrivateChatFirstOrder, and the collector in onViewCreated then
        // rebuilds the pages.
        val tabOrder = when (order) {
            0 -> TabOrder.PrivateChatFirstOrder
            1 -> TabOrder.KFriendsFirstOrder
            else -> TabOrder.PublicChatFirstOrder
        }
        // The orders are singleton objects, so setting the order already held emits nothing and
        // the pager is left as it is.
        tabState.update { tabOrder }
    }

    private fun onCloseClicked() {
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun onPrivateChatRequested(requestKey: String, result: Bundle) {
        // Only the "PrivateChatConvo" value under the "TABS" key acts; any other result is
        // ignored.
        when (result.getString("TABS")) {
            "PrivateChatConvo" -> {
                // Looked up in the current order, so the jump lands on private chat whatever its
                // position.
                val pos = tabs.indexOf(TabType.PrivateChat)
                binding.viewPager.setCurrentItem(pos)
            }
        }
    }

    private fun applyTopInset(
        titleBar: TitleBarBinding,
        view: View,
        insetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // The insets are returned unconsumed, so views below the root still receive them.
        val params = titleBar.closeButton.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = insetsCompat.topInset
        titleBar.closeButton.layoutParams = params
        return insetsCompat
    }

    // Consumes every touch event on the root view
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        return true
    }
}
