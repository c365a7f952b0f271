/*
 * Turns download parameters into tasks keyed by tag, gets them from the worker's queue and runs
 * them in a supervised IO scope. download suspends until the task's result is ready, enqueue
 * returns the task's state flow, and cancel removes the tag's task from the queue and cancels it
 * in a background coroutine.
 */
package app.download

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * 下载管理器
 */
class DownloadManager(
    downloadService: DownloadService
) : DownloadApi, CoroutineScope {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the manager's other work.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    private val worker: DownloadWorker by lazy {
        DownloadWorker(this, downloadService)
    }

    private fun buildTask(param: DownloadParam): DownloadTask {
        val saveName = param.saveName
        // A null scope falls back to the manager itself and a null handler to DefaultHandler.
        val downloadTask = DownloadTask(
            param.scope ?: this,
            param.url,
            param.tag,
            saveName,
            param.savePath,
            param.handler ?: DefaultHandler,
            worker
        )
        return downloadTask
    }

    override suspend fun download(param: DownloadParam): DownloadResult {
        val task = worker.downloadQueue.getAndSendPage(param.tag) { buildTask(param) }
        return task.execute()
    }

    override fun enqueue(param: DownloadParam): Flow<DownloadState> {
        // runBlocking blocks the calling thread until the queue yields the task for this tag.
        val task = runBlocking {
            worker.downloadQueue.getPage(param.tag) { buildTask(param) }
        }
        return task.states()
    }

    override fun cancel(tag: Any) {
        launch {
            worker.downloadQueue.evictPage(tag)?.cancel()
        }
    }

}
