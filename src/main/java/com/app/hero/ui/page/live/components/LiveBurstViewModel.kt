package com.app.hero.ui.page.live.components

import android.net.Uri
import app.download2.ResourceDownloader
import app.mvvm.BaseViewModel2
import com.app.hero.model.ResourceSpec
import com.app.hero.ui.page.live.utils.LiveAudioSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.coroutine.StorageHelper
import app.coroutine.transformString
import app.download2.ResourceDownloader.DownloadOutcome

class LiveBurstViewModel(
    private val repository: ResourceDownloader
) : BaseViewModel2<Any>() {

    /** 音频源 → 下载用 RoomInfo */
    private fun LiveAudioSource.toBurstModel(): ResourceSpec {
        return ResourceSpec(url, version)
    }

    /**
     * Runs on the IO dispatcher. Returns null if the download fails, unzipping fails or no
     * index.html is found.
     */
    suspend fun resolveBurstUrl(audio: LiveAudioSource): String? = withContext(Dispatchers.IO) {
        val burstModel = audio.toBurstModel()
        when (val out = repository.loadResource(burstModel)) {
            is DownloadOutcome.FailedOutcome -> null
            is DownloadOutcome.FileOutcome -> {
                // Each url gets its own extraction folder under burst_cache.
                val uniqueDest = transformString(burstModel.url)
                val zipPath = StorageHelper.cachePath("burst_cache", uniqueDest)
                // A new or updated archive clears the old extracted folder, so the check below
                // unzips it again. An unchanged archive keeps what was extracted before.
                when (out) {
                    is DownloadOutcome.UnchangedOutcome -> Unit
                    is DownloadOutcome.NewFileOutcome, is DownloadOutcome.UpdatedFileOutcome -> StorageHelper.tryClearDirectoryPath(zipPath)
                }
                // Unzip only runs when the folder is missing.
                if (!StorageHelper.pathExists(zipPath) && !StorageHelper.unzip(out.file, zipPath, audio.url2.orEmpty())) {
                    return@withContext null
                }
                val indexFile = with(StorageHelper) { File(zipPath).findFile("index.html") } ?: return@withContext null
                // Gives a file URI to the found index.html, with audioId as its raw, unescaped
                // query.
                Uri.Builder().scheme("file").encodedQuery(audio.audioId).path(indexFile.absolutePath).build().toString()
            }
        }
    }
}
