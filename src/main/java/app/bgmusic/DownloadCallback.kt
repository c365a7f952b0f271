/*
 * Callback for one download's lifecycle: start, integer progress, success, error message, or
 * cancellation.
 */
package app.bgmusic

interface DownloadCallback {
    fun onStart()
    fun onProgress(progress: Int)
    fun onSuccess()
    fun onError(error: String)
    fun onCancel()
}
