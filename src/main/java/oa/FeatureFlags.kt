package oa

import app.util.Prefs

/** Switches for features that can be turned off on a device; each is kept in the app's preferences. */
object FeatureFlags {
    val liveBurst = Flag("feature_live_burst", true)

    class Flag(private val key: String, private val defaultValue: Boolean) {
        fun isEnabled(): Boolean = if (Prefs.isReady()) Prefs.getBoolean(key, defaultValue) else defaultValue
    }
}
