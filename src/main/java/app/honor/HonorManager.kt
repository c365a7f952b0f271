package app.honor

import android.os.SystemClock

/**
 * Times the user's stay in the room since entering it, which the room's honor counts: start() on
 * entering, stop() on leaving.
 */
class HonorManager private constructor() {
    private var startedAt = 0L

    val isRunning: Boolean
        get() = startedAt != 0L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        startedAt = 0L
    }

    /** Seconds in the room since start(), 0 when not started. */
    fun elapsedSeconds(): Long = if (startedAt == 0L) 0L else (SystemClock.elapsedRealtime() - startedAt) / 1000L

    companion object {
        private val shared by lazy { HonorManager() }

        @JvmStatic
        fun getInstance(): HonorManager = shared
    }
}
