/*
 * Shows a live room's public chat feed to an audience member, in either an overlay or a standalone
 * layout chosen by the "chat_style" argument. Paged messages from the activity-scoped
 * LiveViewModel are fed into AudienceChatAdapter, and the list is sent back to position 0 once a
 * refresh has finished and the user is not touching it. In overlay mode the root view scrolls by
 * an animated amount whenever the gift panel changes state, and a translucent background drawable
 * moves with it. Adapter callbacks and the standalone buttons lead to dialogs, other activities or
 * bottom-sheet intents.
 */
package com.app.hero.ui.page.live.audience

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updatePadding
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.RecyclerView
import app.live.gift3.SettingsFragment
import app.live.gift3.newInputPanel
import com.app.hero.model.GiftInfo
import com.app.hero.model.TrackInfo
import com.app.hero.model.UserInfo
import com.app.hero.ui.R
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.live.LiveRoomPrivinixActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.gift.GiftPanelState
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.ChatFragmentBinding
import app.live.event.LiveIntent
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.live.LiveManager
import display.dpToPx as toPx
import widget.DialogBuilderFragment
import insets.InsetsHelper
import widget.LmItemDecoration
import widget.createAlertDialog

class PublicChatFragment : BaseAudienceFragment(), View.OnClickListener, AudienceChatAdapter.Listener {

    private lateinit var binding: ChatFragmentBinding

    private val liveViewModel by activityViewModels<LiveViewModel>()
    private val giftViewModel by activityViewModels<LiveGiftViewModel>()

    /**
     * Falls back to Overlay when the argument is absent or not a ChatStyle; lazy, so it is read
     * only once the fragment has its arguments.
     */
    private val chatStyle: ChatStyle by lazy {
        arguments?.getSerializable("chat_style") as? ChatStyle
            ?: ChatStyle.Overlay
    }

    /**
     * Lazy, so glideRequests and chatStyle are read on first use inside onCreateView rather than
     * at construction.
     */
    private val adapter: AudienceChatAdapter by lazy {
        AudienceChatAdapter(glideRequests, chatStyle, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ChatFragmentBinding.inflate(inflater, container, false)
        // Standalone inflates the button stub and routes every child's clicks to onClick; the list
        // is pinned to the top with verticalBias 0, and clipToPadding false lets items scroll
        // through the padding area.
        if (chatStyle == ChatStyle.Standalone) {
            (binding.stub.inflate() as ViewGroup).children.forEach {
                it.setOnClickListener(this@PublicChatFragment)
            }
            binding.list.apply {
                val lp = layoutParams as ConstraintLayout.LayoutParams
                lp.verticalBias = 0f
                layoutParams = lp
                setPadding(
                    toPx(15f),
                    toPx(20f),
                    toPx(25f),
                    toPx(15f)
                )
                clipToPadding = false
            }
        } else {
            binding.list.apply {
                // The background is wrapped in CustomDrawable so the overlay animation below can
                // shift it in step with the root scroll.
                background = CustomDrawable(
                    AppCompatResources.getDrawable(requireContext(), R.drawable.live_background_14)!!
                )
                setPadding(paddingLeft, paddingTop, paddingRight, toPx(50f))
            }
        }
        binding.list.setHasFixedSize(true)
        binding.list.adapter = adapter
        binding.list.addItemDecoration(LmItemDecoration(toPx(15f)))
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // distinctUntilChangedBy keeps the same paging flow from being resubmitted on unrelated
        // page-state changes; flatMapLatest drops the old flow when a new one arrives.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.pageStateFlow
                .distinctUntilChangedBy { it.publicChatMsg }
                .flatMapLatest { it.publicChatMsg }
                .collectLatest { adapter.submitData(it) }
        }

        // LoadState.NotLoading
        // Scroll Idle
        // >
        // Scroll To Top
        val scrollIdle = binding.list.observeScrollIdle()
        // Emits only while the last seen refresh state is NotLoading and the list is not touched
        // (null before any touch counts as not touched), debounced by 100 ms. Example: a refresh
        // finishes while a finger is down, giving false, which is filtered out; on release the
        // value turns true, and 100 ms later the list jumps to position 0. Because combine
        // re-emits on every touch change, each later release also scrolls to position 0.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            adapter.loadStateFlow
                .distinctUntilChangedBy { it.refresh }
                .filter { it.refresh is LoadState.NotLoading }
                .combine(
                    scrollIdle
                        .distinctUntilChanged { old, new -> old == new }
                ) { _, touching -> touching != true }
                .filter { it }
                .debounce(100L)
                .collect {
                    binding.list.scrollToPosition(0)
                }
        }

