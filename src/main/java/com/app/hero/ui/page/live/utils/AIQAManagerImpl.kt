package com.app.hero.ui.page.live.utils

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
import java.util.PriorityQueue

/**
 * AI 问答管理器实现类
 * 负责处理AI问答的核心逻辑，包括事件处理、队列管理、歌曲管理等
 */
class AIQAManagerImpl(
    private val jsHandler: WebViewJSHandler,
    private val tangoPlayerManager: HeroTangoPlayerManager,
    private val context: Context,
) {

    sealed interface AIQAEvent {
        data class TimedEvent(val time: Long?) : AIQAEvent

        data class UserInfo(val userId: Long, val opUserId: Long) : AIQAEvent
    }

    /**
     * SupervisorJob keeps one failed launch from cancelling the event loop or other sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 点歌 IO；队列仅在此协程内，与 handleEvent 同线程，不加 synchronized
     */
    private val eventChannel = Channel<AIQAEvent>(Channel.UNLIMITED)

    val aiqaPlayer by lazy { AIQAPlayer(::dispatch) }

    fun warmUpWebView() {
        // Both overloads are passed by reference, and the expected parameter types pick which one.
        jsHandler.addJavascriptInterface(JsObject(::onJsCall, ::onJsCall))
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun setupChannels() {
        // Each call starts another consumer with its own queue, and incoming events would then be
        // split between the loops.
        scope.launch {
            // Timed events wait here, earliest first
            val queue = PriorityQueue<AIQAEvent.TimedEvent>(compareBy { priority(it) })

            suspend fun processQueue(currentTime: Long) {
                while (true) {
                    val next = queue.peek() ?: return
                    // A due event is one whose time is at or before the player position; every due
                    // event is handled in one pass. Example: with a position of 5000, events at
                    // 4000 and 5000 both run and one at 5001 stays queued.
                    if ((priority(next) ?: 0L) > currentTime) return
                    queue.poll()
                    handleEvent(next)
                }
            }

            while (isActive) {
                select<Unit> {
                    eventChannel.onReceive { event ->
                        if (event is AIQAEvent.TimedEvent) {
                            // Timed events are queued unless due now with nothing ahead of them
                            if (event.time != null && (event.time != 0L || queue.isNotEmpty())) {
                                queue.add(event)
                                return@onReceive
                            }
                            handleEvent(event)
                        } else {
                            handleEvent(event)
                        }
                    }
                    // This branch runs only after 100 ms with no incoming event, so a steady
                    // stream of events arriving faster than that holds back queued events until it
                    // stops.
                    onTimeout(100L) {
                        processQueue(awaitCurrentTime(tangoPlayerManager))
                    }
                }
            }
        }
    }

    /**
     * The channel is unlimited, so this fails only once the channel is closed.
     */
    fun processEvent(event: AIQAEvent): Boolean = eventChannel.trySend(event).isSuccess

    private fun priority(e: AIQAEvent.TimedEvent): Long? = e.time

    /**
     * The player position is read on Main.
     */
    private suspend fun awaitCurrentTime(player: HeroTangoPlayerManager): Long =
        withContext(Dispatchers.Main) { player.currentPosition }

    fun getCurrentTime(): Long = tangoPlayerManager.currentPosition

    private suspend fun handleEvent(event: AIQAEvent) {
        when (event) {
            is AIQAEvent.UserInfo -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.UserInfo.toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
                // An opUserId of 0 is treated as absent, and the key is left out.
                if (event.opUserId != 0L) {
                    this["opUserId"] = event.opUserId
                }
            }

            is AIQAEvent.TimedEvent -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.Start.toString()
            }
        }
    }

    fun resetSong() {
        sendMessageToWebJsHandler {
            this["method"] = AppToWebViewJSFunctionName.Reset.toString()
        }
    }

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

    private fun dispatch(intent: AIQAPlayer.Intent) {
        scope.launch {
            if (intent is AIQAPlayer.Intent.SongError) {
                sendMessageToWebJsHandler {
                    val data = buildJson {
                        this["songId"] = intent.songId
                        this["songType"] = intent.songType
                        this["error"] = intent.error
                    }
                    this["method"] = AppToWebViewJSFunctionName.SongError.toString()
                    this["data"] = parseJson(data)
                }
            }
        }
    }

    fun notifyPlayerEvent(type: Int) {
        sendMessageToWebJsHandler {
            this["method"] = AppToWebViewJSFunctionName.PlayerEvent.toString()
            this["type"] = type
            // This is the player position at the moment of the call.
            this["time"] = getCurrentTime()
        }
    }

    fun sendData(data: Map<String, Any>) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.DataCallback.toString()
                this["data"] = data
            }
        }
    }

    fun notifyResult(result: Boolean) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.ActionResult.toString()
                this["result"] = result
            }
        }
    }

    fun onSpeechInput(text: String) {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.SpeechText.toString()
                this["isFinal"] = 1
                this["result"] = text
                this["isInput"] = true
            }
        }
    }

    /**
     * The system volume is sent first, then the player's own volume, both from one coroutine.
     */
    fun onVolumeChanged() {
        scope.launch {
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.SystemVolume.toString()
                this["volume"] = getSystemVolume(context)
            }
            sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.VolumeChanged.toString()
                this["volume"] = tangoPlayerManager.volume
                this["userChange"] = 0
            }
        }
    }

    private fun buildJson(block: MutableMap<String, Any>.() -> Unit): String =
        JSONObject(mutableMapOf<String, Any>().apply(block) as Map<*, *>).toString()

    private fun sendMessageToWebJsHandler(block: MutableMap<String, Any>.() -> Unit) {
        val message = mutableMapOf<String, Any>().apply(block)
        jsHandler.sendMessage(JSONObject(message as Map<*, *>).toString())
    }

    private fun logW(message: () -> String) {
        Log.w("AIQAManagerImpl", message())
    }
}
