package tracker

import analytics.Analytics
import android.os.SystemClock

/** Times one turn at singing in a room, from the first use after the previous finish() until finish(). */
class SingTracker private constructor() {
    private var startedAt = SystemClock.elapsedRealtime()

    @Synchronized
    fun finish() {
        val now = SystemClock.elapsedRealtime()
        Analytics.getInstance().record("sing_finish", "${now - startedAt}ms")
        startedAt = now
    }

    companion object shared {
        private val tracker by lazy { SingTracker() }

        fun getInstance(): SingTracker = tracker
    }
}
