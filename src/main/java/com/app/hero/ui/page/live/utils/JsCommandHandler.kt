/*
 * Routes one call from the web page to the matching action in AIQAManagerImpl, picked by the
 * call's method name. Queries reply by handing a params builder to sendMessage. Setters push
 * values into the room bridge or the system volume. UI requests become view events on the web
 * view. The HTTP branch posts the call's data and, when a callback is wanted, sends the body back.
 * Unknown methods are logged as warnings and get no reply.
 */
package com.app.hero.ui.page.live.utils

import app.coroutine.warn
import app.log.AppLog as AppLogger
import com.app.hero.ui.page.live.utils.LiveView.ViewEvent
import app.query.wrapBytes
import com.app.hero.model.LiveSong
import com.welrafen.kaudio.KAudio

/**
 * WebView -> App 方法分发器
 */
internal class JsCommandHandler(
    private val call: JsCallDispatcher.JsCall,
    private val impl: AIQAManagerImpl
) {
    suspend fun handle() {
        // Running on the Companion brings the name functions into scope, so each branch compares
        // call.method with the value of a bare call such as loadWebFinishName().
        WebViewToAppJSFunctionName.run<WebViewToAppJSFunctionName.Companion, Unit> {
            when (call.method) {
                loadWebFinishName() -> impl.sendSyncAndStart(call.syncTime)
                querySystemVolume() -> impl.sendMessage(VolumeMessage(impl))
                // The inline return leaves handle itself, so a missing volume sets nothing.
                setSystemVolume() -> setStreamVolume(impl.context, call.volume ?: return)
                queryAccompVolume() -> impl.sendMessage(VolumeChangeMessage(impl))
                setAccompVolume() -> impl.roomBridge().setAccompanyVolume(call.volume ?: return)
                queryMicVolume() -> impl.sendMessage(VolumeParamsBuilder(impl))
                // Here too the return is non-local, so a null volume exits handle before
                // recordVolume is assigned.
                setMicVolume() -> impl.roomBridge().run { recordVolume = call.volume ?: return }

                // The headset state is read from KAudio at the moment of the request.
                checkHeadsetInsertedName() -> impl.onInsertChanged(KAudio.isHeadSetOn())
                startSpeechName() -> impl.startSpeechRecognize()
                stopSpeechName() -> impl.stopSpeechRecognize()
                // A toast is still shown when the text is absent, using an empty string.
                inputTextName() -> impl.webView().sendEvent(ViewEvent.ToastEvent(call.data ?: ""))
                cancelInputTextName() -> impl.webView().sendEvent(ViewEvent.DismissEvent)
                downMicName() -> {
                    impl.webView().sendEvent(ViewEvent.AlertEvent(call.alert))
                }


                httpRequestName() -> {
                    val url = call.url ?: ""
                    // A missing url or data field falls back to an empty string, so an empty body
                    // is still posted.
                    val body = (call.data ?: "").toByteArray(Charsets.UTF_8)
                    val isPost = call.isEncrypt
                    val result = impl.httpClient().postQuery(url, wrapBytes(body), isPost)
                    // Without needCallBack the result is dropped, failures included.
                    if (call.needCallBack) {
                        // A failed request or an unreadable body is reported to the page as a network error
                        val response = result.mapCatching { it.readResponseBody() }
                            .recover { "{\"o\":1,\"m\":\"\u7f51\u7edc\u5f02\u5e38\"}" }
                            .getOrNull() ?: ""
                        impl.sendMessage(ParsedDataParamsBuilder(url, response))
                    }
                }

                // An empty or "0" id opens no panel.
                showUserPanelName() -> call.userId?.takeIf { it.isNotEmpty() && it != "0" }?.let {
                    impl.webView().sendEvent(ViewEvent.SelectEvent(it))
                }

                getUserInfoName() -> {
                    // A non-numeric id, or a user not found in the cache, ends the call with no
                    // reply.
                    val userId = call.userId?.toLongOrNull() ?: return
                    val user = impl.userCache().getLiveUser(userId) ?: return
                    val json = impl.buildJsonMessage(UserInfoParamsBuilder(user, impl))
                    impl.sendMessage(DataParamsBuilder(json))
                }

                sendMessageName() -> {
                    val data = call.data ?: return
                    // A value of "0" means no recipients, and entries that are not numbers are
                    // skipped, e.g. "12,x,34" gives [12, 34].
                    val userIds = call.userIds?.takeIf { it != "0" }
                        ?.split(",")?.mapNotNull { it.toLongOrNull() } ?: emptyList()
                    impl.roomBridge().sendTextToUsers(data, userIds, call.syncTime)
                }

                goBackPageName() -> impl.webView().sendEvent(ViewEvent.AnimationEvent(call.animation))

                addSongName() -> impl.playSongAiqa(call.songId, call.songType)
                syncGameTimeName() -> impl.setTimeMode(call.type, call.time)

                supportAudioName() -> impl.sendMessage(TrueDataParamsBuilder)
                // Volume defaults to 1f when absent, and the other fields are passed on as
                // received.
                playAudioName() -> impl.playAudio(
                    call.url, call.st, call.dur, call.volume ?: 1f, call.fadeIn, call.fadeOut
                )

                stopAudioName() -> impl.stopAudio(call.url, call.fadeOut)

                // Both event and open are required, and if either is missing handle ends without
                // an event.
                gestureEventName() -> impl.webView().sendEvent(
                    ViewEvent.ToggleEvent(call.event ?: return, call.open ?: return)
                )

                joinMicName() -> {
                    // The view reloads only when the current song is a LiveSong.
                    if (impl.currentSong() is LiveSong) impl.webView().sendEvent(ViewEvent.ReloadEvent)
                }

                acceptJoinMicName() -> {
                    // opUserId is preferred over requestUserId, and the chosen id must parse as a
                    // Long or the call is ignored.
                    val uid = (call.opUserId ?: call.requestUserId)?.toLongOrNull() ?: return
                    impl.roomBridge().kickUser(uid)
                }

                rejectJoinMicName() -> {
                    val uid = (call.opUserId ?: call.requestUserId)?.toLongOrNull() ?: return
                    impl.roomBridge().inviteUser(uid)
                }

                leaveMicName() -> {
                    // leaveUserId is preferred over userId, with the same rule that the id must
                    // parse as a Long.
                    val uid = (call.leaveUserId ?: call.userId)?.toLongOrNull() ?: return
                    impl.roomBridge().inviteUser(uid)
                }

                else -> {
                    // The whole call goes into the warning, and nothing is sent back to the page.
                    warn(AppLogger, UnsupportedMethodMessage(call))
                }
            }
        }
    }
}
