/*
 * Runs the sing area of a live room. Each new song state from the room's view state starts a set
 * of collectors that show or hide the three control buttons, count down the song time, redraw the
 * song wave and read the play position again. Each button carries a SingControl tag set by
 * showButton, and one click listener reads that tag. onViewCreated starts those collectors through
 * observeContent and later cancels them, so a subclass that overrides observeContent gets the same
 * cleanup.
 */
package com.app.hero.ui.page.live.singContent

import app.ids.CurrentUser
import app.ids.isSelf
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import audio.VocalVolumeController
import com.app.hero.model.HostRole
import com.app.hero.model.LiveSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveSingContent
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.google.android.material.button.MaterialButton
import app.coroutine.launchInLifecycleScope
import app.coroutine.launchRepeatOnLifecycle
import app.live.binding.ButtonBarBinding
import app.live.binding.SongInfoBinding
import guide.LeadSingDialog
import app.live.event.LiveIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import app.live.LiveManager
import com.app.hero.ui.page.live.singContent.SingContentFragment as BaseSingFragment
import sing.SongStateEquality
import com.app.hero.ui.page.live.ContentFlowMapper as SongStateFlow
import widget.DialogBuilderFragment
import widget.alertDialog
import insets.statusBarTop

abstract class LiveSingContentBaseFragment : BaseSingFragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so fragments of that activity share one instance; it takes the
     * tuning and compere tap intents.
     */
    internal val viewModel: LiveBottomSheetViewModel by activityViewModels()

    // The room's view model, which takes the page events ProgressTicker sends.
    internal val eventSource get() = liveViewModel

    /**
     * For the user's own song, button0 holds Compere or LeadSong, button1 holds Tuning and button2
     * holds StopSing.
     */
    internal abstract val controls: ButtonBarBinding

    protected abstract val singInfo: SongInfoBinding

    /**
     * Clears the tag as well as hiding the button, so onClick finds no SingControl on it and
     * ignores it.
     */
    private fun hideButton(button: MaterialButton) {
        button.setVisibility(View.GONE)
        button.setOnClickListener(null)
        button.setTag(null)
        button.setText(null)
    }

    /**
     * The tag is set before the listener is attached, so a click always finds the control that the
     * label names.
     */
    private fun showButton(button: MaterialButton, tag: SingControl) {
        button.setTag(tag)
        button.setText(tag.stringRes)
        button.setOnClickListener(this)
        button.setVisibility(View.VISIBLE)
    }

    // ControlStateCollector's names for the two above.
    internal fun showControlButton(button: MaterialButton, tag: SingControl) = showButton(button, tag)

    internal fun hideControlButton(button: MaterialButton) = hideButton(button)

    // Refresh interval in milliseconds for the given song
    internal fun getSongInterval(song: LiveSong): Long {
        // songType 5 gives 800 whatever the lyric type is. Otherwise the lyric type decides:
        // songLrcType 0 gives 40, 2 gives 100 and 3 falls through to 800.
        return when (song.songType) {
            5 -> 800
            else -> when (song.songLrcType) {
                0, 1, 6 -> 40
                2, 5 -> 100
                else -> 800
            }
        }
    }

    /**
     * Each block restarts whenever the lifecycle comes back to its state. onViewCreated cancels
     * them all when the next distinct song state arrives.
     */
    protected open fun observeContent(content: LiveSingContent.SongState) {
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            content.liveSong.filterNotNull()
                .collectLatest(::onLiveSong)
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // Hiding is split from showing. This collector clears all three buttons for a null
            // song or another user's song, and onLiveSong in the first collector fills them for
            // the user's own song.
            content.liveSong.collectLatest { song ->
                if (song == null || !song.isSelf()) {
                    hideButton(controls.button0)
                    hideButton(controls.button1)
                    hideButton(controls.button2)
                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The link-mic buttons follow the link-mic state.
            ControlStateCollector(content, this@LiveSingContentBaseFragment).collectLmState()
        }
        // StateEqualityCheck drops repeated view states. transformLatest drops the old
        // ProgressCombiner work when a new state comes, and the last distinctUntilChanged calls
        // TimeTextUpdater only when the value changes.
        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            // The song time counts down: duration minus position, in whole seconds.
            NonNegativeFlow(
                liveViewModel.viewState().distinctUntilChanged(StateEqualityCheck).transformLatest(ProgressCombiner)
            ).distinctUntilChanged()
                .collect { TimeTextUpdater(singInfo, this@LiveSingContentBaseFragment).updateTime(it) }
        }
        // Runs only while resumed. The loop ends only when collectLatest cancels it for a new song
        // or the lifecycle drops below RESUMED. A song with songLrcType 0 redraws the wave every
        // 40 ms.
        launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
            content.liveSong.filterNotNull().collectLatest { song ->
                while (true) {
                    singInfo.songWave.invalidate()
                    delay(getSongInterval(song))
                }
            }
        }
        launchRepeatOnLifecycle(Lifecycle.State.RESUMED) {
            // The play position is read again at the song's interval while it is on stage.
            content.liveSong.filterNotNull().collectLatest { song ->
                coroutineScope { ProgressTicker(this@LiveSingContentBaseFragment, song).tick(this) }
            }
        }
        // Starts once on the IO dispatcher and is not restarted by lifecycle changes. It stops
        // early when there is no room info, no bgm, or a bgm volume of exactly 0.0.
        viewLifecycleOwner.launchInLifecycleScope(Dispatchers.IO) {
            if (VocalVolumeController.getInstance().isPendingStart())
                VocalVolumeController.getInstance().attach(requireActivity())
            val room = LiveManager.getInstance().roomInfo ?: return@launchInLifecycleScope
            val song = room.bgm ?: return@launchInLifecycleScope
            if (song.volume == 0.0) return@launchInLifecycleScope
            content.liveSong.filterNotNull()
                .collectLatest { liveSong ->
                    launch(Dispatchers.Main) {
                        // Shown only for the user's own song with a positive bgm volume.
                        singInfo.songWave.isVisible = liveSong.isSelf() && song.volume > 0.0
                    }
                }
        }
    }

    protected open suspend fun onLiveSong(liveSong: LiveCurrentSong) {
        if (liveSong.isSelf()) {
            // songType 8 gets no button0. When the mic type is Compere, the Compere button wins
            // over LeadSong.
            if (liveSong.songType != 8) {
                if (liveSong.micType == HostRole.Compere) {
                    showButton(controls.button0, SingControl.Compere)
                } else if (canGalnoTec(liveSong)) {
                    showButton(controls.button0, SingControl.LeadSong)
                }
            }
            showButton(controls.button1, SingControl.Tuning)
            showButton(controls.button2, SingControl.StopSing)
        }
    }

    private fun canGalnoTec(song: LiveSong): Boolean {
        // LeadSong needs all three at once: a non-empty URL, songType 0 and the enabled flag.
        return song.galnoTecUrl.isNotEmpty() && song.songType == 0 && song.galnoTecEnabled
    }

    /**
     * Replaces the wave's top margin with the status bar height. The layout params are assigned
     * back so the change is applied.
     */
    protected open fun applyStatusBarTopMargin(statusBarsTop: Int, insetsCompat: WindowInsetsCompat) {
        val songWave = singInfo.songWave
        val margin = songWave.layoutParams as ViewGroup.MarginLayoutParams
        margin.topMargin = statusBarsTop
        songWave.layoutParams = margin
    }

    /**
     * Stopping takes two steps. The call with an alert only shows a dialog, and its positive
     * button calls stopSing(false), which sends Resume. The message depends on the current song's
     * mic type when the dialog is built, and a null song gets the plain tip.
     */
    protected fun stopSing(alert: Boolean = true) {
        if (alert) {
            DialogBuilderFragment {
                val song = liveViewModel.viewState().value.currentSong
                val message = when (song?.micType) {
                    HostRole.AIQA -> getString(R.string.live_room_stop_aiqa_sing_tip, song?.getSingerName())
                    HostRole.Compere -> getString(R.string.live_room_stop_compere_sing_tip)
                    else -> getString(R.string.live_room_stop_sing_tip)
                }
                alertDialog(
                    message = message,
                    positiveRes = R.string.dia_ok_str,
                    negativeRes = R.string.dia_cancel_str,
                    onPositive = { stopSing(false) }
                )
            }.show(childFragmentManager, "AlertDialog")
        } else {
            liveViewModel.handleEvent(LiveEvent.Resume)
        }
    }

    override fun onClick(v: View) {
        // Views without a SingControl tag, such as hidden buttons, are ignored.
        val tag = v.tag as? SingControl ?: return
        when (tag) {
            SingControl.Tuning -> viewModel.handleIntent(LiveIntent.TuningTap)
            SingControl.StopSing -> stopSing()
            SingControl.Compere -> viewModel.handleIntent(LiveIntent.CompereTap)
            SingControl.Lm -> {
                // While isLmEnabled is true, a tap only shows a warning and sends no event.
                if (liveViewModel.isLmEnabled()) {
                    DialogBuilderFragment {
                        alertDialog(
                            messageRes = R.string.live_hd_lm_warning,
                            positiveRes = R.string.dia_ok_str
                        )
                    }.show(childFragmentManager, "AlertDialog")
                } else {
                    // Any lm_on tag other than true counts as off, so a tap on an untagged button
                    // sends LmSwitch(true), and a tag of true sends LmSwitch(false).
                    liveViewModel.handleEvent(LiveEvent.LmEvent.LmSwitch(v.getTag(R.id.lm_on) != true))
                }
            }

            SingControl.LmMic -> {
                // Unset tags read as false. The event takes the inverse of the mute tag, so a
                // button tagged muted sends false.
                val isMute = v.getTag(R.id.lm_mute) == true
                val isAllMute = v.getTag(R.id.lm_all_mute) == true
                liveViewModel.handleEvent(LiveEvent.LmEvent.LmMute(isAllMute, !isMute))

            }

            // Exiting asks for confirmation first, and the exit event carries the current user's
            // id.
            SingControl.LmExit -> {
                DialogBuilderFragment {
                    alertDialog(
                        messageRes = R.string.live_room_stop_lm_tip,
                        positiveRes = R.string.dia_ok_str,
                        negativeRes = R.string.dia_cancel_str,
                        onPositive = { liveViewModel.handleEvent(LiveEvent.LmEvent.LmExit(userId = CurrentUser.getUserIdLong())) }
                    )
                }.show(childFragmentManager, "AlertDialog")
            }

            SingControl.LeadSong -> {
                LeadSingDialog().show(childFragmentManager, "LeadSingDialog")
            }

            else -> {}
        }
    }

    /**
     * StopSing and LmExit share one label, so only the tag tells them apart in onClick.
     */
    internal enum class SingControl(val stringRes: Int) {
        Tuning(R.string.tuning),
        StopSing(R.string.live_room_cancel_mic),
        Compere(R.string.compere),
        Lm(R.string.live_room_link_microphone),
        LmMic(R.string.live_room_microphone),
        LmExit(R.string.live_room_cancel_mic),
        LeadSong(R.string.alert_lead_song),
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every inset change moves the wave below the status bar. The insets are handed back as
        // received.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insetsCompat ->
            applyStatusBarTopMargin(
                statusBarsTop = statusBarTop(insetsCompat),
                insetsCompat = insetsCompat
            )
            insetsCompat
        }

        // Taken once, so that each new content compares the children of the same view-scope job.
        val viewJob = viewLifecycleOwner.lifecycleScope.coroutineContext.job
        launchInLifecycleScope {
            // Only SongState values get through. States that SongStateEquality treats as equal are
            // skipped, so observeContent is not started again for them. The collectors it starts
            // in the view's scope are cancelled when the next content comes.
            SongStateFlow(liveViewModel.viewState().distinctUntilChanged(SongStateEquality))
                .filterIsInstance<LiveSingContent.SongState>()
                .collectLatest { content ->
                    val running = viewJob.children.toSet()
                    // Example: if the view job has children A and B before this call and the call
                    // adds C to H, then started is C to H. A and B, this collector among them, are
                    // left running.
                    observeContent(content)
                    val started = viewJob.children.filterNot(running::contains).toList()
                    // awaitCancellation holds this content until collectLatest cancels it for the
                    // next one or the view scope ends. The finally block then cancels the
                    // collectors that content started.
                    try {
                        awaitCancellation()
                    } finally {
                        started.forEach { it.cancel() }
                    }
                }
        }

        launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
            songWaveFlow()
                .collectLatest { visible ->
                    singInfo.songWave.isVisible = visible
                    // A layout pass is requested so the parent reflects the changed visibility.
                    view.requestLayout()
                }
        }
    }

    /** The song wave shows while the gift panel is closed. */
    private fun songWaveFlow(): Flow<Boolean> = giftStateFlow.map { !it }

    companion object

}
