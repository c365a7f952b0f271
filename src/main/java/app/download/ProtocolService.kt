package app.download

import java.io.File

/** A download as its transfer sees it: where it saves and how it moves its files. */
interface ProtocolService : DownloadRequest {
    fun fileSystem(): LocalFileSystem
}

/** Moves and removes the files of a download on this device. */
object LocalFileSystem {
    /** Puts [from] at [to], replacing what was there. */
    fun move(from: File, to: File) {
        to.parentFile?.mkdirs()
        if (to.exists() && !to.delete()) throw java.io.IOException("cannot replace $to")
        if (!from.renameTo(to)) {
            from.copyTo(to, overwrite = true)
            from.delete()
        }
    }
}
