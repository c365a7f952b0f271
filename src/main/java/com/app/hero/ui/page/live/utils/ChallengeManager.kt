/*
 * Runs a singing challenge's countdown and holds its view state for the UI. startCountdown
 * launches a coroutine on the main dispatcher that emits the remaining seconds once a second. When
 * time runs out while state is still set, the coroutine dispatches BackAction, which pauses the
 * live controller and clears the state. startCountdown, clearState and the HD and back actions all
 * cancel the running job first, and they share one state flow.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.SystemClock
import app.util.AppUtils
import util.TuningItem
import com.app.hero.model.LiveSong
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Countdown length in ms; 15500 truncates to 15 whole seconds on the first tick, where 15000 minus
 * a few ms of startup would already read 14.
 */
private const val DURATION = 15500L

class ChallengeManager(
    context: CoroutineContext,
    private val applicationContext: Context,
    private val live: OkeLiveController
) : ChallengeController, CoroutineScope {
    /**
     * The main dispatcher is added to the given context, so countdown ticks and state emissions
     * run on the main thread.
     */
    override val coroutineContext = context + Dispatchers.Main
    private var job: Job? = null

    private val _state = MutableStateFlow<SpecifySingViewState?>(null)

    override val state: StateFlow<SpecifySingViewState?> = _state.asStateFlow()

    private var startTime = 0L

    /**
     * Whole seconds left, floored at 0: after 5200 ms, 15500 - 5200 = 10300 ms gives 10; past 15.5
     * s the negative result is clamped to 0.
     */
    private val timer: Int
        get() =
            max(
                TimeUnit.MILLISECONDS.toSeconds(
                    DURATION - (SystemClock.uptimeMillis() - startTime)
                ).toInt(),
                0
            )

    override fun dispatch(action: ChallengeAction) {
        when (action) {
            // Back pauses the live controller and then drops the state; clearing also cancels any
            // countdown.
            ChallengeAction.BackAction -> {
                live.pause()
                clearState()
            }

            is ChallengeAction.HdAction -> {
                live.setHd(action.hd)
                // HD stops the countdown but keeps the state with remainTime forced to 0; update
                // leaves a null state null.
                cancelJob()
                _state.update { it?.copy(remainTime = 0) }
            }

            ChallengeAction.CloseAction -> clearState()
        }
    }

    /**
     * Replaces the whole state with only the song and a tip. It does not cancel a running
     * countdown, whose next tick emits a fresh state from its template.
     */
    fun showTips(song: LiveSong, tips: String) {
        _state.update {
            SpecifySingViewState(
                liveSong = song,
                errorTips = tips
            )
        }
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    fun reset() {

    }

    /**
     * Cancels any earlier countdown and restarts the clock, so timer counts from this call; each
     * tick copies the new seconds into a template holding only the song.
     */
    fun startCountdown(song: LiveSong) {
        cancelJob()
        startTime = SystemClock.uptimeMillis()

        val template = SpecifySingViewState(liveSong = song)
        job = launch {
            // The tick sound exists only when the waiting-sing setting is 1; otherwise the loop
            // runs silent.
            val audio5sTune = if (AppUtils.getWaitingSingSetting() == 1) {
                TuningItem(4)
            } else null

            try {
                do {
                    // The clock is read once per pass, so the value that is emitted and the value
                    // checked for the tick sound agree.
                    val remain = this@ChallengeManager.timer

                    _state.emit(
                        template.copy(remainTime = remain)
                    )

                    // Tick sound every five seconds of the countdown
                    if (audio5sTune != null && remain > 0 && remain % 5 == 0) {
                        audio5sTune.play()
                    }

                    // After the wait the loop condition reads the clock again, so the last value
                    // emitted is normally 1 and 0 is never emitted before expiry.
                    delay(1_000)
                } while (this@ChallengeManager.timer > 0 && isActive)


                // Expiry with state still shown acts like the back button; if something already
                // cleared the state, nothing more happens.
                if (_state.value != null) {
                    dispatch(ChallengeAction.BackAction)
                }

            } finally {
                // Runs on both expiry and cancellation, so the tick sound is always released.
                audio5sTune?.release()
            }
        }
    }

    /**
     * Cancels the countdown before nulling the state, so the loop stops emitting into the cleared
     * state.
     */
    fun clearState() {
        cancelJob()
        _state.value = null
    }

    /**
     * Cancels the whole scope and any countdown, then clears the state; cancel() throws if the
     * given context carries no Job.
     */
    fun destroy() {
        cancel()
        clearState()
    }
}
