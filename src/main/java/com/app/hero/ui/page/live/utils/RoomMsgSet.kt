/*
 * Reads and writes room message toggles by integer index through a preference store. getFlow,
 * getSaved and save build the same key from the index, so a saved value reaches later reads, and
 * defaultValue applies when nothing is stored.
 */
package com.app.hero.ui.page.live.utils

import app.util.AppUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import app.live.PublicMsgSettings
import app.download2.PrefsStore

data class RoomMsgSet(var enter: Boolean = true, var honor: Boolean = false, var luckyStar: Boolean = true, var redEnvelop: Boolean = true, var carPrompt: Boolean = true, var carEffect: Boolean = true) {
    companion object RoomMsgSetCompanion {
        fun getFlow(index: Int): Flow<Boolean> = when (index) {
            // For 100 and 101, flowOf emits the current notification setting once and does not
            // follow later changes.
            100 ->  flowOf(AppUtils.getNotifySoundSetting() == 1)
            101 -> flowOf(AppUtils.getNotifyVibrateSetting() == 1)
            else -> PrefsStore.store.flowBoolean(key(index), defaultValue(index))
        }
        private fun defaultValue(index: Int) = when (index) {
            100, 101 -> true
            102 -> false
            else -> 1 == PublicMsgSettings.readSwitch(index)
        }
        private fun key(index: Int) = "key_room_msg_set_$index"
        fun getSaved(index: Int) = PrefsStore.store.getBoolean(key(index), defaultValue(index))
        fun save(index: Int, value: Boolean) { PrefsStore.store.putBoolean(key(index), value) }
    }
}
