package app.download

/** Where a download is saved: the folder and the file name in it. */
interface DownloadRequest {
    val saveName: String
    val savePath: String
}
