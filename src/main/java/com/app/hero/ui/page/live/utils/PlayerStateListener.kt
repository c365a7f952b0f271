/*
 * Gives every OkePlayerListener callback a default that only logs its arguments through AppLog, so
 * implementers override just the callbacks they act on.
 */
package com.app.hero.ui.page.live.utils

import com.welrafen.okelive.OkePlayerListener
import com.welrafen.okelive.OkePlayerState
import app.log.AppLog

/**
 * 直播流播放器状态监听
 */
interface PlayerStateListener : OkePlayerListener {
    override fun onOkePlayerStateChange(state: OkePlayerState) {
        AppLog.log("onOkePlayerStateChange $state")
    }

    override fun onStreamPlayerPlayTimeChange(playTime: Float) {
        AppLog.log("onStreamPlayerPlayTimeChange $playTime")
    }

    override fun onStreamPlayerStateChange(state: OkePlayerState, playTime: Float) {
        AppLog.log("onStreamPlayerStateChange $state $playTime")
    }
}
