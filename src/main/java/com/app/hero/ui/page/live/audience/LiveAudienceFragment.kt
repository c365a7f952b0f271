/*
 * Shows the list from legacyViewModel.songFlow and turns an empty-state view on or off to match
 * it. Each new list replaces the adapter's items and refreshes the whole list, but only while the
 * fragment is at least STARTED. Selecting an entry opens LivePrivateChatActivity with the current
 * room info from liveViewModel and that entry's fields. A name click shows a user info dialog. The
 * lazy adapter reads binding.list, so it can only be touched after onCreateView has inflated the
 * binding.
 */
package com.app.hero.ui.page.live.audience

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.page.live.LegacyViewModel
import com.app.hero.ui.page.live.LiveViewModel
import app.live.gift3.UserInfoDialogs
import app.live.binding.AudienceFragmentBinding
import app.gift2.GiftMessage
import kotlinx.coroutines.flow.collectLatest
import app.coroutine.launchRepeatOnLifecycle
import app.listener.ClickListener
import adapter.SongMetaAdapter as PagingConfig

internal class LiveAudienceFragment : BaseAudienceFragment(), ClickListener {
    private val legacyViewModel: LegacyViewModel by activityViewModels()
    private val liveViewModel: LiveViewModel by activityViewModels()
    private lateinit var binding: AudienceFragmentBinding

    private val adapter: PagingConfig by lazy {
        // The first access happens when the adapter is attached in onCreateView, right after
        // binding is assigned.
        PagingConfig(requireActivity(), binding.list, null, this)
    }

    override fun onNavigationBarInsetsChanged(navigationBarsBottom: Int, insetsCompat: WindowInsetsCompat) {
        // Only the bottom padding follows the navigation bar inset, so the last rows stay above
        // the bar.
        binding.list.setPadding(
            binding.list.paddingLeft,
            binding.list.paddingTop,
            binding.list.paddingRight,
            navigationBarsBottom
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AudienceFragmentBinding.inflate(inflater, container, false)
        binding.list.adapter = adapter
        // The empty view shows until the first list arrives.
        binding.empty.visibility = View.VISIBLE
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest drops unfinished handling of an older list as soon as a newer one is
            // emitted.
            legacyViewModel.songFlow.collectLatest {
                binding.empty.visibility = if (it.isEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                adapter.setItems(it)
                // The whole list is replaced, so every row is refreshed.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onPageSelected(pos: Int) {

        // Positions that no longer exist are ignored.
        val songMeta = adapter.getItemOrNull(pos) ?: return
        // Room info is read at tap time, so the activity gets the latest value.
        val liveInfo = liveViewModel.roomInfoFlow.value

        LivePrivateChatActivity.start(
            requireActivity(),
            liveInfo.isDisabled,
            liveInfo.userName,
            liveInfo.curRoomLevel,
            songMeta.userId,
            songMeta.artist,
            songMeta.title,
            songMeta.status
        )
    }

    override fun onIndexSelected(pos: Int) {

    }

    override fun onSeatClicked(msgInfo: GiftMessage?, position: Int) {

    }

    override fun onTextSent(userId: String?) {

    }

    override fun onTouch2(event: MotionEvent?) {

    }

    override fun onNameClick(userId: String?, info: GiftMessage?) {
        // Name clicks with no user id do nothing.
        if (userId == null) return
        with(UserInfoDialogs) { showUserInfoById(userId) }
    }
}
