package app.chat.message

/**
 * Progress of chat file downloads, by the file's url. Every download's callbacks reach every
 * listener, so a listener acts only on its own url.
 */
interface DownloadListener {
    /** progress runs from 0 to 1. */
    fun onDownloadProgress(url: String, progress: Float)

    fun onDownloadFailed(url: String)

    fun onDownloadComplete(url: String)
}
