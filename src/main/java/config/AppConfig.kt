package config

import android.content.pm.ApplicationInfo
import app.ids.AppContext

/**
 * The installed app's version and build kind, read from the package.
 */
object AppConfig {
    @JvmStatic
    fun getInstance(): AppConfig = this

    val versionName: String
        get() {
            val context = AppContext.context ?: return ""
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
        }

    /** True for a debuggable build. */
    @JvmStatic
    fun isDebug(): Boolean {
        val info = AppContext.context?.applicationInfo ?: return false
        return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    @JvmStatic
    fun isDebugMode(): Boolean = isDebug()
}
