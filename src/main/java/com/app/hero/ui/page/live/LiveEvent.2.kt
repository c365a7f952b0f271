package com.app.hero.ui.page.live

import com.app.hero.model.SongItem
import com.app.hero.model.UserInfo
import room.RoomInfo

/**
 * Each subtype is one action the live page reacts to; sealed, so a when over LiveEvent must cover
 * every subtype or have an else branch.
 */
sealed interface LiveEvent {
    object Enter : LiveEvent
    object Refresh : LiveEvent
    data class Reconnect(val roomId: Int) : LiveEvent
    object Resume : LiveEvent
    data class SendMsg(val msg: String) : LiveEvent
    /**
     * Plain classes compare by identity, so two events with the same text still count as distinct
     * events.
     */
    class ShowToast(val text: String) : LiveEvent
    object Leave : LiveEvent
    object Like : LiveEvent
    class ShowSong(val song: SongItem) : LiveEvent
    object Pause : LiveEvent
    object Back : LiveEvent
    class ShowCallback(val callback: () -> Unit) : LiveEvent
    class LoadUser(val userId: Long) : LiveEvent
    data class LiveInfoUpdated(val info: RoomInfo) : LiveEvent
    data class TagUser(val info: UserInfo) : LiveEvent
    object Start : LiveEvent
    object Close : LiveEvent
    object Retry : LiveEvent
    object Share : LiveEvent
    object Stop : LiveEvent
    /**
     * Co-host events share this subtype so handlers can match all of them in one branch.
     */
    sealed interface LmEvent : LiveEvent {
        data class LmSwitch(val lmOn:Boolean) : LmEvent
        object LmStart : LmEvent
        object LmCancel : LmEvent
        data class LmAccept(val userId: Long) : LmEvent
        data class LmExit(val userId: Long) : LmEvent
        data class LmMute(val allMute: Boolean, val mute: Boolean) : LmEvent
    }
}
