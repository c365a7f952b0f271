package app.download2

import app.util.DeviceInfo

/** The app's identity as requests send it: platform code, channel id and version name. */
class AppInfo private constructor() {

    interface AppInfoHolder {
        fun platform(): Int
        fun channelId(): Int
        fun version(): String
    }

    /** Reads each value from DeviceInfo when it is asked for. */
    object SignProvider : AppInfoHolder {
        override fun platform(): Int = DeviceInfo.getPlatformCode()
        override fun channelId(): Int = DeviceInfo.getChannelId()
        override fun version(): String = DeviceInfo.getVersionName()
    }

    companion object : AppInfoHolder by SignProvider {
        val platform: Int get() = platform()
        val version: String get() = version()
    }
}
