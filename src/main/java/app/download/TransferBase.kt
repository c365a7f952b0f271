package app.download

import okhttp3.ResponseBody
import retrofit2.Response

/** Writes a response body to a download's file and counts the bytes as they come. */
abstract class TransferBase {
    var body: ResponseBody? = null

    /** Bytes expected, or -1 while the length is unknown. */
    var total: Long = 0

    /** Bytes written so far. */
    var done: Long = 0

    /** Bytes read from the body at a time. */
    var chunkSize: Long = 8 * 1024

    /** True when the response does not say how long its body is. */
    val isUnbounded: Boolean get() = (body?.contentLength() ?: -1L) < 0

    /** Returns 0 when the whole body is in the download's tmp file, 1 when it was cancelled. */
    abstract suspend fun writeBody(
        service: ProtocolService, outcome: Response<ResponseBody>, progress: (suspend (Long, Long) -> Unit)?
    ): Int
}
