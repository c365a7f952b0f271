/*
 * Shows the song stage of a live room: the current singer's avatar, name, level and lyric, a row
 * of mic-link users and four control buttons. onCreateView inflates one layout and binds the
 * button bar and song info over the same root, so every later observer depends on it having run.
 * onViewCreated follows the room stage background and restyles text and buttons. observeContent
 * follows the mic-link state and the gift-visibility and song flows together. onLiveSong fills in
 * the singer views and keeps the lyric in step with playback; the badge and list adapter are
 * created on first use and then reused.
 */
package com.app.hero.ui.page.live.singContent

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.ids.isSelf
import app.live.binding.ButtonBarBinding
import app.live.binding.LiveSingContentSongBinding
import app.live.binding.SongInfoBinding
import app.live.event.LiveIntent as SingContentIntent
import com.app.hero.model.HostRole
import com.app.hero.model.TrackInfo
import com.app.hero.ui.R
import app.live.event.LiveIntent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.RoomStageBg
import com.app.hero.ui.page.live.components.LmAdapter
import app.live.gift3.SettingsFragment as LyricSettings
import app.live.gift3.UserInfoDialogs
import com.app.hero.ui.page.live.components.applyPlainText
import com.app.hero.ui.page.live.components.applyPlainTextColor
import com.app.hero.ui.page.live.components.applyShadowedText
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.isInitiator
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import display.px
import widget.LmItemDecoration
import common.bindAvatar
import common.bindLevel
import widget.glideLazy
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * Supplies the base class's controls and singInfo from this fragment's own layout and adds the
 * mic-link list and lyric handling.
 */
class EmptyContentFragment : LiveSingContentBaseFragment() {

    private lateinit var binding: LiveSingContentSongBinding
    /**
     * Bound in onCreateView to the same root as binding, so the base class styles views that live
     * in this layout.
     */
    override lateinit var controls: ButtonBarBinding
    override lateinit var singInfo: SongInfoBinding
    /**
     * Created at most once, on the first layout of lmUser after the list is shown; the
     * isInitialized check guards reuse.
     */
    private lateinit var badgeDrawable: BadgeDrawable

    /**
     * Glide request manager created on first access and shared by the avatar, level and LmAdapter
     * loads.
     */
    private val requestManagerLazy = glideLazy()
    private val requestManager
        get() = requestManagerLazy.value

