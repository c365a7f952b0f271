/*
 * Contract for video co-mic control: the current LmState is published through a StateFlow, users
 * are added, removed or operated on, the mode switch and mute are set, and incoming LiveMessage
 * values are fed in through onMessage. The companion create builds a LiveMicController, and
 * StateHelper answers questions from the current state.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.TrackInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * 视频连麦控制
 */
interface LiveRoomController : StateSource {
    val state: StateFlow<LmState>/**
     * 完成操作（主机同意/拒绝），长时间等待阻塞回调，使用异步方式处理，请自行包装返回结果
     * 不论成功失败，上麦id不再在请求麦序列表中
     */
    suspend fun operateUserAsync(user: TrackInfo, oprUsrId: Long, userOp: suspend (Long) -> TrackInfo)

    fun operateUser(user: TrackInfo, oprUsrId: Long)

    fun addUser(user: TrackInfo)

    fun removeUser(user: TrackInfo)

    /**
     * 按后端指令更新连麦模式开关
     * @param iid 连麦模式
     * @param lmOn 是否上连麦
     */
    fun setLmSwitch(iid: Long, lmOn: Boolean)
    fun setMute(mute: Boolean)
    fun reset()
    fun release()

    fun onMessage(msg: LiveMessage)

    /**
     * Both helpers read state.value once, so they give a snapshot at call time and do not follow
     * later changes.
     */
    object StateHelper {
        /**是否在主麦位置上*/
        fun isInLm(r: LiveRoomController) = r.state.value.isOn

        fun canRequestLm(r: LiveRoomController) = r.state.value.isOpenAiQaWebLm
    }

    companion object {
        fun create(
            liveSong: RoomSong,
            lmMaxCount: Byte,
            lmOn: Boolean,
            lmUser: List<TrackInfo>,
            lmRequestUser: List<TrackInfo>,
            messageManager: RoomEventListener
        ): LiveRoomController {
            // The Byte limit is widened with toInt(), which keeps the sign, so a Byte of -1
            // becomes -1.
            return LiveMicController(liveSong, lmMaxCount.toInt(), lmOn, lmUser, lmRequestUser, messageManager)
        }
    }
}
