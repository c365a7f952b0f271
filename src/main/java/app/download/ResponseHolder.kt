package app.download

import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/** The files of a download and what its response tells of the body. */
object ResponseHolder {

    /** The shadow file that holds the complete download until its handler moves it into place. */
    fun tmpFile(service: ProtocolService): File = File(service.savePath, service.saveName + ".tmp")

    /** Where the body is written while it comes in. */
    fun segmentFile(tmpFile: File): File = File(tmpFile.path + ".part")

    /** Makes the save folder. */
    fun prepare(service: ProtocolService) {
        File(service.savePath).mkdirs()
    }

    /** The body length from the response, or -1 when it is not given. */
    fun contentLength(outcome: Response<ResponseBody>): Long {
        val length = outcome.body()?.contentLength() ?: -1L
        if (length >= 0) return length
        return outcome.headers()["Content-Length"]?.toLongOrNull() ?: -1L
    }

    fun bodyOf(outcome: Response<ResponseBody>): ResponseBody? = outcome.body()

    /** Starts this file empty. */
    fun File.initialize() {
        parentFile?.mkdirs()
        if (exists()) delete()
        createNewFile()
    }
}
