/*
 * Models the states of a download: singletons mark waiting, completion and cancellation, while
 * Downloading, Succeeded and Error carry progress, file or cause.
 */
package app.download

import java.io.File

interface DownloadState {

    /**
     * 等待下载
     */
    object Waiting : DownloadState

    /**
     * 下载中
     */
    open class Downloading : DownloadState {
        var downloadSize: Long = 0
            private set
        var totalSize: Long = 0
            private set

        /**
         * The arguments are totalSize first and then downloadSize, the reverse of the property
         * order.
         */
        fun setProgress(totalSize: Long, downloadSize: Long) {
            this.downloadSize = downloadSize
            this.totalSize = totalSize
        }

        val percent: Float
            get() {
                // A zero or negative total yields 0; otherwise a fraction, so 25 of 100 bytes
                // gives 0.25, not 25.
                return if (totalSize <= 0L) 0f else (downloadSize * 1f / totalSize)
            }

        override fun toString(): String {
            return "Downloading(downloadSize=$downloadSize, totalSize=$totalSize, percent=$percent)"
        }
    }

    /**
     * 下载完成
     */
    object Completed : DownloadState

    /**
     * 取消下载
     */
    object Canceled : DownloadState

    /**
     * 下载成功
     */
    class Succeeded(private val file: File) : DownloadState {

        override fun toString(): String {
            return "Succeed(file=$file)"
        }
    }

    /**
     * 下载失败
     */
    class Error(val throwable: Throwable) : DownloadState

}
