package engine

import java.nio.ByteBuffer

/**
 * What the room's audio engine asks of the app beyond its room events: an external audio source
 * feeding it PCM, and the RTMP address of a queued song.
 */
interface EngineCallback {
    fun onExternalSourceOpen(sampleRate: Int, channelCount: Int)

    /** Fills [buffer] with up to [timeoutMilliseconds] of waiting; returns the bytes written, -1 when there is no source. */
    fun onExternalSourceAudioReady(buffer: ByteBuffer, timeoutMilliseconds: Long): Int

    fun onGetRTMPUrlForQueueSong(iid: Long): String?
}
