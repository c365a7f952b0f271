/*
 * Shared download defaults: a save path assigned before use and full-range headers.
 */
package app.download

object DownloadDefaults {
    lateinit var DEFAULT_SAVE_PATH: String
    val headers = mapOf("Range" to "bytes=0-")
}
