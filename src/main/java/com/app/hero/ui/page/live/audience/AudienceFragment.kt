/*
 * Shows a live room's audience as one list fed by two adapters, and turns row taps into action
 * menus. While the fragment is at least STARTED, onViewCreated collects two list flows from
 * audienceViewModel and submits them to the adapters. A shared update flow makes the second
 * adapter resubmit once the first adapter has received data. Taps from either adapter go through
 * onSongClick, which builds the menu and dispatches the chosen entry back to the view model.
 */
package com.app.hero.ui.page.live.audience

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import app.coroutine.launchRepeatOnLifecycle
import app.dialog.ActionMenu
import menu.MenuItem
import app.ids.isSelf
import app.live.binding.AudienceFragmentBinding
import com.app.hero.model.TrackInfo
import com.app.hero.ui.page.live.audience.AudioMixer.*
import com.app.hero.ui.page.live.bindViewModel
import com.app.hero.ui.page.live.priority.PriorityActivity
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest

class AudienceFragment : BaseAudienceFragment(), LiveUserAdapter.UserActionListener, LiveSongAdapter.SongActionListener {

    private lateinit var binding: AudienceFragmentBinding
    private val userAdapter by lazy { LiveSongAdapter(glideRequests, this) }
    private val songAdapter by lazy { LiveUserAdapter(glideRequests, this) }

    override fun onNavigationBarInsetsChanged(
        navigationBarsBottom: Int,
        insetsCompat: WindowInsetsCompat
    ) {
        // Bottom padding keeps the last rows clear of the navigation bar.
        binding.list.updatePadding(bottom = navigationBarsBottom)
    }

    override fun onSongClick(item: TrackInfo, position: Int, lastIndex: Int) {
        val menus = mutableListOf<AudioMixer>()
        val roomInfo = LiveSdkFacade.getRoomInfo()
        // Song actions need a LiveUserSong that is the caller's own or is seen with
        // roomInfo.isGuest; row 0 only gets MSG_DEL_CURR_SONG_MUSIC.
        if (item is LiveUserSong && (roomInfo.isGuest || item.isSelf())) {
            if (position == 0) {
                menus += MSG_DEL_CURR_SONG_MUSIC
            } else {
                if (roomInfo.isGuest) {
                    // With lastIndex 5, a guest gets priority, up, down, last and delete at
                    // position 3, and only down, last and delete at position 1.
                    if (position > 1) { // 首位不显示
                        menus += MSG_PRIORITY
                        menus += MSG_PRIORITY_UP
                    }
                    if (position < lastIndex) { // 末尾不显示
                        menus += MSG_PRIORITY_DOWN
                        menus += MSG_PRIORITY_LAST
                    }
                }
                menus += MSG_DEL_SONG
            }
        }
        if (roomInfo.isGuest && !item.isSelf()) {
            // No removal is offered for an offline LiveUserSong or for a user whose own profile is
            // a guest.
            if (!(item is LiveUserSong && item.isOffline) && !LiveSdkFacade.getUserProfile(item.userId.orEmpty()).isGuest) {
                menus += MSG_DEL_USER
            }
        }
        // With no other entry, the tap opens the user detail directly instead of a one-entry menu.
        if (menus.isNotEmpty()) menus += MSG_SEE_INFO

        if (menus.isEmpty()) {
            showUserInfo(item)
            return
        }

        val allMenus = AudioMixer.values()

        ActionMenu(requireContext()) { code ->

            // code 6168 triggers no action
            if (code == 6168) return@ActionMenu

            if (code == MSG_SEE_INFO.code) {
                showUserInfo(item)
                return@ActionMenu
            }

            // Codes matching no AudioMixer close the menu without dispatching.
            val menu = allMenus.find { code == it.code } ?: return@ActionMenu

            audienceViewModel.dispatch(AudienceIntent.LiveWebIntent(menu, item, position, lastIndex))

        }.apply {
            // The mixer's code serves as both the item id and the label's string resource, which
            // lets the callback map a code back to its mixer.
            setItems(menus.map { mixer -> MenuItem(mixer.code, getString(mixer.code)) })
        }.show()
    }

    override fun onSongHonorClick(iid: Long) {
        val intent = Intent(requireContext(), PriorityActivity::class.java)
        intent.putExtra("iid", iid)
        startActivity(intent, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AudienceFragmentBinding.inflate(inflater, container, false)
        // Every userAdapter row comes before every songAdapter row in one scrolling list.
        binding.list.adapter = ConcatAdapter(userAdapter, songAdapter)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shared by both collectors below; starting at null lets the combine emit at once.
        val update = MutableStateFlow<Any?>(null)

        launchRepeatOnLifecycle(this, Lifecycle.State.STARTED) {
            val users = audienceViewModel.state.distinctUntilChangedBy { it.songList }.flatMapLatest { it.songList }
            users.collect {
                userAdapter.submitResource(it)
                // The first write turns null into 0, so the combine below resubmits the latest
                // list; later writes keep 0, and StateFlow emits nothing new.
                while (true) {
                    val revision = update.value
                    if (update.compareAndSet(revision, 0)) {
                        break
                    }
                }

            }
        }
        launchRepeatOnLifecycle(this, Lifecycle.State.STARTED) {
            val songs = audienceViewModel.state.distinctUntilChangedBy { it.userList }.flatMapLatest { it.userList }
            // The update value only triggers re-emission and is dropped.
            combine(songs, update.asStateFlow()) { params, _ -> params }
                .collect { params ->
                    songAdapter.submitResource(params)
                }
        }

        bindViewModel(audienceViewModel)

    }

    override fun onUserBound(id: Long) {
        audienceViewModel.dispatch(AudienceIntent.LiveEvent(id))
    }

    fun showUserInfo(user: TrackInfo) {
        user.openUserDetail()
    }

    override fun onUserClicked(user: TrackInfo) = showUserInfo(user)

    // A row of the user list offers the same menu as a row of the song list.
    override fun onUserClick(item: TrackInfo, position: Int, lastIndex: Int) = onSongClick(item, position, lastIndex)


}
