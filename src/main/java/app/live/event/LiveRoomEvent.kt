/*
 * Lists what a live room reports back to its screen: objects for plain states such as loading,
 * error or close, and classes for data. RoomInfoEvent gives the room name, menu rows and a
 * StateFlow to watch for the expiry time.
 */
package app.live.event

import app.live.gift3.BottomSheetUpdate
import com.app.hero.ui.page.live.LiveMember
import com.app.hero.ui.page.live.MenuItem
import kotlinx.coroutines.flow.StateFlow

interface LiveRoomEvent {
    object EmptyEvent : LiveRoomEvent

    object ClearEvent : LiveRoomEvent

    object LoadingEvent : LiveRoomEvent

    object ErrorEvent : LiveRoomEvent

    object RefreshEvent : LiveRoomEvent

    object PageEvent : LiveRoomEvent

    object PanelEvent : LiveRoomEvent

    class RoomInfoEvent(val roomName: String, val menuList: List<List<MenuItem>>, val expiredTime: StateFlow<LiveChatItem>) : LiveRoomEvent

    class TuningsEvent(val tunings: List<BottomSheetUpdate<*>>) : LiveRoomEvent

    /**
     * As a data class it compares by value; inBlackList is false unless set.
     */
    data class LiveUserInfo(val userInfo: LiveMember, val inBlackList: Boolean = false) : LiveRoomEvent

    object CloseEvent : LiveRoomEvent
}