    /**
     * Picks one of two looks: shadowed text, the alternate list background, sofa mode and dim
     * button tints only when stageBgType is 1 and stageBgTheme is 2. Otherwise, including a null
     * stage, it uses plain text and the default look. If the adapter does not exist yet, the sofa
     * call does nothing, so observeContent sets it again when it creates the adapter.
     */
    private fun applyStageTheme(stage: RoomStageBg?) {
        when {
            stage != null && stage.stageBgType == 1 && stage.stageBgTheme == 2 -> {
                singInfo.songName.applyShadowedText()
                singInfo.songTime.applyShadowedText()
                binding.userName.applyShadowedText()
                binding.lmUser.setBackgroundResource(R.drawable.live_background_18_2)
                (binding.lmUser.adapter as? LmAdapter)?.setSofaMode(true)

                // All four buttons get the same tint and white text.
                val dim = "#33000000"
                controls.firstButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(dim))
                controls.firstButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
                controls.secondButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(dim))
                controls.secondButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
                controls.thirdButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(dim))
                controls.thirdButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
                controls.fourthButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor(dim))
                controls.fourthButton.setTextColor(ColorStateList.valueOf(Color.WHITE))
            }

            else -> {
                singInfo.songName.applyPlainText()
                singInfo.songTime.applyPlainText()
                // The user name only gets a plain colour, not the plain-text style.
                binding.userName.applyPlainTextColor(Color.parseColor("#FFD8D8D8"))
                binding.lmUser.setBackgroundResource(R.drawable.live_background_18)
                (binding.lmUser.adapter as? LmAdapter)?.setSofaMode(false)

                // All four buttons share one tint and one text colour in the default look.
                val orange = "#FFFFE9C3"
                controls.firstButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
                controls.firstButton.setTextColor(ColorStateList.valueOf(Color.parseColor(orange)))
                controls.secondButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
                controls.secondButton.setTextColor(ColorStateList.valueOf(Color.parseColor(orange)))
                controls.thirdButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
                controls.thirdButton.setTextColor(ColorStateList.valueOf(Color.parseColor(orange)))
                controls.fourthButton.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#1AFFFFFF"))
                controls.fourthButton.setTextColor(ColorStateList.valueOf(Color.parseColor(orange)))
            }
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun observeContent(content: LiveSingContent.SongState) {
        super.observeContent(content)
        // Restarts the collection each time the fragment reaches STARTED; collectLatest drops work
        // for a state that has been replaced.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // 观察连麦状态
            content.lmState?.collectLatest { state ->
                val show = state.isOn && !state.isOpenAiQaWebLm
                binding.lmUser.isVisible = show
                if (show) {
                    // The decoration and adapter are added only once. Later states reuse them,
                    // because adding the decoration again would stack the spacing.
                    if (binding.lmUser.adapter == null) {
                        binding.lmUser.addItemDecoration(
                            LmItemDecoration(px(7.5f))
                        )
                        binding.lmUser.adapter = LmAdapter(
                            requestManager,
                            state
                        ) { _ ->
                            viewModel.dispatch(SingContentIntent.LmUserClicked)
                            liveViewModel.dispatch(LiveIntent.LmStart)
                        }
                        // Takes sofa mode from the current stage, because applyStageTheme may have
                        // run before this adapter existed.
                        val theme = liveViewModel.state.value.roomStageBg
                        (binding.lmUser.adapter as LmAdapter).setSofaMode(
                            theme != null && theme.stageBgType == 1 && theme.stageBgTheme == 2)
                    }
                    // Waits for a layout pass before attaching the badge. The listener removes
                    // itself, so each state attaches one listener that runs once.
                    binding.lmUser.viewTreeObserver.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            binding.lmUser.viewTreeObserver.removeOnGlobalLayoutListener(
                                this
                            )
                            if (!::badgeDrawable.isInitialized) {
                                badgeDrawable = BadgeDrawable.create(requireContext())
                                BadgeUtils.attachBadgeDrawable(badgeDrawable, binding.lmUser)
                            }
                            badgeDrawable.number = state.newRequest
                            // Shown only to an initiator with pending requests; for example,
                            // newRequest 3 shows 3 for an initiator and stays hidden for every
                            // other role.
                            badgeDrawable.setVisible(
                                state.role.isInitiator() && state.newRequest > 0
                            )
                        }
                    })
                    (binding.lmUser.adapter as LmAdapter).also {
                        // Stores the state on the adapter before passing it the new user list.
                        it.lmState = state
                        it.setItems(state.users)
                    }
                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Emits once both flows have a value and again whenever either one changes; null songs
            // are skipped.
            combine(
                giftStateFlow,
                content.liveSong.filterNotNull()
            ) { visible, data ->
                visible to data
            }.collectLatest { (visible, data) ->
                // 我唱歌时隐藏舞台背景
                if (data.isSelf()) {
                    // Only for the viewer's own song: the stage, avatar, name and level are hidden
                    // while the gift state is visible and the queue is not empty.
                    val hide = visible && data.getSongQueue().isNotEmpty()
                    listOf(
                        binding.stageBackground,
                        binding.userAvatar,
                        binding.userName,
                        binding.userLevel
                    ).forEach {
                        it.isGone = hide
                    }
                }

                // 如果没有歌词，则隐藏歌词
                val hideLyric =
                    data.getStatus() == 4
                            || data.getSongQueue().isEmpty()
                            || !data.isSelf() && visible
                // The lyric is hidden when the status is 4, when the queue is empty, or when the
                // gift state is visible during someone else's song.
                binding.lyric.isGone = hideLyric
            }
        }
    }

    override suspend fun onLiveSong(song: LiveCurrentSong) {
        super.onLiveSong(song)
        // The tag is read back in openUserProfile when the avatar is tapped.
        binding.userAvatar.tag = song
        binding.userName.text = song.userName
        song.bindAvatar(
            requestManager,
            binding.userAvatar,
            ratio = 0.2005988f,
            autoPlay = false,
            animDelay = if (song.isSelf()) 0L else 40_000L
        )
        song.bindLevel(requestManager, binding.userLevel)
        // A status of 4 or an empty queue leaves the lyric unbound; the next two checks bind it
        // but skip syncing for non-Normal host roles or when there is no lyric.
        if (song.getStatus() == 4 || song.getSongQueue().isEmpty()) return
        binding.lyric.bindSong(song.getStatus(), song.getSongQueue())
        if (song.hostRole != HostRole.Normal) return
        if (!binding.lyric.hasLyric()) return
        // 按播放进度同步歌词
        liveViewModel.state
            .distinctUntilChangedBy { it.livePosition }
            .transformLatest { emitAll(it.livePosition) }
            .distinctUntilChanged()
            .collectLatest { value ->
                binding.lyric.setProgress((value - song.getStartTime()).coerceAtLeast(0f))
            }
    }

    private fun openUserProfile(v: View) {
        // Does nothing unless the tag is a TrackInfo.
        val user = v.tag as? TrackInfo ?: return
        with(UserInfoDialogs) { showUserInfo(user) }
    }

    override fun applyStatusBarTopMargin(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
        super.applyStatusBarTopMargin(statusBarsTop, insetsCompat)
        // The guideline sits below the status bar plus the top app bar; for example, a 60 px inset
        // and a 144 px bar give 204 px.
        binding.guideline.setGuidelineBegin(
            statusBarsTop + resources.getDimensionPixelSize(R.dimen.top_app_bar_height)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Must run before any observer, because binding, controls and singInfo are lateinit.
        binding = LiveSingContentSongBinding.inflate(inflater, container, false)
        controls = ButtonBarBinding.bind(binding.root)
        singInfo = SongInfoBinding.bind(binding.root)
        // Taps read the song stored in the avatar tag by onLiveSong.
        binding.userAvatar.setOnClickListener { v -> openUserProfile(v) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            liveViewModel.state
                .distinctUntilChangedBy { it.roomStageBg }
                .collectLatest { state ->
                    binding.stageBackground.setStage(if (state.roomStageBg?.stageBgType == 1) null else state.roomStageBg) { }
                    applyStageTheme(state.roomStageBg)
                }
        }

        // Ties the lyric's font scale to the lyric settings for this fragment.
        LyricSettings.bindFontScale(binding.lyric, this)
    }
}
