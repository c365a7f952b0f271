package config

import android.content.Context
import app.ids.AppContext

/** Whether an AIQA song loops in the room player: the app's "looping" preference, on unless turned off. */
fun isLoopingEnabled(): Boolean =
    AppContext.context?.getSharedPreferences("player_settings", Context.MODE_PRIVATE)
        ?.getBoolean("looping", true) ?: true
