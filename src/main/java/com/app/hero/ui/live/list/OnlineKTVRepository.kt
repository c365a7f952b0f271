package com.app.hero.ui.live.list

import app.api.RoomApi
import app.chorus.download.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.PagedResult
import model.RoomInfo
import source.BaseRepository

/**
 * Pages of the K-room list by tab: 0 recommended, 1 public, 2 the user's collected rooms, 3 the
 * rooms the user entered before, 4 the box rooms (one page). Every page comes back as a [PagedResult] with its rooms in
 * [PagedResult.rooms].
 */
class OnlineKTVRepository : BaseRepository() {
    private val roomApi = RoomApi()

    suspend fun loadRooms(position: Int, page: Int): PagedResult = withContext(Dispatchers.IO) {
        val userId = UserSession.getInstance().userId
        when (position) {
            0 -> fullPage(roomApi.getRecommRoomList(page, PAGE_SIZE))
            1 -> fullPage(roomApi.getSysRoomList(page, PAGE_SIZE))
            2 -> collected(roomApi.getCollectionRoomList(userId, page))
            3 -> roomApi.getUserRoomEnterHistory(userId, page) ?: PagedResult()
            else -> PagedResult().apply { rooms = roomApi.getRoomTypeList(page) ?: ArrayList() }
        }
    }

    /** A list read with a page size has more pages while it comes back full. */
    private fun fullPage(rooms: ArrayList<RoomInfo>?): PagedResult = PagedResult().apply {
        this.rooms = rooms ?: ArrayList()
        hasNextPage = this.rooms.size >= PAGE_SIZE
    }

    /** Collected rooms come as live rooms; the list shows them by id, name and picture. */
    private fun collected(result: PagedResult?): PagedResult {
        val page = result ?: PagedResult()
        page.rooms = ArrayList(page.liveRooms.orEmpty().map { live ->
            RoomInfo().apply {
                roomId = live.roomId
                title = live.roomName
                imageUrl = live.roomImageUrl
            }
        })
        return page
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
