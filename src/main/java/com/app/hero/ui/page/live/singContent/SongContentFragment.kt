/*
 * Renders the singing area of a live room and reacts to the song state the base class passes to
 * observeContent. One layout is inflated, and the button-bar and song-info bindings are bound to
 * that same root. Two collectors are then started, each tied to the STARTED lifecycle state. The
 * first places the current song's view in a container and routes that view's events to dialogs,
 * the host activity or the live view model. The second shows the co-mic user list with a
 * request-count badge. The input dialog is opened and dismissed through one shared child-fragment
 * tag, "aiqa#input".
 */
package com.app.hero.ui.page.live.singContent

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.utils.LiveView
import com.app.hero.ui.page.live.utils.isInitiator
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.app.hero.ui.page.live.components.LmAdapter
import app.live.gift3.UserInfoDialogs
import app.live.gift3.newInputPanel
import app.live.binding.ButtonBarBinding
import app.live.binding.SingContentBinding
import app.live.binding.SongInfoBinding
import app.util.DialogManager
import display.dpToPx
import util.detachFromParent
import app.coroutine.launchRepeatOnLifecycle
import host.PanPopHost
import app.live.event.LiveIntent
import kotlinx.coroutines.flow.collectLatest
import widget.LmItemDecoration
import widget.glideLazy

class SongContentFragment : LiveSingContentBaseFragment() {

    /**
     * Passed to every LmAdapter this fragment creates, for its image loading.
     */
    private val glideManager by glideLazy()

    private lateinit var badgeDrawable: BadgeDrawable
    /**
     * Remembers which list view the current badge is attached to, so a recreated list view gets a
     * fresh badge instead of updating one bound to the old view.
     */
    private var badgeAnchor: View? = null

    private lateinit var binding: SingContentBinding
    /**
     * Bound to the same root as binding in onCreateView, so neither property may be read before
     * that runs.
     */
    override lateinit var controls: ButtonBarBinding
    override lateinit var singInfo: SongInfoBinding

    /**
     * The base setup runs first, then both collectors start; each is restarted whenever the
     * lifecycle returns to STARTED.
     */
    override fun observeContent(content: LiveSingContent.SongState) {
        super.observeContent(content)
        observeLmUsers(content)
        observeCurrentSong(content)
    }

    override fun applyStatusBarTopMargin(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
        super.applyStatusBarTopMargin(statusBarsTop, insetsCompat)
        // The guideline sits below the status bar plus the app bar, e.g. a 24 px inset and a 168
        // px bar height put it at 192 px.
        binding.guideLine.setGuidelineBegin(statusBarsTop + resources.getDimensionPixelSize(com.app.hero.ui.R.dimen.top_app_bar_height))
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SingContentBinding.inflate(inflater, container, false)
        controls = ButtonBarBinding.bind(binding.root)
        singInfo = SongInfoBinding.bind(binding.root)
        return binding.root
    }

