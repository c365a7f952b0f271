package app.download

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException

/**
 * One file to download: fetched through the worker, written to a shadow file by the transfer the
 * worker's dispatcher picks, then handed to [handler] to become `savePath/saveName`. Runs once;
 * its states and its result stay readable afterwards.
 */
class DownloadTask(
    private val scope: CoroutineScope,
    val url: String,
    private val tag: Any,
    override val saveName: String,
    override val savePath: String,
    private val handler: DownloadHandler,
    private val worker: DownloadWorker
) : ProtocolService {

    private val state = MutableStateFlow<DownloadState>(DownloadState.Waiting)
    private val result = CompletableDeferred<DownloadResult>()
    private var job: Job? = null

    fun key(): Any = tag

    fun states(): Flow<DownloadState> = state.asStateFlow()

    override fun fileSystem(): LocalFileSystem = LocalFileSystem

    /** Starts the download in the task's scope without waiting for it. */
    fun start() {
        launchOnce()
    }

    /** Runs the download, when it has not run yet, and waits for its end. */
    suspend fun download() {
        launchOnce()?.join()
    }

    /** Waits for the result of the download. */
    suspend fun execute(): DownloadResult = result.await()

    fun cancel() {
        job?.cancel()
        finish(DownloadState.Canceled, DownloadResult.failure(tag, CancellationException("download canceled: $url")))
    }

    @Synchronized
    private fun launchOnce(): Job? {
        if (job != null || result.isCompleted) return null
        return scope.launch { run() }.also { job = it }
    }

    private suspend fun run() {
        try {
            val response = worker.fetch(url, DownloadDefaults.headers)
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code()} for $url")
            }
            val transfer = worker.dispatcher.dispatch(response)
            transfer.chunkSize = worker.chunkSize
            state.value = DownloadState.Downloading()
            val code = transfer.writeBody(this, response) { total, done ->
                state.value = DownloadState.Downloading().apply { setProgress(total, done) }
            }
            if (code != 0) {
                cancel()
                return
            }
            val real = File(savePath, saveName)
            handler.renameShadow(ResponseHolder.tmpFile(this), real)
            state.value = DownloadState.Completed
            finish(DownloadState.Succeeded(real), DownloadResult.success(tag, real))
        } catch (e: CancellationException) {
            finish(DownloadState.Canceled, DownloadResult.failure(tag, e))
            throw e
        } catch (e: Throwable) {
            finish(DownloadState.Error(e), DownloadResult.failure(tag, e))
        }
    }

    private fun finish(last: DownloadState, outcome: DownloadResult) {
        if (result.complete(outcome)) {
            state.value = last
        }
    }
}
