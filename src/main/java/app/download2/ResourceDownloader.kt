/*
 * Downloads remote resources through a shared download manager and keeps one keyed record per
 * resource, so a file whose stored version still matches and still exists on disk is reused
 * instead of downloaded again. loadRemoteResource and loadResource both go through
 * resolveResource. It looks up the record, returns the old path or deletes the stale file,
 * downloads, and stores a new record when it differs from the stored one. Callers get a
 * DownloadOutcome saying whether the file was reused, new, updated or failed. downloadDao must be
 * assigned before any load call.
 */
package app.download2

import app.chat.data.KeyedEntityStore
import app.coroutine.StorageHelper
import app.coroutine.transformString
import app.download.DownloadHandler
import app.download.DownloadParam
import app.download.DownloadResult
import app.chat.model.DownloadRecord
import com.app.hero.model.Resource
import com.app.hero.model.ResourceSpec
import com.app.hero.repository.PaySecretRepository

/**
 * 支持下载到文件记录。让记录和文件存储有对齐关系。
 */
open class ResourceDownloader : PaySecretRepository() {

    /**
     * 记录下载记录的dao。
     */
    lateinit var downloadDao: KeyedEntityStore

    private suspend fun resolveResource(
        resource: ResourceSpec,
        handler: DownloadHandler?,
        saveName: String,
        savePath: String
    ): DownloadOutcome {
        val key = resource.key
        val url = resource.url


        val existing = downloadDao.findByKey(key)

        // Reuse needs all three conditions: a stored record, an equal version and an existing
        // path. For example, a stored version 2 against a spec version 3 falls through to the
        // download.
        if (existing != null && existing.version == resource.version && StorageHelper.pathExists(existing.path)) {
            return DownloadOutcome.Old(existing.path)
        } else {
            // Removes the outdated file before downloading again; with no stored record nothing is
            // deleted.
            existing?.path?.let {
                StorageHelper.deleteFilePath(it)
            }
        }

        when (val downloadResult = download(url, saveName, savePath, handler)) {
            is DownloadResult.Failure -> {
                // On failure the stored record is left as it was.
                return DownloadOutcome.Error(downloadResult.exception)
            }

            is DownloadResult.Success -> synchronized(downloadResult) {
                val file = downloadResult.file

                val totalSize = file.length()

                val canonicalPath = file.canonicalPath

                //检查本地文件，没有更新数据库内容。
                val oldItem = downloadDao.findByKey(key)
                // Both size fields take the downloaded file's length. The stored record is
                // compared by equals, so only a change triggers an insert, and a missing record
                // yields New rather than Update.
                val newItem =
                    DownloadRecord(key, totalSize, totalSize, canonicalPath, 0, resource.version)
                if (oldItem != newItem) {
                    downloadDao.insertEntity(newItem)
                    return if (oldItem == null) {
                        DownloadOutcome.New(canonicalPath)
                    } else {
                        DownloadOutcome.Update(canonicalPath)
                    }
                } else {
                    return DownloadOutcome.Old(canonicalPath)
                }
            }
        }
    }

    /**
     * entry for download, always redo download every time.
     * if cache result is needed, use [loadRemoteResource].
     */
    suspend fun download(
        url: String, saveName: String, savePath: String,
        handler: DownloadHandler? = null,
    ): DownloadResult {
        return this.execute(DownloadParam(url, saveName, savePath, handler))
    }

    /**
     * 支持远程资源。本地资源不管。
     *
     * 返回文件路径。null 下载失败。
     */
    suspend fun loadRemoteResource(
        resource: ResourceSpec,
        handler: DownloadHandler? = null,
        saveName: String = defaultSaveName(resource),
        savePath: String = defaultSavePath(resource)
    ): String? {
        // An Error outcome fails the safe cast and gives null; any FileOutcome gives its path.
        return resolveResource(
            resource,
            handler,
            saveName,
            savePath
        ).let { result -> result as? DownloadOutcome.FileOutcome }?.file
    }

    // 文件名由资源 url 转换得到。
    private fun defaultSaveName(resource: Resource): String {
        // Defaults are evaluated before the function body runs. A non-ResourceSpec passed to
        // loadResource without an explicit name therefore throws here, before that function's
        // require check.
        if (resource !is ResourceSpec) {
            throw IllegalArgumentException("Unsupported resource type: ${resource::class.java}")
        }
        return resource.url.transformString()
    }

    private fun defaultSavePath(resource: Resource): String {
        if (resource !is ResourceSpec) {
            throw IllegalArgumentException("Unsupported resource type: ${resource::class.java}")
        }
        // The default directory does not depend on the resource, so default downloads share it and
        // are told apart only by the name derived from the url.
        return StorageHelper.filesPath("rResource")
    }

    suspend fun loadResource(
        resource: Resource,
        saveName: String = defaultSaveName(resource),
        savePath: String = defaultSavePath(resource),
        handler: DownloadHandler? = null
    ): DownloadOutcome {
        require(resource is ResourceSpec) { "support RemoteResource only" }
        return resolveResource(resource, handler, saveName, savePath)
    }

    /**
     * Old means a file was reused or the record was unchanged, New means no record existed before,
     * and Update means a record was replaced.
     */
    sealed interface DownloadOutcome {
        sealed interface FileOutcome : DownloadOutcome {
            val file: String
        }

        data class Old(override val file: String) : FileOutcome
        data class New(override val file: String) : FileOutcome
        data class Update(override val file: String) : FileOutcome
        data class Error(val error: Throwable) : DownloadOutcome

    }

    /** Runs one download through the shared download manager and waits for its result. */
    private suspend fun execute(param: DownloadParam): DownloadResult = AppInfo.downloader.download(param)

    companion object {

        // Error is the only outcome without a file, so this is false only for Error.
        fun DownloadOutcome.isSuccess(): Boolean {
            return this is DownloadOutcome.FileOutcome
        }

        /**
         * 在 resource 目录下拼接资源路径。
         */
        fun StorageHelper.buildResourceKey(vararg name: String): String {
            // The given name segments are placed after the fixed "resource" segment, in order.
            return filesPath("resource", *name)
        }
    }
}
