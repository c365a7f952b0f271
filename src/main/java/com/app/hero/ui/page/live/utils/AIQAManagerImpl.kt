/*
 * Bridges a live room and a page running in a web view that drives an AI question-and-answer
 * session. Construction registers the JavaScript interfaces, then downloads, decrypts and unzips
 * the page bundle, showing a loading page first and an error page on failure. Room callbacks
 * (messages, users entering or leaving, mic requests) become AIQAEvent values on an unbounded
 * channel. A collector coroutine releases timed events by playback position and turns each event
 * into a JSON message for the page. Calls from the page start or stop speech recognition, set the
 * time mode, play or stop audio and add songs; results flow back through the same JSON path.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.LiveMessage as LiveMsg
import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import org.json.JSONObject
import app.util.parseJsonObject
import java.util.PriorityQueue
import app.coroutine.toInt
import com.app.hero.model.getErrorCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import account.UserSession
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.app.hero.model.GsonProvider
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.song.SongAIQA
import config.AppConfig
import app.download2.ResourceDownloader
import app.coroutine.StorageHelper
import util.decryptFileChecked
import util.logD
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import timber.log.Timber

/**
 * AI 问答管理器实现类
 * 负责处理AI问答的核心逻辑，包括事件处理、队列管理、歌曲管理等
 */
