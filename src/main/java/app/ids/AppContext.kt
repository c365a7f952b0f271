package app.ids

import android.annotation.SuppressLint
import android.content.Context
import startup.AppInitializer

/**
 * 应用级 [Context] 持有器。
 *
 * - 通过 [attach] 绑定应用 [Context]。
 */
object AppContext {

    /** 应用全局 [Context]（未绑定时为 null） */
    @SuppressLint("StaticFieldLeak")
    var context: Context? = null

    /**
     * 绑定应用 [context]，并调用 [AppInitializer.init]。
     */
    fun attach(context: Context) {
        // Set before init so code run by AppInitializer.init can already read it.
        this.context = context
        AppInitializer.init(context)
    }
}