    /**
     * 观察当前演唱歌曲信息
     */
    private fun observeCurrentSong(content: LiveSingContent.SongState) {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            content.liveSong.collectLatest {
                // Only LiveView songs are handled; a null or other song leaves the previous view
                // in the container.
                when (val currentSong = it?.getCurrentSong()) {
                    is LiveView -> {
                        val rootView = currentSong.view
                        // Detaching first is needed because addView throws if the view still has a
                        // parent; the check keeps the container from being added into itself.
                        if (rootView != binding.songContainer) {
                            rootView.detachFromParent()
                            binding.songContainer.removeAllViews()
                            binding.songContainer.addView(
                                rootView,
                                ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }

                        // This collection lasts for the life of the current song; a new liveSong
                        // emission cancels it through the outer collectLatest.
                        currentSong.events.collectLatest { event ->
                            when (event) {
                                is LiveView.ViewEvent.ToastEvent -> {
                                    showAiqaInput(event.text)
                                }

                                LiveView.ViewEvent.DismissEvent -> {
                                    dismissAiqaInput()
                                }

                                is LiveView.ViewEvent.AlertEvent -> {
                                    stopSing(event.alert)
                                }

                                is LiveView.ViewEvent.SelectEvent -> {
                                    with(UserInfoDialogs) { showUserInfoById(event.id) }
                                }

                                is LiveView.ViewEvent.ToggleEvent -> {
                                    handlePanPopEvent(event.event, event.open)
                                }

                                LiveView.ViewEvent.ReloadEvent -> {
                                    // The callback ignores its two arguments, so any dismissal
                                    // path it covers cancels co-mic.
                                    DialogManager.show(DialogManager.Feature.KLive_AddSong, true) { _, _ ->
                                        liveViewModel.handleEvent(LiveEvent.LmEvent.LmCancel)
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 观察连麦用户列表（用于显示麦上用户）
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun observeLmUsers(content: LiveSingContent.SongState) {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            content.lmState?.collectLatest {
                // The list shows only while co-mic is on and web-page co-mic is not open.
                val visible = it.on && !it.openAiQaWebLm//开启网页连麦不显示
                binding.lmUser.isVisible = visible
                if (visible) {
                    // Creating the decoration and adapter once per list view keeps item
                    // decorations from stacking on every emission.
                    if (binding.lmUser.adapter == null) {
                        binding.lmUser.addItemDecoration(
                            LmItemDecoration(this@SongContentFragment.dpToPx(7.5f))
                        )

                        // This adapter holds the first state it sees; later emissions replace that
                        // state further down.
                        binding.lmUser.adapter = LmAdapter(
                            glide = glideManager,
                            lmState = it,
                            onClick = { _ ->
                                viewModel.sendIntent(LiveIntent.LmUserClicked)
                                liveViewModel.handleEvent(LiveEvent.LmEvent.LmStart)
                            })
                    }

                    val lmUser = binding.lmUser
                    // The one-shot listener removes itself on the first layout, so the badge is
                    // set only after the list has been laid out; each emission adds its own
                    // listener, which reads that emission's state.
                    lmUser.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            lmUser.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            // The badge is created and attached once per list view; later emissions
                            // only change its number and visibility.
                            if (!::badgeDrawable.isInitialized || badgeAnchor !== lmUser) {
                                badgeDrawable = BadgeDrawable.create(requireContext())
                                BadgeUtils.attachBadgeDrawable(
                                    badgeDrawable, lmUser
                                )
                                badgeAnchor = lmUser
                            }
                            badgeDrawable.number = it.newRequest
                            // With newRequest 3 and a non-initiator role, the number is updated
                            // but the badge stays hidden.
                            badgeDrawable.isVisible = it.role.isInitiator() && it.newRequest > 0
                        }

                    })

                    // Within this code, the only adapter ever set on this list is the LmAdapter
                    // created above.
                    val adapter = binding.lmUser.adapter as LmAdapter
                    adapter.lmState = it
                    adapter.setItems(it.users)
                }
            }
        }
    }

    private fun dismissAiqaInput() {
        // Uses the same tag that showAiqaInput shows the panel under; nothing happens if no such
        // dialog exists.
        val f = childFragmentManager.findFragmentByTag("aiqa#input")
        if (f is DialogFragment) {
            f.dismiss()
        }
    }

    /**
     * Only "panPop" is handled: open == 1 opens it and any other value closes it, and the event is
     * ignored when the activity is not a PanPopHost.
     */
    private fun handlePanPopEvent(event: String, open: Int) {
        when (event) {
            "panPop" -> {
                val flag = open == 1
                val l = requireActivity()
                if (l is PanPopHost) {
                    l.setPanPopOpen(flag)
                }
            }
        }
    }

    private fun showAiqaInput(placeholder: String) {
        // Shown under the tag that dismissAiqaInput looks up.
        newInputPanel(placeholder, false, 1).show(
            childFragmentManager, "aiqa#input"
        )
    }

    companion object {

    }
}
