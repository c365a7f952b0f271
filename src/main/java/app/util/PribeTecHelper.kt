package app.util

/**
 * Paths of the upload log and of the downloaded HTTP header lists.
 */
object PribeTecHelper {
    object Paths {
        /** The log text waiting to be uploaded. */
        fun getPendingLogPath(): String = "/log/pending_upload"
    }

    object CacheDir {
        /** The header-list folder, or the file of a list version within it. */
        fun getPath(version: String?): String {
            val dir = DataCache.instance.getDirPath("/http_header")
            return if (version.isNullOrEmpty()) dir else "$dir/$version"
        }
    }
}
