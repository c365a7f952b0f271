package app.download

import java.io.File

/**
 * What a download does with its file once it is whole: the engine writes into a shadow file
 * and hands it here to become the real one.
 */
interface DownloadHandler {

    /** Called when [shadow] holds the complete download; by default hands on to [process]. */
    fun renameShadow(shadow: File, real: File) = process(shadow, real)

    /** Turns the finished [shadow] into [real]; by default a plain move. */
    fun process(shadow: File, real: File) {
        real.parentFile?.mkdirs()
        if (real.exists()) real.delete()
        if (!shadow.renameTo(real)) {
            shadow.copyTo(real, overwrite = true)
            shadow.delete()
        }
    }
}

/** Moves the finished file into place and nothing more. */
object DefaultHandler : DownloadHandler
