/*
 * Sealed outcome of a download: Success carries the file and sizes, Failure the exception, both
 * tagged.
 */
package app.download

import java.io.File

sealed interface DownloadResult {

    data class Success(
        private val tag: Any,
        val file: File,
        private val downloadSize: Long,
        private val totalSize: Long
    ) : DownloadResult

    data class Failure(
        private val tag: Any,
        val exception: Throwable
    ) : DownloadResult

    companion object {
        fun success(tag: Any, file: File): Success {
            // Both sizes come from the file's current length, so the result reports the file as
            // fully downloaded.
            return Success(tag, file, file.length(), file.length())
        }

        fun failure(tag: Any, exception: Throwable): Failure {
            return Failure(tag, exception)
        }
    }
}
