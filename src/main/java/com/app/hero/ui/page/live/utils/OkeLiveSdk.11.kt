package com.app.hero.ui.page.live.utils

import api.SongRequest
import app.bgmusic.KtvMusicPlayer
import app.bgmusic.GalnoTecManager
import com.app.hero.model.RoomSongWrapper
import com.app.hero.model.SettingsModel
import com.app.hero.model.TrackInfo
import com.app.hero.ui.page.live.LevelCfg
import com.app.hero.ui.page.live.LiveInfo
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import app.ids.AudioFocusListener
import app.ids.CloseableScope
import app.ids.CurrentUser
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tasks.TaskQueue

/**
 * Single live-room controller. It sends room, song, volume, focus, headset and player callbacks
 * through one object, and its long-lived resources are created lazily.
 */
class OkeLiveSdk private constructor(
    private val delegate: SongEventListener,
    private val audioDelegate: LivePlaybackCoordinator,
) : OkeLiveSdkEntry(), LiveController, SongEventListener, VolumeController,
    AudioFocusListener, KAudio.HeadSetStateListener, PlayerStateListener {

    private var recorder: AudioRecorder? = null
    private var playbackController: BannerStyle? = null
    private var audioSession: KtvMusicPlayer? = null
    private var liveSession: LiveSession? = null
    var state: Int = 0
    var enabled: Boolean = false
    var currentVolume: Float = 0f
    private var levelCfg: LevelCfg? = null
    private var youTubeManager: YouTubeManager? = null
    private var chatSink: ChatSink? = null
    private var mixer: AIQAManager? = null

    private val scope = CloseableScope()
    private val actionChannel = TaskQueue<suspend CoroutineScope.() -> Unit>(2)
    private val emptyState = RoomUser()
    private val lazyOkeLive: Lazy<OkeLive> = lazy { OkeLive() }
    private var currentSongRecord: RoomUser? = null
    private val bubbleLazy = lazy { MutableStateFlow<RoomCurrentSong?>(null) }
    private val giftCache = LinkedHashMap<Long, TrackInfo>()
    private val lazyCallbacks = lazy { OrderedCache<Long, RoomSong>() }
    private val lazyPlayer = lazy { mutableSetOf<String>() }
    private val countFlow = lazy { MutableStateFlow(0) }
    private val eventFlow2 = lazy { MutableStateFlow(RoomStatus()) }
    private val cacheLoader = lazy { CacheLoader() }
    private val carAnimLazy = lazy { SettingsModel() }
    private val lazyLyrics = lazy { MutableSharedFlow<UserEvent>() }
    private val giftLazy = lazy { MutableSharedFlow<LiveEvent>() }
    private val audioSource = lazy { AudioSource() }
    private val liveInfo = MutableStateFlow(LiveInfo())
    private val audioLazy = lazy { PlaybackTracker() }
    private val errorText = MutableStateFlow("")
    private val errorChannel = MutableSharedFlow<Throwable>()
    private val analytics = Analytics()
    private val dataRepository = LiveRoomManager()
    private val queueFlow = MutableStateFlow(RoomSongWrapper<RoomSong>())
    private val lazyRoomRepository = lazy { RoomUser() }
    private val errorFlow: SharedFlow<Throwable> = errorChannel.asSharedFlow()
    private val currentSongFlow: StateFlow<LiveCurrentSong> = MutableStateFlow(LiveCurrentSong())
    /**
     * Reading value here creates the flow while the object is built, so getEventFlowValue later
     * returns the same instance this view wraps.
     */
    private val eventState: StateFlow<RoomStatus> = eventFlow2.value.asStateFlow()
    /**
     * Same eager start for the event flow behind this shared view.
     */
    private val effectStateFlow: SharedFlow<LiveEvent> = giftLazy.value.asSharedFlow()
    private val scope2 = SupervisorJob()
    private val lazyScheduler = lazy { CopyOnWriteArraySet<RoomEvents.Listener>() }

    private suspend fun requestPage(pageIndex: Int) =
        getPlayerConfig()
            .getSongRequest(getRoomId(), getSessionKeyValue(), pageIndex)

    private suspend fun reportProgress(index: Int, offset: Long, current: Long) {
        // SongRequest takes offset and current before index, unlike this method's parameter order.
        getPlayerConfig().saveSongRequest(
            SongRequest(
                getRoomId(),
                getSessionKeyValue(),
                offset,
                current,
                index,
            )
        )
    }

    private suspend fun createManager(
        factory: AIQAManager.Companion,
        response: AIQAWebRes,
    ) = factory.createManager(
        getContext(),
        this,
        response,
        getSettings(),
        dataRepository,
    )

    /**
     * Teardown runs as one queued job. The lead temp path is read before the current-song flow is
     * cleared below, because once it is null there is no path left to delete.
     */
    private fun cleanup(level: Long) {
        launchJob {
            KAudio.removeHeadSetStateListener(this@OkeLiveSdk)
            GalnoTecManager.deleteLeadTemp(getRoomCurrentSongFlow().value?.leadTempPath)
            liveSession?.let { recopy(it) }
            liveSession = null
            getMusicController().reset()
            // Each resource is released and then nulled, so running cleanup again skips what is
            // already gone.
            chatSink?.release()
            chatSink = null
            playbackController?.close()
            playbackController = null
            recorder?.release()
            recorder = null
            youTubeManager?.release()
            youTubeManager = null
            mixer?.release()
            mixer = null
            audioSession?.release()
            audioSession = null
            val flow = getRoomCurrentSongFlow()
            // Retries until the swap wins, so the flow ends up null even if another writer changes
            // it between the read and the set.
            while (true) {
                val current = flow.value
                if (flow.compareAndSet(current, null)) break
            }
            getPlayerConfig().deleteByIid(level)
            getLiveInstance().setLooping(false)
            getLiveInstance().set16kBufOut(true)
        }
    }

    private fun getUserIdSet() = lazyPlayer.value

    private fun getListeners() = lazyScheduler.value

    /**
     * A user equal to the default-built placeholder counts as having no song.
     */
    private fun isInvalidSong(user: RoomUser?) = user == emptyState

    private fun getLiveInstance() = lazyOkeLive.value

    private suspend fun loadUser(
        cache: LiveRoomManager,
        userId: Long,
    ) = cache.fetchUser(userId) { user -> chatSink?.updateUser(user) }

    private fun getSettingsValue() = carAnimLazy.value

    private fun getUserIdValue() =
        CurrentUser.instance.getUserIdLong()

    private fun getSessionKeyValue() =
        CurrentUser.instance.getUserId()

    private fun getPlaybackTrackerValue() =
        audioLazy.value

    private fun getPendingSongValue() =
        lazyRoomRepository.value

    private fun getRoomStateValue() =
        liveInfo.value

    private fun getAudioSourceValue() =
        audioSource.value

    private suspend fun fetchSongForUser(
        cache: LiveRoomManager,
        userId: Long?,
    ) = userId?.let { cache.getLiveUser(it) }

    private fun getSongRecords() = lazyCallbacks.value

    private fun getUserFlowValue() = lazyLyrics.value

    private fun getMessageFlowValue() = giftLazy.value

    private fun getEventFlowValue() = eventFlow2.value

    private fun getRoomCurrentSongFlow() = bubbleLazy.value

    private fun getSongCountFlow() = countFlow.value

    private fun getCacheLoaderValue() = cacheLoader.value

    private fun isCurrentUser(uid: Long?) =
        CurrentUser.instance.isSelf(uid)

    private fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        // The SupervisorJob keeps one failed child from cancelling its siblings. The caller's
        // context is added last, so its elements override the defaults, including the Job.
        return scope.launch(scope2 + context, start, block)
    }

    private fun startCountUpdates() {
        launchJob {
            val countFlow = getSongCountFlow()
            // Publishes the current record count, retrying the compare-and-set if another writer
            // got in first.
            do {
                val existing = countFlow.value
            } while (!countFlow.compareAndSet(existing, getSongRecords().size))
            val queue = queueFlow
            while (true) {
                val value = queue.value
                // A fresh nanoTime version makes the new wrapper unequal to the old one, so
                // state-flow collectors see an update even when the song list itself is the same.
                if (queue.compareAndSet(
                        value,
                        value.copy(version = System.nanoTime())
                    )
                ) break
            }
        }
    }

    private fun forwardToMixer(message: LiveMessage) {
        launchJob {
            mixer?.onMessage(message)
        }
    }

    private fun getDefaultCode(): Byte {
        return -1
    }

    private fun scheduleDelay(delayMs: Long = 7500L) {
        launchCoroutine {
            delay(delayMs)
        }
    }

    override fun deleteUser(userId: Long) {
        getLiveInstance().deleteUser(userId)
    }

    override fun getRoomStatus(): StateFlow<RoomStatus> = eventState

    override fun removeListener(listener: RoomEvents.Listener) {
        getListeners().remove(listener)
    }

    override fun refresh(force: Boolean) {
        Companion.setRefresh(force)
    }

    override fun getErrors(): SharedFlow<Throwable> = errorFlow

    override suspend fun getUser(id: Long) = dataRepository.getLiveUser(id)

    override fun getPagingSource() =
        getPlayerConfig().pagingSource(getRoomId(), getSessionKeyValue(), errorText.value)

    suspend fun prepareAudio() = audioDelegate.prepare()

    override fun deleteSong(iid: Long) {
        getLiveInstance().delSong(iid)
    }

    override fun containsUser(userId: String): Boolean {
        return getUserIdSet().contains(userId)
    }

    fun exitLive() {
        launchJob {
            getLiveInstance().exit()
        }
    }

    override fun getLogManager() = delegate.getLogManager()

    companion object : LiveSdkProvider {
        private var instance: OkeLiveSdk? = null

        private var activeCount = 0

        private fun setRefresh(force: Boolean) {
            // Clamped at zero. With activeCount at 0, a non-forced refresh leaves it at 0; a
            // forced one raises it to 1.
            activeCount = maxOf(0, activeCount + if (force) 1 else -1)
        }
    }
}