        SettingsFragment.registerAdapter(adapter, this)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.pageStateFlow
                .distinctUntilChangedBy { it.roomStageBg }
                .collectLatest { pageState ->
                    adapter.setCompact(
                        pageState.roomStageBg.let {
                            // Compact only when a stage background exists with both of these exact
                            // values; a null background gives false.
                            it != null && it.stageBgType == 1 && it.stageBgTheme == 2
                        }
                    )
                }
        }

        if (chatStyle == ChatStyle.Overlay) {
            // Shared by the insets listener and the gift animation; adds 15 dp when there is no
            // bottom inset. It is only read when the gift state changes, so an insets change alone
            // starts no animation.
            var contentOffset = 0f
            ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
                if (InsetsHelper.bottomInset(insets) <= 0) {
                    contentOffset = 15f
                } else {
                    contentOffset = 0f
                }
                insets
            }
            launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
                // A fresh animator is created on each STARTED cycle, running 250 ms transitions
                // between pixel heights.
                val animator = ValueAnimator.ofInt(0)
                    .apply { duration = 250L }
                // delta is the change since the previous frame. Example: frames at 100 then 160
                // give delta 60, root scrollY 160, background offset 160, and the list content
                // scrolled 60 more.
                animator.addUpdateListener { va ->
                    val h = va.animatedValue as Int
                    val delta = h - binding.root.scrollY
                    binding.root.scrollY = h
                    (binding.list.background as CustomDrawable).setOffset(h.toFloat())
                    binding.list.scrollBy(0, delta)
                }
                giftViewModel.giftSourceFlow
                    .distinctUntilChangedBy { it.state }
                    .map { it.state }
                    .collectLatest {
                        // Starts from the current animated value, so a transition interrupted by a
                        // new state continues from where it stopped. Example: no bottom inset and
                        // Compact gives toPx(100f); states other than Compact and Expanded return
                        // to 0.
                        animator.setIntValues(
                            animator.animatedValue as Int,
                            when (it) {
                                GiftPanelState.Compact ->
                                    toPx(contentOffset + 85f)
                                GiftPanelState.Expanded ->
                                    toPx(contentOffset + 120f)
                                else -> 0
                            }
                        )
                        animator.start()
                    }
            }
        }
    }

    override fun onNavigationBarInsetsChanged(
        navigationBarsBottom: Int,
        insetsCompat: WindowInsetsCompat
    ) {
        // Only the standalone layout pads the root for the navigation bar; the overlay relies on
        // its own insets listener.
        if (chatStyle == ChatStyle.Standalone) {
            binding.root.updatePadding(bottom = navigationBarsBottom)
        }
    }

    override fun onUserBound(id: Long) {
        liveViewModel.onIntent(LiveEvent.LoadUser(id))
    }

    override fun onChatMessageSend(user: UserInfo) {
        // Users not in the queue get an alert instead of the input panel; otherwise the panel
        // opens prefilled with "@" and the user's name.
        if (!LiveManager.getInstance().isUserInQueue(user.userId)) {
            DialogBuilderFragment {
                createAlertDialog(
                    titleRes = R.string.dia_prompt_str,
                    message = getString(R.string.live_room_chat_private_no_in_room, user.userName),
                    positiveRes = R.string.dia_ok_str
                )
            }.show(childFragmentManager, "onTagUser")
            return
        }
        showChatInputDialog("@${user.userName}")
    }

    override fun onGiftRequested(userId: String, info: GiftInfo) {
        info.showUserMenu(userId)
    }

    override fun onUserClicked(user: TrackInfo) {
        user.openUserDetail()
    }

    override fun onUserSelected(user: UserInfo) {
        // Reads a snapshot of the current room info rather than observing it.
        val roomInfo = liveViewModel.roomInfoFlow.value
        LivePrivateChatActivity.start(
            requireActivity(),
            roomInfo.isDisabled,
            roomInfo.userName,
            roomInfo.curRoomLevel,
            user.userId,
            user.userAvatar,
            user.userName,
            0
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.chatButton -> {
                // Asks the parent, through the "AudienceWrapper" fragment result, to switch to the
                // private conversation tab.
                parentFragmentManager.setFragmentResult("AudienceWrapper", bundleOf("TABS" to "PrivateChatConvo"))
            }
            R.id.singButton -> {
                val roomInfo = liveViewModel.roomInfoFlow.value
                LiveRoomPrivinixActivity.start(
                    requireActivity(),
                    true,
                    false,
                    false,
                    roomInfo.isWebModeAddSong
                )
            }
            R.id.giftButton -> {
                bottomSheetViewModel.onIntent(LiveIntent.Gift)
            }
            R.id.inputButton -> {
                showChatInputDialog()
            }
            R.id.moreButton -> {
                bottomSheetViewModel.onIntent(LiveIntent.More)
            }
            else -> {}
        }
    }

    // Emits true while the list is being touched and false once the touch ends.
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun RecyclerView.observeScrollIdle(): StateFlow<Boolean?> =
        callbackFlow {
            // Observes touches without taking them over: ACTION_DOWN sends true, UP or CANCEL
            // sends false, and other actions send nothing.
            val listener = object : RecyclerView.SimpleOnItemTouchListener() {
                override fun onInterceptTouchEvent(
                    rv: RecyclerView,
                    e: MotionEvent
                ): Boolean {
                    when (e.action) {
                        MotionEvent.ACTION_DOWN ->
                            trySendBlocking(true)
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL ->
                            trySendBlocking(false)
                    }
                    // Returns the superclass result, so the RecyclerView keeps handling scrolling
                    // itself.
                    return super.onInterceptTouchEvent(rv, e)
                }
            }
            addOnItemTouchListener(listener)
            // Runs when collection stops, so the listener is attached only while the StateFlow has
            // subscribers; replayExpirationMillis 0 resets the value to null once they are gone.
            awaitClose {
                removeOnItemTouchListener(listener)
            }
        }.stateIn(
            viewLifecycleOwner.lifecycleScope,
            SharingStarted.WhileSubscribed(replayExpirationMillis = 0),
            null
        )

    private fun showChatInputDialog(
        placeholder: String = ""
    ) {
        // With the default empty placeholder the panel opens with no preset text.
        newInputPanel(placeholder)
            .show(
                childFragmentManager,
                null
            )
    }

    /**
     * Wraps a drawable so its drawing can be shifted vertically without changing its bounds.
     */
    private class CustomDrawable(
        dr: Drawable
    ) : DrawableWrapper(dr) {

        private var offset: Float = 0f

        init {
            // Alpha 51 of 255 draws the wrapped drawable at about 20 percent opacity.
            dr.alpha = 51
        }

        fun setOffset(value: Float) {
            offset = value
            // Invalidating makes the host view redraw with the new offset.
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            // restoreToCount in finally undoes the translation even if the wrapped draw throws, so
            // later drawing on the shared canvas is not shifted.
            val checkpoint = canvas.save()
            try {
                canvas.translate(0f, offset)
                super.draw(canvas)
            } finally {
                canvas.restoreToCount(checkpoint)
            }
        }
    }
}
