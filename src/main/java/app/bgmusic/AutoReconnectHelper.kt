package app.bgmusic

import app.util.Logger

class AutoReconnectHelper {

    private var enterTime: Long = 0L
    var retryCount = 0
        private set
    private val timeoutMs = 30 * 1000L
    private val maxRetries = 3

    /**
     * Each call overwrites enterTime with the current wall-clock milliseconds.
     */
    fun enterRoom() {
        enterTime = System.currentTimeMillis()
        Logger.kLog("AutoReconnect++++>>> enterKRoom() enterTime:$enterTime")
    }

    /**
     * Only clears retryCount. enterTime is kept.
     */
    fun reset2() {
        Logger.kLog("AutoReconnect++++>>> reset()")
        retryCount = 0
    }

}
