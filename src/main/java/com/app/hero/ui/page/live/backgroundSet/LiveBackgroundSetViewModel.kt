/*
 * Drives the page that lets the current user change the live room's background. On creation it
 * loads the background list for roomId and the current user, and points initialPage at the
 * background the room already uses. An ApplyRequest intent saves the chosen background, then
 * broadcasts a room message so other clients pick it up, then runs the caller's callback. The
 * initial state pairs a system chat tip with the audience preview and counts taken from
 * OkeLiveController, which is released when the view model is cleared.
 */
package com.app.hero.ui.page.live.backgroundSet

import android.content.res.Resources
import chat.ChatMessage
import com.app.hero.model.MessageType
import com.app.hero.model.UrlJoiner
import com.app.hero.ui.R
import com.app.hero.ui.page.live.audience.PublicChatMsgItem
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import com.app.hero.ui.page.live.utils.MessageContent
import com.app.hero.ui.page.live.utils.OkeLiveController
import com.app.hero.ui.page.live.utils.RoomUser
import decorate.DecorateInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import app.mvvm.BaseViewModel3
import app.live.LiveManager
import app.ids.CurrentUser.getUserIdLong as currentUid
import mvvm.acceptResult
import mvvm.launchM

class LiveBackgroundSetViewModel (
    private val repository: DecorateInfo,
    private val okeLive: OkeLiveController,
    appResources: Resources
) : BaseViewModel3<LiveBackgroundSetViewState, BackgroundIntents>() {

    /** The room of this page: the room controller's, else the older room page's (LiveManager's). */
    val roomId: Int = LiveSdkFacade.getRoomId().takeIf { it > 0 } ?: (LiveManager.getInstance().roomId?.toIntOrNull() ?: 0)

    init {
        launchM {
            acceptResult(repository.getDecorateBg(roomId, currentUid())) {
                val list = it.list
                val audience = okeLive.observeLiveInfo().value
                val roomBg = audience.roomDecorate?.roomBg
                // List URLs are stored without the prefix, so the prefix is stripped from the
                // room's full URL before comparing.
                val selectUrl = roomBg?.url?.removePrefix(it.prefix ?: "")
                val index = list.indexOfFirst { it.url == selectUrl }
                // If nothing matches, indexOfFirst gives -1, which coerceAtLeast turns into page
                // 0.
                _state.update { state ->
                    state.copy(
                        initialPage = index.coerceAtLeast(0),
                        decorateBg = it
                    )
                }
            }
        }
    }

    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

    /**
     * 这个不会直接刷新 UI
     */
    private fun applyBackground(index: Int, callback: () -> Unit) {
        launchM {
            // The index must be valid for the list held in uiState when the coroutine runs.
            val item = uiState.value.decorateBg.list[index]

            //这里这个需要等设置成功了才能发送消息,不然另一端查询的时候可能没有刷新数据
            acceptResult(
                repository.setDecorateBg(roomId, currentUid(), item.id)
            ) {
                // The message sends the full URL, with the prefix joined back on, along with the
                // item's id and name.
                okeLive.sendLiveMsg(
                    LiveMessage(
                        MessageType.ROOM_DECORATE_BG,
                        uid = currentUid().toString(),
                        content = MessageContent.RoomBackground(
                            item.id,
                            UrlJoiner.join(uiState.value.decorateBg.prefix, item.url),
                            item.name
                        ).toJson()
                    )
                )
                // The callback runs only when setDecorateBg has succeeded, and only after the
                // message has been sent.
                callback()
            }
        }
    }

    override fun handleIntent(intent: BackgroundIntents) {
        when (intent) {
            is BackgroundIntents.ApplyRequest -> applyBackground(intent.index, intent.callback)
        }
    }


    override val _state =
        MutableStateFlow(
            LiveBackgroundSetViewState(
                chatMsgItem = PublicChatMsgItem(
                    msg = ChatMessage(
                        msgType = MessageType.SYSTEM,
                        content = appResources.getString(R.string.live_background_set_tips)
                    ),
                    user = RoomUser(0L, appResources.getString(R.string.system_message)),
                ),
                userPreview = okeLive.userPreview(),
                userCount = okeLive.observeAudienceCount(),
                songCount = okeLive.observeWaitingCount(),
            )
        )
}
