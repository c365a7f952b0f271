package app.download

import om.f0_2
import rn.r_2

/** Picks the transfer that writes a response to its file. */
interface DownloadDispatcher {
    fun dispatch(response: r_2<f0_2>): TransferBase
}

/** Writes every body in one stream. */
object DefaultDispatcher : DownloadDispatcher {
    override fun dispatch(response: r_2<f0_2>): TransferBase = BodyDownloader()
}
