package app.download

import kotlinx.coroutines.flow.Flow

interface DownloadApi {
    /** Downloads through the queue and suspends until the file is saved or the download fails. */
    suspend fun download(param: DownloadParam): DownloadResult

    /** Starts the download at once and reports its states. */
    fun enqueue(param: DownloadParam): Flow<DownloadState>

    fun cancel(tag: Any)
}