internal class AIQAManagerImpl(
    internal val context: Context,
    private val okeLive: OkeLiveController,
    private val webRes: AIQAWebRes,
    private val repository: LiveRepository,
    private val liveUserManager: LiveUserCache,
) : AIQAManager, CoroutineScope, SpeechSession.Listener, AudioStreamReader.Callback {

    /**
     * Scope for most work here; the supervisor job keeps one failed child from cancelling the
     * rest, and work starts on the main thread unless a dispatcher is given.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    // WebView 封装
    private val webViewHost = AiqaWebView(context)


    // 状态数据
    private var stateSource: StateSource? = null

    /**
     * Stays false until setProvider supplies a StateSource, so room callbacks before then are
     * dropped.
     */
    private fun isEnabled() = stateSource?.isReady ?: false

    /**
     * Built from the room info on first use only; speech error handling later rotates this list in
     * place.
     */
    private val allowedSongTypes: MutableList<Int> by lazy {
        mutableListOf(*loadAllowedSongTypes())
    }

    /**
     * Unbounded, so trySend from room callbacks does not suspend or drop events while the channel
     * is open.
     */
    private val eventChannel = Channel<AIQAEvent>(Channel.UNLIMITED)

    /**
     * At most one inbound collector runs; it is replaced on each sync and cancelled on each page
     * reload.
     */
    private var inboundJob: Job? = null

    /**
     * Set by the page's load-finished call; while false, currentTime is null whatever the time
     * mode is.
     */
    private var timeEnabled: Boolean = false
    private var timeMode: TimeMode = TimeMode.NoTime

    /**
     * Non-null exactly while recognition runs; a start request is refused while it is set.
     */
    private var speechSession: SpeechSession<AIQAManagerImpl>? = null

    /**
     * The network audio reader in use; playAudio replaces it and stopAudioStream closes it and
     * clears it.
     */
    private var audioStream: AudioStreamReader? = null
    private val localAudioPlayer = SoundEffectPlayer(context)

    init {
        // Both interfaces are added before the first load so the page can call back as soon as it
        // runs.
        webView().addJavascriptInterface(JsCallDispatcher { handleJsCall(it) }, "AndroidInterface")
        webView().addJavascriptInterface(JsCallRelay { handleReloadMessage(it) }, "AndroidErrorInterface")
        webView().setErrorPage(webRes.errorPage)

        loadWebView(webView())
    }

    fun webView() = webViewHost

    override val player: LiveMicMarker get() = webViewHost
    override fun sendMessage(text: String) {
        launch { sendMessageToWebJsHandler { this["text"] = text } }
    }

    override fun sendAudio(bytes: ByteArray) {
        // Audio is ignored when no recognition session is active.
        speechSession?.feedAudio(bytes)
    }


    /**
     * The error page can ask for a full reload, which repeats the download and unzip flow in
     * loadWebView.
     */
    private fun handleReloadMessage(body: String) {
        if (body.contains("reloadOrg")) {
            loadWebView(webView())
        }
    }

    /**
     * Each call runs in its own coroutine on the main scope, so a slow handler does not block the
     * JavaScript thread; unknown method names are ignored.
     */
    private fun handleJsCall(call: JsCallDispatcher.JsCall) {
        launch {
            when (call.method) {
                WebViewToAppJSFunctionName.loadWebFinishName -> sendSyncAndStart(call.syncTime)
                WebViewToAppJSFunctionName.startSpeechName -> startSpeechRecognize()
                WebViewToAppJSFunctionName.stopSpeechName -> stopSpeechRecognize()
                WebViewToAppJSFunctionName.syncGameTimeName -> setTimeMode(call.type, call.time)
                WebViewToAppJSFunctionName.playAudioName ->
                    playAudio(call.url, call.st, call.dur, call.volume ?: 1f, call.fadeIn, call.fadeOut)
                WebViewToAppJSFunctionName.stopAudioName -> stopAudio(call.url, call.fadeOut)
                WebViewToAppJSFunctionName.addSongName -> playSongAiqa(call.songId, call.songType)
                else -> Unit
            }
        }
    }

    /**
     * Answers the page's load-finished call with the room and user identity, adding song details
     * when webRes is a LiveSong. After that it starts the inbound collector, so queued room events
     * reach the page only after it has loaded.
     */
    internal suspend fun sendSyncAndStart(timeEnable: Boolean) {
        this.timeEnabled = timeEnable

        sendMessageToWebJsHandler {
            this["method"] = AppToWebViewJSFunctionName.loadWebFinish.toString()
            this["appVersion"] = AppConfig.versionName
            this["userId"] = UserSession.userId.toString()
            this["roomId"] = roomId().toString()
            this["syncTime"] = timeEnable
            if (webRes is LiveSong) {
                this["singUserId"] = webRes.userId
                this["songTime"] = webRes.songTime
                this["otherData"] = webRes.speechP
                this["liveId"] = webRes.iid
                this["songId"] = webRes.songId
                this["songType"] = webRes.songType
            }
        }

        startInboundCollector()
    }

    /**
     * Any exception from building or sending is kept in the returned Result and not thrown;
     * callers here ignore that Result, so a failed send is silently skipped.
     */
    private suspend fun sendMessageToWebJsHandler(builderAction: MutableMap<String, Any?>.() -> Unit): Result<Unit> =
        runCatching<Unit> {
            val json = buildJsonMessage(builderAction)
            webView().sendGameDataToWebView(json)
        }

    internal fun buildJsonMessage(builderAction: MutableMap<String, Any?>.() -> Unit): String =
        GsonProvider.toJson(buildMap(builderAction)).orEmpty()

    /**
     * Maps each room event to the page's event payload. The when checks UserMessage before
     * TimedEvent, so a user message gets its own payload and only other TimedEvent types fall
     * through to the Start method.
     */
    private suspend fun handleEvent(event: AIQAEvent) {
        when (event) {
            is AIQAEvent.UserReqLm -> sendMessageToWebJsHandler {
                this["event"] = "userOnRequestLm"
                this["userId"] = event.userId
            }

            is AIQAEvent.UserAcceptLm -> sendMessageToWebJsHandler {
                this["event"] = "userOnAcceptLm"
                this["userId"] = event.userId
                this["byUserId"] = event.byUserId
            }

            is AIQAEvent.UserExitLm -> {
                // Removing one's own song (userId equals byUserId) is reported as a song list
                // change; removal by someone else is reported as a mic exit.
                if (event.userId == event.byUserId) {
                    sendMessageToWebJsHandler {
                        this["event"] = "userOnSongListChange"
                        this["userId"] = event.userId
                        this["byUserId"] = event.byUserId
                    }
                } else {
                    sendMessageToWebJsHandler {
                        this["event"] = "userExitLm"
                        this["userId"] = event.userId
                        this["byUserId"] = event.byUserId
                    }
                }
            }

            is AIQAEvent.UserMessage -> sendMessageToWebJsHandler {
                this["event"] = "userOnSendMessage"
                this["userId"] = event.userId
                this["content"] = event.content
            }

            is AIQAEvent.UserEnter -> sendMessageToWebJsHandler {
                this["event"] = "userOnEnterRoom"
                this["userId"] = event.userId
            }

            is AIQAEvent.UserExit -> sendMessageToWebJsHandler {
                this["event"] = "userOnExitRoom"
                this["userId"] = event.userId
            }

            is AIQAEvent.TimedEvent -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.Start.toString()
            }

            is AIQAEvent.UserInfo -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userInfoResponse.toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
                // An opUserId of 0 means there is no operator, so the field is left out.
                if (event.opUserId != 0L) {
                    this["opUserId"] = event.opUserId
                }
            }
        }
    }


    @OptIn(ExperimentalCoroutinesApi::class)
    private fun startInboundCollector() {
        // Cancels any earlier collector first, so two loops never consume the same channel.
        inboundJob?.cancel("collectInbound")
        inboundJob = launch(Dispatchers.Default) {
            runCatching {
                // Ordered by due time, earliest first; an event with a null kliveTime counts as
                // due at 0 and is released on the next drain.
                val pendingEvent = PriorityQueue<AIQAEvent.TimedEvent>(11, compareBy { it.dueTime() })

                // Each pass first releases every due event, then waits for either a new event or
                // the moment the earliest queued event falls due.
                while (isActive) {
                    drainQueue(pendingEvent, okeLive.currentTimeMs())
                    val waitTime = nextWaitTime(pendingEvent, okeLive.currentTimeMs())
                    select<Unit> {
                        // Timed events are always queued here, even when already due; the next
                        // drain releases them.
                        eventChannel.onReceive { event ->
                            if (event is AIQAEvent.TimedEvent) {
                                pendingEvent.add(event)
                            } else {
                                handleEvent(event)
                            }
                        }
                        // Fires when nothing arrives within waitTime, so due events go out even
                        // when the channel is quiet.
                        onTimeout(waitTime) {
                            drainQueue(pendingEvent, okeLive.currentTimeMs())
                        }
                    }
                }
            }.onFailure {
                if (it !is CancellationException) {
                    Timber.e(it, "collectInbound")
                }
            }
        }
    }

    // 距离队首消息到期的等待时间；播放时间未知时短间隔轮询
    private fun nextWaitTime(queue: PriorityQueue<AIQAEvent.TimedEvent>, nowTime: Long): Long {
        // A position of 0 is taken as playback not started, so the loop polls every 100 ms instead
        // of trusting due times.
        if (nowTime == 0L) return 100L
        // With nothing queued, the wait only bounds how long select blocks; any new event wakes it
        // sooner.
        val head = queue.peek() ?: return 60000L
        // For example, a head due at 5000 with now at 4200 waits 800 ms; an overdue head waits the
        // 1 ms minimum.
        return (head.dueTime() - nowTime).coerceAtLeast(1L)
    }


    /**
     * Releases events from the head until one is not yet due; events with equal due times leave in
     * heap order, which is not necessarily arrival order.
     */
    private suspend fun drainQueue(q: PriorityQueue<AIQAEvent.TimedEvent>, nowTime: Long) {
        while (true) {
            val head = q.peek() ?: break
            if (head.dueTime() <= nowTime) {
                val event = q.poll()
                handleEvent(event)
            } else break
        }
    }

    private fun AIQAEvent.TimedEvent.dueTime(): Long = kliveTime ?: 0L

    /**
     * Multiplies the position by 1000 and truncates; a position of 12.3456 gives 12345.
     */
    private suspend fun OkeLiveController.currentTimeMs(): Long = (getCurrentPosition(true) * 1000).toLong()


    /**
     * Modes 0 and 2 store an offset from the uptime clock so the time keeps running; mode 1 stores
     * a fixed value; any other mode disables time. The page is then told which mode was set.
     */
    internal suspend fun setTimeMode(mode: Int, refValue: Float) {
        timeMode = when (mode) {
            // With refValue 10.0 at uptime 50000 the offset is -40000, so at uptime 53000
            // currentTime reads 13.0 seconds.
            0, 2 -> TimeMode.RelativeTime((refValue * 1000).toLong() - SystemClock.uptimeMillis())
            1 -> TimeMode.AbsoluteTime((refValue * 1000).toLong())
            else -> TimeMode.NoTime
        }
        sendMessageToWebJsHandler { this["timeMode"] = mode }
    }

    override val currentTime: Float?
        get() {
            // Returns seconds, or null until the page has turned time sync on.
            return if (timeEnabled) timeMode.currentTime() else null
        }

    private fun TimeMode.currentTime(): Float = when (this) {
        TimeMode.NoTime -> 0f
        is TimeMode.AbsoluteTime -> time * 0.001f
        is TimeMode.RelativeTime -> (SystemClock.uptimeMillis() + time) * 0.001f
    }

    /**
     * Parses a comma list such as "3,x,5" into the valid engine numbers; the non-number "x" is
     * dropped. A missing value, or a list with no valid entry, falls back to the single type 2.
     */
    private fun loadAllowedSongTypes(): Array<Int> {
        val left = okeLive.observeLiveInfo().value.asrEngines
        val list = left?.split(",")?.mapNotNull { it.toIntOrNull() }
            ?.filter { SpeechSession.isValidEngine(it) } ?: emptyList()
        return (if (list.isEmpty()) listOf(2) else list).toTypedArray()
    }

    /**
     * Does nothing before a state source exists or while it reports paused; otherwise it waits for
     * the first true song-ready value and then marks the room active.
     */
    private fun startRecognizerWhenReady() {
        if (!isEnabled() || isSongRunning()) return
        launch {
            okeLive.songReadyFlow().first { it }
            okeLive.setAiqaActive(true)
        }
    }

    /**
     * Works only when webRes is a LiveSong. It marks the room's recognition as running before it
     * creates the session with the first allowed type, and then tells the page.
     */
    internal suspend fun startSpeechRecognize() {
        if (webRes !is LiveSong) return
        if (speechSession != null) {
            Timber.w("WebView\u8bf7\u6c42\u5f00\u59cb\u8bed\u97f3\u8bc6\u522b\uff0c\u4f46\u5f53\u524d\u6b63\u5728\u8bc6\u522b\u4e2d......")
            return
        }
        okeLive.setAsrRunning(true)
        speechSession = SpeechSession(this, firstAllowedSongType(), webRes, roomId(), repository)
        sendMessageToWebJsHandler { this["event"] = "speechStart" }
    }

    /**
     * Clears the session even when none was running, so a later start is always allowed; code goes
     * to the session's stop.
     */
    internal suspend fun stopSpeechRecognize(code: Int = 0) {
        if (webRes !is LiveSong) return
        okeLive.setAsrRunning(false)
        speechSession?.stop(code)
        speechSession = null
        sendMessageToWebJsHandler { this["event"] = "speechStop" }
    }


    /**
     * The three song callbacks below drop their event while the state source is missing or not
     * ready.
     */
    override fun onSongSelected(userId: Long, songIId: Long) {
        if (!isEnabled()) return
        eventChannel.trySend(AIQAEvent.UserReqLm(userId, songIId))
    }

    override fun onSongRemoved(userId: Long, byUserId: Long, songIId: Long) {
        if (!isEnabled()) return
        eventChannel.trySend(AIQAEvent.UserExitLm(userId, byUserId, songIId))
    }

    override fun onSongAssigned(userId: Long, byUserId: Long, songIId: Long) {
        if (!isEnabled()) return
        eventChannel.trySend(AIQAEvent.UserAcceptLm(userId, byUserId, songIId))
    }


    // ---- EventChannel ----
    internal sealed interface AIQAEvent {
        /**
         * Room events queued for the page. Of the cases declared here, only UserMessage implements
         * TimedEvent and carries a playback time.
         */
        data class UserReqLm(val userId: Long, val songIId: Long) : AIQAEvent

        data class UserAcceptLm(
            val userId: Long,
            val byUserId: Long,
            val songIId: Long
        ) : AIQAEvent

        data class UserExitLm(
            val userId: Long,
            val byUserId: Long,
            val songIId: Long
        ) : AIQAEvent

        data class UserMessage(
            val userId: Long,
            override val kliveTime: Long?,
            val content: String?
        ) : TimedEvent

        data class UserEnter(val userId: Long) : AIQAEvent

        data class UserExit(val userId: Long) : AIQAEvent

        interface TimedEvent : AIQAEvent {
            val kliveTime: Long?
        }

        data class UserInfo(val userId: Long, val opUserId: Long) : AIQAEvent
    }

    /**
     * The page's time reference; time defaults to 0 and is an offset for RelativeTime but an
     * absolute value for AbsoluteTime, both in milliseconds.
     */
    sealed interface TimeMode {
        val time: Long
            get() = 0L

        object NoTime : TimeMode

        class AbsoluteTime(override val time: Long) : TimeMode

        class RelativeTime(override val time: Long) : TimeMode
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }


    private fun firstAllowedSongType(): Int = allowedSongTypes.first()
    private fun roomId(): Int = okeLive.getRoomId()
    /**
     * A missing state source counts as not paused.
     */
    private fun isSongRunning(): Boolean = stateSource?.isPaused ?: false
    /**
     * Runs the whole page load: cancel the inbound collector, route page intents, show the loading
     * page, then fetch the bundle. A FileOutcome is decrypted into a zip and unpacked under the
     * appKey folder, and the index page is opened from there. A failed decrypt or unzip, a missing
     * index file or a download Error shows the error page; any other outcome leaves the loading
     * page up.
     */
    private fun loadWebView(host: AiqaWebView) {
        launch(Dispatchers.Main) {
            // Events stop reaching the page until it reports load-finished again and
            // sendSyncAndStart starts a new collector.
            inboundJob?.cancel("loadWebView")
            inboundJob = null

            host.dispatcher = { dispatch(it) }

            host.loadUrlOnMain(webRes.loadingPage)

            val task = webRes.toWebInfo()

            val downloadOutcome = repository.loadResource(task)

            when (downloadOutcome) {
                is ResourceDownloader.DownloadOutcome.FileOutcome -> {
                    val fileName = webRes.appKey
                    val path = StorageHelper.filesPath(fileName)
                    // Clears any earlier unpacked copy so the new bundle does not mix with old
                    // files.
                    StorageHelper.deleteDirectory(File(path))
                    val destFile = StorageHelper.filesPath(fileName, "${webRes.pageName}.zip")
                    val pathFile = StorageHelper.filesPath(fileName, webRes.pageName)
                    // 解压到指定目录
                    if (decryptFileChecked(File(downloadOutcome.file), File(destFile)) &&
                        StorageHelper.unzip(destFile, pathFile)
                    ) {
                        val webUrl = "${webRes.index}.html"
                        // Searches the unpacked tree for the index name, so the file need not sit
                        // at the top of the folder.
                        val file = with(StorageHelper) { File(pathFile).findFile(webUrl) }
                        val url = file?.absolutePath
                        if (url != null) {
                            // Recognition readiness is armed only when a loadable page was found.
                            startRecognizerWhenReady()
                            host.loadUrlOnMain("file://$url")
                            return@launch
                        }
                    } else {
                        // Removes the downloaded file and the partial folder, so the next load
                        // starts from nothing.
                        StorageHelper.deleteFilePath(downloadOutcome.file)
                        StorageHelper.deleteDirectory(File(StorageHelper.filesPath(fileName)))
                    }
                    loadFallbackPage(host)
                }

                is ResourceDownloader.DownloadOutcome.Error -> {
                    loadFallbackPage(host)
                }

                else -> Unit
            }
        }
    }

    private suspend fun loadFallbackPage(host: AiqaWebView) {
        host.loadUrlOnMain(webRes.errorPage)
    }


    /**
     * Only song type 8 is handed to the room; any other type, or an empty id, is only logged or
     * ignored.
     */
    internal fun playSongAiqa(songId: String?, songType: Int) {
        if (songId.isNullOrEmpty()) return
        if (songType == 8) {
            okeLive.showSongResult(webViewHost, SongAIQA(songId))
        } else {
            Timber.logD { "unsupported song type $songType" }
        }
    }

    /**
     * Intents from the web view host: player intents go to the AIQAPlayer.Intent overload, and
     * song messages are passed to the page only for type 8.
     */
    private fun dispatch(command: LiveView.LiveIntent) {
        Timber.w("dispatch $command")
        // The smart cast picks the more specific overload, so this does not call itself.
        if (command is AIQAPlayer.Intent) return dispatch(command)
        if (command is LiveView.LiveIntent.SendSongMessage) {
            if (command.songType != 8) return
            launch {
                sendMessageToWebJsHandler {
                    this["event"] = "songCommand"
                    this["songType"] = command.songType
                }
            }
        }
    }


    override fun stopExternalAudio() {
        stopAudioStream()
    }

    /**
     * Sends recognized text to the page with its final flag; the session argument is not used.
     */
    private fun notifyRecognizer(service: SpeechSession<*>, text: String, isFinal: Boolean) {
        launch {
            sendMessageToWebJsHandler {
                this["text"] = text
                this["final"] = isFinal
            }
        }
    }

    override fun onInsertChanged(insert: Boolean) {
        launch {
            sendMessageToWebJsHandler {
                this["insert"] = insert
            }
        }
    }

    /**
     * The event and status pairs are copied into the message builder.
     */
    override fun onStatusChanged(status: Int) {
        launch {
            val ks = mapOf("event" to "status", "status" to status)
            sendMessageToWebJsHandler {
                this.putAll(ks)
            }
        }
    }

    override fun setProvider(provider: StateSource) {
        this.stateSource = provider
    }

    override fun onFinalText(service: SpeechSession<*>, text: String) {
        notifyRecognizer(service, text, true)
    }

    /**
     * Reports the error text (empty when there is none) and stops recognition; an error with no
     * known code stops with -999.
     */
    override fun onSpeechError(service: SpeechSession<*>, error: Exception?) {
        launch {
            sendMessageToWebJsHandler { this["error"] = error?.message ?: "" }
            stopSpeechRecognize(getErrorCode(error) ?: -999)
        }
    }

    override fun onIntermediateText(service: SpeechSession<*>, text: String) {
        notifyRecognizer(service, text, false)
    }

    /**
     * Hands the stream format and fade times to the room before audio is pulled.
     */
    override fun onStreamOpened(sampleRate: Int, channelCount: Int, duration: Float, fadeInDur: Float, fadeOutDur: Float) {
        okeLive.configureAudio(sampleRate, channelCount, duration, fadeInDur, fadeOutDur)
    }

    /**
     * Each teardown step runs in its own runCatching so one failure does not skip the rest. Both
     * coroutine scopes are then cancelled, the web view is destroyed and the unpacked bundle
     * folder is deleted.
     */
    override fun release() {
        runCatching { stopAudio() }
            .onFailure { Timber.w(it, "AIQA release stopAudio failed") }

        runCatching { localAudioPlayer.release() }
            .onFailure { Timber.w(it, "AIQA release localAudioPlayer failed") }

        runCatching {
            speechSession?.let {
                okeLive.setAsrRunning(false)
                it.stop(0)
            }
            speechSession = null
        }.onFailure { Timber.w(it, "AIQA release speech stop failed") }

        // Cancels this object's own scope, which stops the inbound collector and every launch
        // here.
        cancel("release")
        // The second scope holds setupChannels and the later page messages, so it is cancelled
        // separately.
        scope.cancel("release")

        webViewHost.destroy()
        StorageHelper.deleteDirectory(File(StorageHelper.filesPath(webRes.appKey)))
    }

    internal fun playAudio(url: String?, st: Float, dur: Float, volume: Float, fadeIn: Float, fadeOut: Float) {
        if (url.isNullOrEmpty()) return
        if (url.startsWith("file://")) {
            val path = Uri.parse(url).path ?: return
            runCatching { localAudioPlayer.play(url, path, volume) }
                .onFailure { Timber.w(it, "AIQA local audio play failed url=$url") }
            return
        }
        if (st < 0f) return
        if (dur < 0f) return
        runCatching {
            // Only one network stream plays at a time; the old one is closed before the new reader
            // is made.
            stopAudioStream()
            val reader = AudioStreamReader(coroutineContext, this)
            audioStream = reader
            reader.open(url, st, dur, fadeIn, fadeOut)
        }.onFailure {
            Timber.w(it, "AIQA network audio open failed url=$url")
            // Clears a partly opened reader so the room does not keep reading from it.
            stopAudioStream()
        }
    }

    internal fun stopAudio(url: String? = null, outputFadeOutTime: Float = 0f) {
        if (!url.isNullOrEmpty() && url.startsWith("file://")) {
            runCatching { localAudioPlayer.stop(url) }
                .onFailure { Timber.w(it, "AIQA local audio stop failed url=$url") }
            return
        }
        stopAudioStream(outputFadeOutTime)
    }

    /**
     * Sets the fade-out on the room before it closes the reader, and always clears the reference.
     */
    private fun stopAudioStream(fadeOutTime: Float = 0f) {
        runCatching { okeLive.setFadeOutDuration(fadeOutTime) }
            .onFailure { Timber.w(it, "AIQA stopExternalSource failed fadeOut=$fadeOutTime") }
        runCatching { audioStream?.close() }
            .onFailure { Timber.w(it, "AIQA audioStream close failed") }
        audioStream = null
    }

    override fun onExternalSourceOpen(sampleRate: Int, channelCount: Int) {
    }

    /**
     * Pulls the room's next audio chunk from the current stream; -1 is returned when none is open.
     */
    override fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int {
        return audioStream?.read(buffer, timeoutMilliseconds) ?: -1
    }


    // 接收消息
    override fun onMessage(message: LiveMsg) {
        // A missing or non-numeric sender id becomes 0; the message's kliveTime decides when the
        // collector releases it.
        val left = message.sendUserId?.toLongOrNull() ?: 0L
        val klive = message.kliveTime
        val content = message.content
        eventChannel.trySend(AIQAEvent.UserMessage(left, klive, content))
    }

    /**
     * User enter and exit events are queued whether or not the state source is ready.
     */
    override fun onUserEnter(uid: Long) {
        eventChannel.trySend(
            AIQAEvent.UserEnter(uid)
        )
    }

    override fun onUserLeft(uid: Long) {
        eventChannel.trySend(
            AIQAEvent.UserExit(uid)
        )
    }

    /**
     * Second main-thread scope used by setupChannels and the page messages below; release cancels
     * it as well.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val aiqaPlayer: AIQAPlayer get() = webViewHost

    /** Sends the page a message whose fields [params] fills (the JS command answers). */
    internal suspend fun sendMessage(params: MutableMap<String, Any?>.() -> Unit) {
        sendMessageToWebJsHandler(params)
    }

    /** The room's user cache, for the page's user lookups. */
    internal fun userCache(): LiveUserCache = liveUserManager

    /** The song the page plays for, null before one is set. */
    internal fun currentSong(): LiveCurrentSong? = currentSong.value

    /** The room the page talks to (its text, volume and mic requests). */
    internal fun roomBridge(): OkeLiveController = okeLive

    /** The repository the page's own http requests go through. */
    internal fun httpClient(): LiveRepository = repository

    // The page's JavaScript host: the AIQA web view.
    private val jsHandler: AiqaWebView get() = webViewHost

    /**
     * Registers one JsObject whose call handler and message handler are the two onJsCall
     * overloads.
     */
    fun warmUpWebView() {
        jsHandler.addJavascriptInterface(JsObject(::onJsCall, ::onJsCall))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun setupChannels() {
        scope.launch {
            // Timed events wait here, earliest first
            val queue = PriorityQueue<AIQAEvent.TimedEvent>(compareBy { priority(it) })

            suspend fun processQueue(currentTime: Long) {
                while (true) {
                    val next = queue.peek() ?: return
                    // A null kliveTime counts as 0, so such an event is always due.
                    if ((priority(next) ?: 0L) > currentTime) return
                    queue.poll()
                    handleEvent(next)
                }
            }

            while (isActive) {
                processQueue(awaitCurrentTime())
                select<Unit> {
                    eventChannel.onReceive { event ->
                        if (event is AIQAEvent.TimedEvent) {
                            // Timed events are queued unless due now with nothing ahead of them
                            if (event.kliveTime != null && (event.kliveTime != 0L || queue.isNotEmpty())) {
                                queue.add(event)
                                return@onReceive
                            }
                            handleEvent(event)
                        } else {
                            handleEvent(event)
                        }
                    }
                    // This branch runs only after 100 ms with no incoming event; due queued
                    // events are also handled at the top of each loop pass.
                    onTimeout(100L) {
                        processQueue(awaitCurrentTime())
                    }
                }
            }
        }
    }

    /**
     * Returns whether the channel took the event; with an unbounded channel this fails only once
     * the channel is closed.
     */
    fun processEvent(event: AIQAEvent): Boolean = eventChannel.trySend(event).isSuccess

    private fun priority(e: AIQAEvent.TimedEvent): Long? = e.kliveTime

    /**
     * Reads the position on the main thread, since this loop may run elsewhere.
     */
    private suspend fun awaitCurrentTime(): Long =
        withContext(Dispatchers.Main) { okeLive.currentTimeMs() }

    fun getCurrentTime(): Long = okeLive.currentTimeMs()

    /**
     * Tells the page to reset; sent on the second scope.
     */
    fun resetSong() {
        scope.launch {
        sendMessageToWebJsHandler {
            this["method"] = AppToWebViewJSFunctionName.Reset.toString()
        }
        }
    }

    /**
     * Only AddSong calls are acted on; other call types are ignored.
     */
    private fun onJsCall(call: JsObject.JsCall) {
        if (call is JsObject.JsCall.AddSong) {
            onAddSong(call.songType)
        }
    }

    private fun onJsCall(message: String) {
        Log.d("AIQAManagerImpl", "onJsCall $message")
    }

    private fun onAddSong(songType: Int) {
        logW { "onAddSong  当前客户端不支持此类型的歌曲  songType=$songType" }
    }

    /**
     * A SongError intent is sent as the error method, with song id, type and error nested as a
     * JSON object under data. Other intents are ignored.
     */
    private fun dispatch(intent: AIQAPlayer.Intent) {
        scope.launch {
            if (intent is AIQAPlayer.Intent.SongError) {
                sendMessageToWebJsHandler {
                    val data = buildJson {
                        this["songId"] = intent.songId
                        this["songType"] = intent.songType
                        this["error"] = intent.error
                    }
                    this["method"] = AppToWebViewJSFunctionName.error.toString()
                    this["data"] = parseJsonObject(data)
                }
            }
        }
    }

    fun notifyPlayerEvent(type: Int) {
        // The position is read at the call, before the send is scheduled.
        val time = getCurrentTime()
        scope.launch {
        sendMessageToWebJsHandler {
            this["method"] = AppToWebViewJSFunctionName.audioEvent.toString()
            this["type"] = type
            this["time"] = time
        }
        }
    }

    /**
     * Forwards an http response body to the page under the httpResponse method.
     */
    fun sendData(data: Map<String, Any>) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.httpResponse.toString()
                this["data"] = data
            }
        }
    }

    /**
     * Reports the result of an action to the page.
     */
    fun notifyResult(result: Boolean) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.ActionResult.toString()
                this["result"] = result
            }
        }
    }

    /**
     * Typed input is sent as a final speech result (isFinal 1) and flagged as input so the page
     * can tell it from recognized speech.
     */
    fun onSpeechInput(text: String) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.inputTextResponse.toString()
                this["isFinal"] = 1
                this["result"] = text
                this["isInput"] = true
            }
        }
    }

    /**
     * Sends the system volume and then the accompaniment volume, in that order, each as its own
     * message.
     */
    fun onVolumeChanged() {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.systemVolumeResponse.toString()
                this["volume"] = getStreamVolume(context)
            }
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.accompVolumeResponse.toString()
                this["volume"] = okeLive.accompanyVolume()
                this["userChange"] = 0
            }
        }
    }

    /**
     * Builds the map first and then serializes it with org.json, so nested values follow
     * JSONObject rules.
     */
    private fun buildJson(block: MutableMap<String, Any>.() -> Unit): String =
        JSONObject(mutableMapOf<String, Any>().apply(block) as Map<*, *>).toString()

    private fun logW(message: () -> String) {
        Log.w("AIQAManagerImpl", message())
    }

    /**
     * Starts as null; currentSong() reads it directly and awaitCurrentSong suspends until it holds
     * a value.
     */
    private val currentSong = MutableStateFlow<LiveCurrentSong?>(null)

    private suspend fun awaitCurrentSong(): LiveCurrentSong? = currentSong.first { it != null }

    /**
     * Maps room events to the page's method-style responses; timed and info events are not mapped
     * here.
     */
    private suspend fun onClientEvent(event: AIQAEvent) {
        when (event) {
            is AIQAEvent.UserEnter -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userEnter.toString()
                this["userId"] = event.userId
            }

            is AIQAEvent.UserExit -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userExit.toString()
                this["userId"] = event.userId
            }

            is AIQAEvent.UserMessage -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.recvMessage.toString()
                this["userId"] = event.userId
                this["data"] = event.content
            }

            is AIQAEvent.UserReqLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.joinMicResponse.toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
            }

            is AIQAEvent.UserAcceptLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.acceptJoinMicResponse.toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
                // A byUserId of 0 means no operator, so opUserId is left out.
                if (event.byUserId != 0L) {
                    this["opUserId"] = event.byUserId
                }
            }

            is AIQAEvent.UserExitLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.leaveMicResponse.toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
            }

            else -> Unit
        }
    }

    /**
     * Sends a recognition result with the engine type; the boolean final flag is sent as an int.
     */
    private fun onSpeechResult(session: SpeechSession<*>, result: String, isFinal: Boolean) {
        launch {
            sendMessageToWebJsHandler {
                this["isFinal"] = isFinal.toInt()//是否是最终结果
                this["result"] = result
                this["method"] = AppToWebViewJSFunctionName.speechResponse.toString()
                this["isInput"] = false
                this["type"] = session.engine
            }
        }
    }

    /**
     * On a recognition error it reports the code and message (only when a message exists), then
     * stops with that code. The failed type is then moved to the back and recognition restarts
     * with the next type.
     */
    private fun onSpeechError(e: Exception?, session: SpeechSession<*>) {
        launch {
            val code = getErrorCode(e) ?: -999
            e?.message?.let { message ->
                sendMessageToWebJsHandler {
                    this["code"] = code
                    this["message"] = message
                    this["type"] = session.engine
                }
            }
            stopSpeechRecognize(code)
            // 将当前识别会话移到队尾，再启动队首的会话
            allowedSongTypes.add(allowedSongTypes.removeAt(0))
            // stopSpeechRecognize cleared the session just before, so this start is not refused;
            // with types [3,5,2] the retry uses 5.
            startSpeechRecognize()
        }
    }
}
