package download

import java.io.File

/** Where a file download stands, as the room's download flows report it. */
sealed class FileDownloadState {
    /** [downloaded] of [totalBytes] bytes are in; [totalBytes] is 0 or less while unknown. */
    data class Downloading(val downloaded: Long, val totalBytes: Long) : FileDownloadState()

    data class Succeeded(val file: File) : FileDownloadState()

    data class Error(val error: Throwable) : FileDownloadState()

    object Cancelled : FileDownloadState()
}
