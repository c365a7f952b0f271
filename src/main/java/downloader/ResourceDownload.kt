package downloader

import app.download.DownloadParam
import app.download.DownloadResult
import app.download2.AppInfo
import source.BaseRepository

/** Downloads [url] into [savePath]/[saveName] through the app's download manager and waits for the result. */
suspend fun BaseRepository.downloadResource(url: String, saveName: String, savePath: String): DownloadResult =
    AppInfo.downloader.download(DownloadParam(url, saveName, savePath))
