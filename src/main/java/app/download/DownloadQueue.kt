package app.download

/** The downloads waiting or running, by tag. */
interface DownloadQueue {
    suspend fun removePage(page: DownloadTask)

    /** The task for [key], made by [producer] and started when there was none. */
    suspend fun getPage(key: Any, producer: () -> DownloadTask): DownloadTask

    /** Hands [page] to a free worker, waiting while every worker is busy. */
    suspend fun sendPage(page: DownloadTask)

    /** The task for [key], made by [producer] and queued for a worker when there was none. */
    suspend fun getAndSendPage(key: Any, producer: () -> DownloadTask): DownloadTask

    /** Takes the task for [key] out of the queue and returns it. */
    suspend fun evictPage(key: Any): DownloadTask?
}
