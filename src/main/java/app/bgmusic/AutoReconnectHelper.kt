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
     * True, counting one retry, while the room was entered less than 30 s ago and fewer than 3
     * retries were made.
     */
    fun tryReconnect(): Boolean {
        if (enterTime == 0L || System.currentTimeMillis() - enterTime > timeoutMs || retryCount >= maxRetries) {
            return false
        }
        retryCount++
        Logger.kLog("AutoReconnect++++>>> retry $retryCount")
        return true
    }

    /**
     * Only clears retryCount. enterTime is kept.
     */
    fun reset2() {
        Logger.kLog("AutoReconnect++++>>> reset()")
        retryCount = 0
    }

}
