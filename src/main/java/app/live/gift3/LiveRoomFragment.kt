/*
 * Builds a paged menu sheet for a live room: a title, a pager of icon buttons with radio-button
 * indicators, a promotion countdown and an online-reward button with its own countdown. The
 * fragment hands the room's menu groups to CategoryAdapter, which gives each page its own
 * ProductButtonAdapter. A tapped item goes back through the shared onClick lambda to the fragment,
 * which maps its cmd to a WebCommand for the bottom-sheet view model or passes the raw cmd to
 * dispatchUrl, then calls close(). Both countdowns run in coroutines tied to the STARTED state and
 * read the binding that onCreateView stores.
 */
package app.live.gift3

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.BindingViewHolder
import app.click.ItemClickDelegate
import app.coroutine.launchRepeatOnLifecycle
import app.dimens.dp2px
import app.live.binding.LiveCpRoomMenuBinding
import app.live.binding.LiveCpRoomMenuItemBinding
import app.live.binding.LiveCpRoomMenuPagerBinding
import app.live.event.LiveRoomEvent
import widget.LmItemDecoration
import widget.inflater
import widget.lazyGlide
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.MenuItem
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.web.CommandName
import com.app.hero.ui.page.web.WebCommand
import com.app.hero.ui.page.web.dispatchUrl
import com.app.hero.ui.utils.glide.TextViewDrawableTarget
import com.app.hero.ui.webview.WebViewController
import com.app.hero.ui.webview.WebViewOfBrowseActivity
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class LiveRoomFragment : BaseFragment() {

    /**
     * Room data from lazyEvent that supplies roomName, menuList and the expiredTime flow collected
     * in onViewCreated.
     */
    private val liveState by lazyEvent<LiveRoomEvent.RoomInfoEvent>()
    /**
     * Scoped to the activity, so this instance is shared with other fragments of the same
     * activity.
     */
    private val bottomSheetViewModel: LiveBottomSheetViewModel by activityViewModels()
    private val liveInfoViewModel: LiveInfoViewModel by activityViewModels()
    /**
     * Assigned at the end of onCreateView and read by both countdown coroutines, so onCreateView
     * must run before them.
     */
    private lateinit var binding: LiveCpRoomMenuBinding
    /**
     * Created on first use, which happens only when a tapped cmd matches none of the known
     * commands.
     */
    private val webHelper by lazy { WebViewController(requireActivity()) }
    private val glide: RequestManager by lazyGlide()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = LiveCpRoomMenuBinding.inflate(inflater).apply {
            title.text = liveState.roomName
            // liveInfo is read once here as the current value, so the collect button's label
            // reflects isFavorite as it was when the adapter was built.
            pager.adapter = CategoryAdapter(
                glide,
                liveInfo = liveInfoViewModel.liveState.value,
                groups = liveState.menuList
            ) {
                // Commands handled by the bottom sheet itself; anything else goes to the web helper
                val command = when (it.cmd) {
                    // Each branch compares the cmd string with a command's value, and the first
                    // match wins; for example, a cmd equal to collect().value becomes
                    // WebCommand(collect()).
                    CommandName.firstMenuCommand().value -> WebCommand(CommandName.firstMenuCommand())
                    CommandName.secondMenuCommand().value -> WebCommand(CommandName.secondMenuCommand())
                    CommandName.thirdMenuCommand().value -> WebCommand(CommandName.thirdMenuCommand())
                    CommandName.fourthMenuCommand().value -> WebCommand(CommandName.fourthMenuCommand())
                    CommandName.fifthMenuCommand().value -> WebCommand(CommandName.fifthMenuCommand())
                    CommandName.sixthMenuCommand().value -> WebCommand(CommandName.sixthMenuCommand())
                    CommandName.seventhMenuCommand().value -> WebCommand(CommandName.seventhMenuCommand())
                    CommandName.eighthMenuCommand().value -> WebCommand(CommandName.eighthMenuCommand())
                    CommandName.collect().value -> WebCommand(CommandName.collect())
                    CommandName.lastMenuCommand().value -> WebCommand(CommandName.lastMenuCommand())
                    else -> null
                }
                if (command != null) {
                    bottomSheetViewModel.handleWebCommand(command)
                } else {
                    // Unmatched commands are passed on as the raw cmd string.
                    dispatchUrl(webHelper, it.cmd)
                }
                // close() is called after every tap, whichever path handled the command.
                close()
            }
            // Indicators are built only when there is more than one page; with zero or one group,
            // the radio group stays empty and no page callback is registered.
            if (1 < liveState.menuList.size) {
                repeat(liveState.menuList.size) { i ->
                    radioGroup.addView(RadioButton(radioGroup.context).also {
                        // The button id equals its page index, which is what lets onPageSelected
                        // check the button by position.
                        it.id = i
                    })
                }
                pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        radioGroup.check(position)
                    }
                })
            }
            closeButton.setOnClickListener(::onButtonClick)
        }
        this.binding = binding

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Promotion countdown; hides the widget and stops once it has run out
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest cancels a running countdown loop when a new expiredTime arrives and
            // restarts the loop with the new value.
            liveState.expiredTime.collectLatest {
                while (isActive) {
                    // Recomputed from the value on every tick instead of being decremented
                    // locally.
                    val curr = it.remainingSeconds()
                    if (0 < curr) binding.run {
                        widgetFrame.isVisible = true
                        background.isVisible = true
                        // For curr = 3725, this shows 1 hour (3725 / 3600), 2 minutes (125 / 60)
                        // and 5 seconds (3725 % 60).
                        hint.text = resources.getString(
                            R.string.promotion_countdown_format,
                            curr / 3600,
                            curr % 3600 / 60,
                            curr % 60,
                        )
                        delay(1000)
                    } else {
                        binding.widgetFrame.isVisible = false
                        binding.background.isVisible = false
                        // Cancels the enclosing coroutine scope, which ends this loop and the
                        // collection of expiredTime.
                        cancel()
                    }
                }
            }
        }
        // Online reward button with its countdown
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest drops the previous timer and listener state whenever liveState emits
            // and starts again from the new LiveInfo.
            liveInfoViewModel.liveState.collectLatest { liveInfo ->
                binding.button1.isVisible = liveInfo.isShowOnlineReward
                if (binding.button1.isVisible) {
                    // The listener captures this emission's liveInfo, so the URL opened is always
                    // the latest one.
                    binding.button1.setOnClickListener {
                        openWebView(liveInfo, it)
                    }
                    // Counts down locally from remainingOnlineTime, one step per second.
                    var timeLeft = liveInfo.remainingOnlineTime
                    while (isActive && 0 < timeLeft) {
                        val remainTime = timeLeft.toDuration(DurationUnit.SECONDS)
                        var min = remainTime.inWholeMinutes
                        var sec = (remainTime.inWholeSeconds % 60).toInt()
                        // When the seconds are exactly zero, one minute is borrowed: 120 s gives
                        // min 2, sec 0 and is shown as 1 minute 60 seconds. 60 s gives min 0, sec
                        // 60 and falls to free_get_2.
                        if (0 == sec && 0 < min) {
                            min--
                            sec += 60
                        }
                        binding.button1.text =
                            if (0 < min) getString(R.string.free_get_1, min, sec)
                            else getString(R.string.free_get_2, sec)
                        delay(1000)
                        --timeLeft
                    }
                    // Shown once timeLeft reaches zero, or straight away when remainingOnlineTime
                    // is zero or less.
                    binding.button1.setText(R.string.free_get_3)
                }
            }
        }
    }

    private fun onButtonClick(view: View) {
        close()
    }

    private fun openWebView(liveInfo: LiveInfo, view: View) {
        val intent = Intent(requireContext(), WebViewOfBrowseActivity::class.java)
        // The reward page URL is passed under the "key_url" extra.
        intent.putExtra("key_url", liveInfo.onlineRewardUrl)
        startActivity(intent, null)
    }

    /**
     * Produces one page per group in groups; each bind builds a fresh ProductButtonAdapter for
     * that page's items, and all of them share glide, liveInfo and onClick.
     */
    private class CategoryAdapter(
        private val glide: RequestManager,
        private val liveInfo: LiveInfo,
        private val groups: List<List<MenuItem>>,
        private val onClick: (MenuItem) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveCpRoomMenuPagerBinding>>() {

        override fun getItemCount(): Int = groups.size

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BindingViewHolder<LiveCpRoomMenuPagerBinding> {
            val binding = LiveCpRoomMenuPagerBinding.inflate(parent.inflater, parent, false)
            // 15dp is converted to pixels once per page holder and given to LmItemDecoration as
            // its spacing.
            val padding = parent.context.dp2px(15f)
            return BindingViewHolder(binding).apply {
                // The decoration is added at creation rather than at bind, so a recycled page does
                // not collect extra decorations.
                binding.root.addItemDecoration(LmItemDecoration(padding))
            }
        }

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpRoomMenuPagerBinding>, position: Int
        ) {
            val items = groups[position]
            holder.binding.root.adapter =
                ProductButtonAdapter(glide, liveInfo, items, onClick)
        }
    }

    /**
     * Adapter for one page's buttons that is also the click listener handed to each holder, so
     * onItemClick maps a tapped position back to items.
     */
    private class ProductButtonAdapter(
        private val glide: RequestManager,
        private val liveInfo: LiveInfo,
        private val items: List<MenuItem>,
        private val onClick: (MenuItem) -> Unit,
    ) : RecyclerView.Adapter<BindingViewHolder<LiveCpRoomMenuItemBinding>>(),
        ItemClickDelegate.OnItemClickListener {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): BindingViewHolder<LiveCpRoomMenuItemBinding> {
            val binding = LiveCpRoomMenuItemBinding.inflate(parent.inflater, parent, false)
            var holder: BindingViewHolder<LiveCpRoomMenuItemBinding>
            binding.root.also {
                it.isSelected = true
            }.let {
                // The holder receives this adapter as its listener; at bind the holder is set as
                // the root's click listener, and the tap reaches onItemClick with the holder's
                // position.
                holder = BindingViewHolder(binding, this)
            }
            return holder
        }

        override fun onItemClick(view: View, position: Int) {
            // The position indexes items directly, so it must fall within this page's list.
            onClick(items[position])
        }

        override fun onBindViewHolder(
            holder: BindingViewHolder<LiveCpRoomMenuItemBinding>, position: Int
        ) {
            val item = items[position]
            holder.binding.root.run {
                // The icon is loaded as the text view's top drawable at 50dp.
                glide.load(item.icon).into(
                    TextViewDrawableTarget(this, TextViewDrawableTarget.Appear.Top, context.dp2px(50f))
                )
                setOnClickListener(holder)
                // Only the collect item's label depends on state: for it, liveInfo.isFavorite
                // chooses between the cancel and collect strings, and any other cmd shows
                // item.title.
                text = if (item.cmd != CommandName.collect().value) item.title
                else if (liveInfo.isFavorite) holder.getString(R.string.live_room_cancle_colection)
                else holder.getString(R.string.collect_room)
            }
        }
    }

}
