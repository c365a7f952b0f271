/*
 * Shows a web song book inside a live room by putting a web player's view into a bare FrameLayout
 * and reacting to the player's events. Both view models are scoped to this fragment. One feeds the
 * shared live UI state through collectUiState. The other supplies the web player. EventCollector
 * sends each player event to one of three actions: a back press, a user info dialog with gift, tag
 * and chat actions, or a panel toggle on the host activity. State and event collection only run
 * while the fragment is at least STARTED.
 */
package com.app.hero.ui.page.live.audience

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import app.carshop.dialog.RequestListener
import app.coroutine.launchRepeatOnLifecycle
import app.gift2.UserInfo
import app.live.LiveManager
import app.live.gift3.UserInfoDialogs
import com.app.hero.ui.live.LiveGiftTypeActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.collectUiState
import com.app.hero.ui.page.live.song.LiveSongViewModel
import com.app.hero.ui.page.live.utils.LiveView.ViewEvent
import kotlinx.coroutines.flow.FlowCollector
import panel.PanPopListener

class LiveSongHomeWebFragment : HiltLiveSongHomeFragment() {
    companion object {

        /**
         * Each call returns a new factory. It can be set on a FragmentManager so that child
         * fragments carry the song book flag.
         */
        @JvmStatic
        fun createFactory(): FragmentFactory = SongBookFragmentFactory()
    }

    // Marks every fragment it creates as shown inside the live song book.
    internal class SongBookFragmentFactory : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
            val fragmentInstance = super.instantiate(classLoader, className)
            // A fragment with no arguments gets a new empty bundle. An existing bundle keeps its
            // other entries and gains the flag in place.
            val args = fragmentInstance.arguments ?: bundleOf()
            args.putBoolean("live#song_book", true)
            fragmentInstance.arguments = args
            return fragmentInstance
        }
    }

    /**
     * The lazy owner resolves to the fragment itself. Fragment implements
     * HasDefaultViewModelProviderFactory, so the lambdas below use its default extras and factory.
     */
    private val webOwner = lazy(LazyThreadSafetyMode.NONE) { this }
    private val webSongBookViewModel: WebSongBookViewModel by createViewModelLazy(
        WebSongBookViewModel::class,
        { webOwner.value.viewModelStore },
        { if (webOwner.value is HasDefaultViewModelProviderFactory) (webOwner.value as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras else CreationExtras.Empty },
        { if (webOwner.value is HasDefaultViewModelProviderFactory) (webOwner.value as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory else defaultViewModelProviderFactory }
    )

    /**
     * This owner is also the fragment, so both view models live in the same ViewModelStore.
     */
    private val liveOwner = lazy(LazyThreadSafetyMode.NONE) { this }
    private val liveSongViewModel: LiveSongViewModel by createViewModelLazy(
        LiveSongViewModel::class,
        { liveOwner.value.viewModelStore },
        { if (liveOwner.value is HasDefaultViewModelProviderFactory) (liveOwner.value as HasDefaultViewModelProviderFactory).defaultViewModelCreationExtras else CreationExtras.Empty },
        { if (liveOwner.value is HasDefaultViewModelProviderFactory) (liveOwner.value as HasDefaultViewModelProviderFactory).defaultViewModelProviderFactory else defaultViewModelProviderFactory }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // No layout is inflated here. The empty FrameLayout is filled once a UI state with a web
        // player arrives.
        return FrameLayout(inflater.context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onCreateView returns a FrameLayout, so this guard passes unless that method is
        // overridden to return another view type.
        if (view !is FrameLayout) return

        this.collectUiState(liveSongViewModel)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each new state clears the container and adds the player's view at MATCH_PARENT in
            // both dimensions, where -1 means MATCH_PARENT.
            webSongBookViewModel.getUiState().collect {
                val webPlayer = it.webPlayer
                view.removeAllViews()
                view.addView(webPlayer.view, FrameLayout.LayoutParams(-1, -1))
                // This inner collect suspends. The next UI state is not handled until the player's
                // events flow completes or the lifecycle drops below STARTED.
                webPlayer.events.collect(EventCollector(this@LiveSongHomeWebFragment))
            }
        }
    }

    /**
     * Only the "panPop" event has an effect. An open value of 1 maps to true and any other value
     * maps to false. If the host activity is not a PanPopListener, nothing happens.
     */
    private fun handlePanPop(event: String, open: Int) {
        if (event == "panPop") {
            requireActivity().apply {
                if (this is PanPopListener) {
                    onPanPop(open == 1)
                }
            }
        }
    }

    private fun showSongDialog(id: String) {
        with(UserInfoDialogs) {
            this@LiveSongHomeWebFragment.showUserInfoById(
                id,
                listener = object : RequestListener {
                    fun onProfileClick(userId: String?) {}
                    fun onMuteClick(userId: String?) {}

                    // A null userId or a missing room info ends the call without opening the gift
                    // screen. The song lookup result is passed through unchanged.
                    override fun onSendGift(userId: String?, userName: String?, songKeyId: Long) {
                        userId ?: return
                        val songInfo = LiveManager.getInstance().findSongById2(userId)
                        val roomInfo = LiveManager.getInstance().roomInfo ?: return
                        startActivity(
                            Intent(
                                requireContext(), LiveGiftTypeActivity::class.java
                            ).apply {
                                putExtra("INTENT_USER_ID", userId)
                                putExtra("INTENT_USER_NAME", userName)
                                putExtra("INTENT_ROOM_INFO", roomInfo)
                                putExtra("INTENT_LIVE_SONGINFO", songInfo)
                            })
                    }

                    // A null userName is ignored and no tag screen opens.
                    override fun onTagUser(userName: String?) {
                        if (userName != null) {
                            LiveActivity.Launcher.openWithUserTag(
                                requireActivity(), userName
                            )
                        }
                    }

                    // The info and userName values are passed on as they are, including nulls.
                    override fun onPrivateChat(info: UserInfo?, userName: String?) {
                        LiveActivity.Launcher
                            .openPrivateChat(requireActivity(), info, userName)
                    }
                })
        }
    }

    /**
     * Runs inside the fragment's lifecycle coroutine, so requireActivity is only called while the
     * fragment is started.
     */
    private class EventCollector(private val fragment: LiveSongHomeWebFragment) : FlowCollector<ViewEvent> {
        override suspend fun emit(event: ViewEvent) {
            when (event) {
                is ViewEvent.AnimationEvent -> {
                    // An animation event is handled as a back press on the host activity's
                    // dispatcher.
                    fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                }

                is ViewEvent.SelectEvent -> {
                    // Opens the user info dialog for the id carried by the select event.
                    fragment.showSongDialog(event.id)
                }

                is ViewEvent.ToggleEvent -> {
                    // The event name and open flag go to handlePanPop, which decides whether to
                    // notify the activity.
                    fragment.handlePanPop(event.event, event.open)
                }

                else -> {}
            }
        }
    }
}
