package app.download

import om.f0_2
import retrofit2.Response

/** Picks the transfer that writes a response to its file. */
interface DownloadDispatcher {
    fun dispatch(response: Response<f0_2>): TransferBase
}

/** Writes every body in one stream. */
object DefaultDispatcher : DownloadDispatcher {
    override fun dispatch(response: Response<f0_2>): TransferBase = BodyDownloader()
}
