package startup

import android.content.Context

/**
 * Process-wide setup that [app.ids.AppContext.attach] runs once the application context is bound.
 */
object AppInitializer {
    @Volatile
    var initialized = false
        private set

    fun init(context: Context) {
        if (initialized) return
        initialized = true
    }
}
