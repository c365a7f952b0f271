/*
 * Keeps an embedded YouTube overlay player in step with a live singing session run by the OkeLive
 * SDK. The factory reads the room song to decide whether the local user is singing, whether a
 * backup track plays, and whether the video should follow the SDK's stream player. Player state
 * callbacks start a command collector, and in stream mode also a drift-correction loop. Lifecycle
 * and stream-player events are emitted into a shared flow that the collector turns into player
 * calls and seeks. Every coroutine runs on the main dispatcher under one supervisor job, which
 * release cancels before stopping and destroying the view.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.app.hero.library.Flag
import com.app.hero.model.isBackupsSong
import com.welrafen.okelive.ExternalPlayerState
import com.welrafen.okelive.OkeLive
import com.welrafen.okelive.OkePlayerState
import kotlin.coroutines.CoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.log.AppLog as Logger
import song.isSelf
import app.youtube.player.PlayerEventListener
import app.youtube.player.YouTubePlayer
import app.youtube.player.YouTubePlayer.PlayerError
import app.youtube.player.YouTubePlayer.PlayerState
import app.youtube.player.YouTubePlayerView2

class YouTubeManager private constructor(
    context: Context,
    private val liveSdk: OkeLive,
    private val isSelfSing: Boolean,
    private val withOkPlayer: Boolean,
    private val withStrmPlayer: Boolean,
    private val maxSingClientTimeOut: Long,
    ytVideoId: String,
    ytStartSeconds: Float,
    muteOnInitialized: Boolean
) : CoroutineScope, PlayerStateListener, LiveTimeSource {

    companion object {

        fun create(
            context: Context,
            roomSong: RoomSong,
            liveSdk: OkeLive,
            maxSingClientTimeOut: Int?
        ): YouTubeManager {
            // The start time is the SDK position only when not in sing mode and startSingTime is
            // still ahead of it; otherwise it is startSingTime. For example, position 3 and
            // startSingTime 10 give 3, while position 12 gives 10.
            val singMode = roomSong.checkSongMode()
            val isSelfSong = isSelf(roomSong)
            val isBackup = roomSong.isBackUpsSongOrZero == 1
            val startTime = liveSdk.position
                .takeUnless { singMode || liveSdk.startSingTime <= it }
                ?: liveSdk.startSingTime
            // The timeout is given in seconds and converted to milliseconds: 20 becomes 20000, a
            // negative value becomes 0, and null becomes 15000. It therefore never ends up
            // negative.
            return YouTubeManager(
                context, liveSdk, isSelfSong,
                withOkPlayer = isSelfSong && isBackup,
                withStrmPlayer = !(isSelfSong || singMode),
                maxSingClientTimeOut = maxSingClientTimeOut?.coerceAtLeast(0)?.times(1000L) ?: 15000L,
                roomSong.videoIdStrOrEmpty,
                startTime.toFloat(),
                muteOnInitialized = isBackup
            )
        }

    }

    /**
     * Time-carrying actions hold a position in seconds; the Idle actions come from lifecycle
     * events and carry -1 because they have no position.
     */
    private sealed class PlayerAction(val seconds: Float) {
        class Play(seconds: Float) : PlayerAction(seconds = seconds)
        class Seek(seconds: Float) : PlayerAction(seconds = seconds)
        class Buffer2(seconds: Float) : PlayerAction(seconds = seconds)
        sealed class Idle : PlayerAction(seconds = -1f)
        object Pause : Idle()
        object Resume : Idle()
    }

    override val coroutineContext: CoroutineContext
        get() = scope

    /**
     * Main dispatcher keeps every player call on the UI thread; SupervisorJob stops one failed
     * child from cancelling the others.
     */
    private val scope: CoroutineContext = SupervisorJob() + Dispatchers.Main

    /**
     * The same init listener is reused on timeout errors, so a re-initialization mutes again and
     * reloads from the original ytStartSeconds.
     */
    private val youtubePlayer: LiveOverlayView = LiveOverlayView(context).also { youtubePlayer ->
        val initListener: (YouTubePlayer) -> Unit = {
            //youtube 播放器mute
            if (muteOnInitialized) {
                youtubePlayer.mute = true
            }
            youtubePlayer.loadVideoById(ytVideoId, ytStartSeconds)
        }
        youtubePlayer.addListener(object : PlayerEventListener {
            override fun onStateChange2(state: PlayerState) {
                // When the user is neither singing nor following the stream player, state changes
                // are ignored and not forwarded to the SDK.
                if (isSelfSing || withStrmPlayer) {
                    if (isSelfSing && state == PlayerState.UN_STARTED) {
                        collectCommands(youtubePlayer)
                    } else if (isSelfSing && state == PlayerState.ENDED && !withOkPlayer) {
                        liveSdk.stopSing()
                    } else if (withStrmPlayer && state == PlayerState.UN_STARTED) {
                        // In stream mode the video is paused as soon as it loads, and moves only
                        // through the actions handled by the collector.
                        youtubePlayer.pauseVideo()
                        collectCommands(youtubePlayer)
                        launchDriftSync(youtubePlayer)
                    } else if (withStrmPlayer && state == PlayerState.PLAYING) {
                        syncOkePlayer(youtubePlayer)
                    }

                    liveSdk.setExternalPlayerState(state.toExternalState())
                }
            }

            // A singer's session ends on any player error; a listener's network timeout
            // re-initializes the player; other errors seek to the live position.
            override fun onError2(error: PlayerError) {
                if (isSelfSing) {
                    liveSdk.stopSing()
                } else if (error == PlayerError.NET_ERR_TIME_OUT) {
                    youtubePlayer.initialize(initListener = initListener)
                } else {
                    seekWithOffset()
                }
            }
        })
        youtubePlayer.initialize(initListener = initListener)
    }

    init {
        if (withStrmPlayer) {
            liveSdk.setOkePlayerListener(this)
        }
    }

    /**
     * Has no replay, so actions emitted before collectCommands subscribes are dropped, and emit
     * waits while the collector is busy with an earlier action.
     */
    private val stateFlow = MutableSharedFlow<PlayerAction>()

    private var syncJob: Job? = null

    private var commandJob: Job? = null

    private var driftJob: Job? = null

    /**
     * Set by every seek and consumed by the next PLAYING state, so syncOkePlayer reports at most
     * once per seek.
     */
    private var pendingSeek = false

    /**
     * 偏移重整
     */
    fun seekWithOffset(seconds: Float = liveSdk.position.toFloat(), offset: Float = 0f) {
        // The drift loop passes offset 0.5, so an SDK position of 40 seeks to 40.5.
        requirePlayer().seekTo(seconds + offset)
        pendingSeek = true
    }

    private fun syncOkePlayer(youtube: YouTubePlayer) {
        if (!pendingSeek) return
        pendingSeek = false
        val currentTime = youtube.currentTime
        val diff = abs(currentTime - liveSdk.position)
        Logger.log("syncOkePlayer diff: $diff, seek: $currentTime")
        // Only a close match is reported: video 40.5 against position 40.2 (diff 0.3) is sent,
        // while a diff of 1.0 is dropped.
        if (diff < 0.75) {
            liveSdk.strmPlayerYoutubeTime(currentTime)
        }
    }

    /**
     * ENDED, UN_STARTED and any other state all map to UnStarted.
     */
    private fun PlayerState.toExternalState(): ExternalPlayerState {
        return when (this) {
            PlayerState.BUFFERING -> ExternalPlayerState.Buffering
            PlayerState.PLAYING -> ExternalPlayerState.Playing
            PlayerState.PAUSED -> ExternalPlayerState.Paused
            else -> ExternalPlayerState.UnStarted
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            // Returning to the foreground cancels the pending stop-sing timer before resuming.
            Lifecycle.Event.ON_START -> {
                syncJob?.cancel()
                syncJob = null
                launch { stateFlow.emit(value = PlayerAction.Resume) }
            }
            Lifecycle.Event.ON_STOP -> {
                launch { stateFlow.emit(value = PlayerAction.Pause) }
                // Backgrounding while singing ends the session once maxSingClientTimeOut elapses,
                // unless ON_START cancels the timer first.
                if (isSelfSing && 0L <= maxSingClientTimeOut) {
                    syncJob = launch {
                        delay(timeMillis = maxSingClientTimeOut)
                        liveSdk.stopSing()
                    }
                }
            }
            else -> {
                //Do nothing
            }
        }
    }

    override fun onStreamPlayerPlayTimeChange(seconds: Float) {
        super.onStreamPlayerPlayTimeChange(seconds)
        launch { stateFlow.emit(value = PlayerAction.Seek(seconds = seconds)) }
    }

    /**
     * Only Play and Buffering become actions; every other stream state emits nothing.
     */
    override fun onStreamPlayerStateChange(state: OkePlayerState, seconds: Float) {
        super.onStreamPlayerStateChange(state, seconds)
        launch {
            when (state) {
                OkePlayerState.Play -> PlayerAction.Play(seconds = seconds)
                    .also { stateFlow.emit(value = it) }
                OkePlayerState.Buffering -> PlayerAction.Buffer2(seconds = seconds)
                    .also { stateFlow.emit(value = it) }
                else -> return@launch
            }
        }
    }

    /**
     * The scope is cancelled first so the collector, drift loop and timer stop before the view is
     * torn down; runBlocking makes stop and destroy run on the caller's thread before returning.
     */
    fun release() {
        cancel()
        if (withStrmPlayer) {
            liveSdk.setOkePlayerListener(null)
        }
        runBlocking(context = Dispatchers.Unconfined) {
            requirePlayer().stopVideo()
            requirePlayer().destroy()
        }
    }

    private fun collectCommands(youtube: YouTubePlayer) {
        // UN_STARTED can fire on every load, so this guard keeps a single collector alive.
        if (commandJob?.isActive == true) return
        commandJob = launch {
            // bit 4: lifecycle paused, bit 2: stream player buffering
            var flags = Flag(0)
            stateFlow.collect { action ->
                flags = when (action) {
                    PlayerAction.Pause -> flags.addFlags(4)
                    PlayerAction.Resume -> flags.clearFlags(4)
                    is PlayerAction.Buffer2 -> flags.addFlags(2)
                    is PlayerAction.Play -> flags.clearFlags(2)
                    else -> flags
                }
                // On the paused branch the view is tagged true for Play, Seek and Buffer2 actions
                // and false for Pause and Resume.
                if (flags.checkFlags(4, 2, mode = false)) {
                    requirePlayer().setTag(action !is PlayerAction.Idle)
                    youtube.pauseVideo()
                } else {
                    youtube.release()
                    requirePlayer().setTag(null)
                }
                // A seek is applied 50 ms after the pause handling for the same action, and it
                // also arms pendingSeek.
                if (action is PlayerAction.Seek) {
                    delay(timeMillis = 50L)
                    seekWithOffset(action.seconds)
                }
            }
        }
    }

    private fun launchDriftSync(youtube: YouTubePlayer) {
        // A single loop checks every 5 seconds. If the video is playing with a known duration and
        // is more than 2.5 s off, it seeks ahead: video 30 against position 34 seeks to 34.5.
        if (driftJob?.isActive == true) return
        driftJob = launch {
            while (isActive) {
                Logger.logAtLevel(2) { "youtube: ${youtube.currentTime} liveSdk: ${liveSdk.position}" }
                delay(timeMillis = 5000L)
                if (youtube.isPlaying && 0f < youtube.duration
                    && 2.5 < abs(youtube.currentTime - liveSdk.position)
                ) {
                    // 有需要才重整
                    seekWithOffset(offset = 0.5f)
                }
            }
        }
    }

    /**
     * Returns the same overlay view, typed as YouTubePlayerView2.
     */
    private fun requirePlayer(): YouTubePlayerView2 = getYoutubePlayer()

    fun getYoutubePlayer(): LiveOverlayView = youtubePlayer

    override val player: LiveMicMarker get() = youtubePlayer

    /**
     * The view's volume is an integer 0–100, so 50 reads as 0.5.
     */
    fun getVolume2(): Float {
        return requirePlayer().volume / 100f
    }

    /**
     * Truncates toward zero, so 0.999 sets 99.
     */
    fun setVolume2(value: Float) {
        requirePlayer().volume = (value * 100).toInt()
    }

    override val currentTime: Float
        get() = requirePlayer().currentTime

    val duration: Float
        get() = requirePlayer().duration

    /**
     * Adds nothing beyond the inherited behaviour.
     */
    override fun onOkePlayerStateChange(state: OkePlayerState) {
        super.onOkePlayerStateChange(state)
    }
}
