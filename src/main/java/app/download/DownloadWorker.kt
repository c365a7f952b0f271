/*
 * Holds download settings (5 MiB chunk size, five concurrent downloads), a dispatcher and a
 * tag-keyed queue, and forwards fetches with headers to the download service.
 */
package app.download

import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

class DownloadWorker(
    coroutineScope: CoroutineScope,
    private val downloadService: DownloadService,
    val chunkSize: Long = 5L * 1024 * 1024,
    val maxConcurrent: Int = 5,
    val dispatcher: DownloadDispatcher = DefaultDispatcher,
    val downloadQueue: DownloadQueue = PageCache(coroutineScope, 5)
) {

    //执行下载文件的命令
    suspend fun fetch(
        url: String, headers: Map<String, String>
    ): Response<ResponseBody> {
        return downloadService.fetch(url, headers)
    }
}
