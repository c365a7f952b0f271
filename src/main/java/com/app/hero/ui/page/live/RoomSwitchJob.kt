/*
 * Switches rooms. It may first apply cached data from the local DAO, then always fetches room info
 * from the repository and applies it.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.ActionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class RoomSwitchJob(
    val roomId: Int,
    private val model: LiveViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipped when roomId is zero or less or is already the current room; roomId 0, for
        // example, goes straight to the fetch below.
        if (roomId > 0 && roomId != model.getCurrentRoomInfo().roomId) {
            val localInfo = model.getLiveDao().getRoom(roomId)
            val liveInfo = localInfo?.let {
                // A cached entity is merged into the current info; without one, only the room id
                // is changed.
                with(LiveRoomMapper) { model.getCurrentRoomInfo().mergeRoomEntity(localInfo) }
            } ?: model.getCurrentRoomInfo().copy(roomId = roomId)

            model.getLiveController().updateLiveInfo(liveInfo)
        }

        // 切换房间
        val result = model.getRepository().getRoomInfo(
            roomId = roomId,
            userId = model.getRoomToken()
        )

        // On success the controller and page are updated first, then the fresh info is saved back
        // to the DAO.
        result.onSuccess { liveInfo ->
            val lc = model.getLiveController()
            lc.updateLiveInfo(liveInfo)
            // 更新界面
            model.updatePageState()
            val newEntity = with(LiveRoomMapper) { liveInfo.toRoomEntity() }
            model.getLiveDao().insert(newEntity)
        }
        result.onFailure { exception ->
            model.getMutablePageState().update { ActionState.Failed(exception) }
        }
    }

}
