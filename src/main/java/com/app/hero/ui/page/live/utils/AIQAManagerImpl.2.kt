package com.app.hero.ui.page.live.utils

import app.coroutine.boolToInt
import com.app.hero.model.getErrorCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 处理 AIQA 相关逻辑
 */
class AIQAManagerImpl : CoroutineScope by MainScope() {

    private val currentSong = MutableStateFlow<LiveCurrentSong?>(null)

    /**
     * Suspends until a song has been set and returns that first non-null value; a song already
     * present returns at once.
     */
    private suspend fun awaitCurrentSong(): LiveCurrentSong? = currentSong.first { it != null }

    private suspend fun onClientEvent(event: ClientEvent) {
        when (event) {
            is ClientEvent.UserEnter -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userEnter().toString()
                this["userId"] = event.userId
            }

            is ClientEvent.UserExit -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userExit().toString()
                this["userId"] = event.userId
            }

            is ClientEvent.UserMessage -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userMessage().toString()
                this["userId"] = event.userId
                this["data"] = event.content
            }

            is ClientEvent.UserRequestLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userRequestLm().toString()
                // These link-mic events are always sent with code 0 and success true.
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
            }

            is ClientEvent.UserAcceptLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userAcceptLm().toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
                // A byUserId of 0 is treated as absent, so the opUserId key is left out of the
                // message.
                if (event.byUserId != 0L) {
                    this["opUserId"] = event.byUserId
                }
            }

            is ClientEvent.UserExitLm -> sendMessageToWebJsHandler {
                this["method"] = AppToWebViewJSFunctionName.userExitLm().toString()
                this["code"] = 0
                this["success"] = true
                this["userId"] = event.userId
            }

            else -> Unit
        }
    }

    private fun onSpeechResult(session: SpeechSession<*>, result: String, isFinal: Boolean) {
        launch {
            sendMessageToWebJsHandler {
                // Sent as an Int via boolToInt, unlike isInput, which stays a Boolean.
                this["isFinal"] = isFinal.boolToInt()//是否是最终结果
                this["result"] = result
                this["method"] = AppToWebViewJSFunctionName.speechResult().toString()
                this["isInput"] = false
                this["type"] = session.engine
            }
        }
    }

    private fun onSpeechError(e: Exception?, session: SpeechSession<*>) {
        launch {
            // Falls back to -999 when there is no exception or no code for it.
            val code = e?.getErrorCode() ?: -999
            // The web page hears of the error only when there is a message, but the failure report
            // and the retry below always run.
            e?.message?.let { message ->
                sendMessageToWebJsHandler {
                    this["code"] = code
                    this["message"] = message
                    this["type"] = session.engine
                }
            }
            onRecognizeFail(code)
            // 将当前识别会话移到队尾，再启动队首的会话
            speechSessions.add(speechSessions.removeAt(0))
            // With a single session, the same session is started again.
            startRecognition()
        }
    }
}
