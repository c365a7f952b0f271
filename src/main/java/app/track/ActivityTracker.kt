package app.track

import android.app.Activity
import java.lang.ref.WeakReference

/** Remembers the room screen now attached, without keeping it alive once it is gone. */
class ActivityTracker private constructor() {
    private var current: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        current = WeakReference(activity)
    }

    /** The attached screen while it is still open, else null. */
    fun getActivity(): Activity? = current?.get()?.takeUnless { it.isFinishing }

    companion object {
        private val shared by lazy { ActivityTracker() }

        @JvmStatic
        fun getInstance(): ActivityTracker = shared
    }
}
