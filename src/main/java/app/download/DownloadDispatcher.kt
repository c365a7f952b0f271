package app.download

import okhttp3.ResponseBody
import retrofit2.Response

/** Picks the transfer that writes a response to its file. */
interface DownloadDispatcher {
    fun dispatch(response: Response<ResponseBody>): TransferBase
}

/** Writes every body in one stream. */
object DefaultDispatcher : DownloadDispatcher {
    override fun dispatch(response: Response<ResponseBody>): TransferBase = BodyDownloader()
}
