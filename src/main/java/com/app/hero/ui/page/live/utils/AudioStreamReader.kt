package com.app.hero.ui.page.live.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import app.network.ServerHost
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Decodes a network audio file to PCM for the room's external audio source: [open] starts decoding
 * from [open]'s start second, the room pulls the PCM through [read], [close] stops it.
 */
internal class AudioStreamReader(context: CoroutineContext, private val callback: Callback) {

    interface Callback {
        /** The stream's format is known; the external source can be opened with it. */
        fun onStreamOpened(sampleRate: Int, channelCount: Int, duration: Float, fadeInDur: Float, fadeOutDur: Float)

        /** [STATUS_OPENED], [STATUS_COMPLETED] or [STATUS_ERROR]. */
        fun onStatusChanged(status: Int)

        /** The stream has ended (or failed); the external source should stop. */
        fun stopExternalAudio()
    }

    private val scope = CoroutineScope(context + SupervisorJob(context[Job]) + Dispatchers.IO)
    private val chunks = LinkedBlockingQueue<ByteArray>(MAX_CHUNKS)
    private var pending: ByteArray? = null
    private var pendingOffset = 0

    @Volatile
    private var finished = false
    private var job: Job? = null

    /** Decodes [url] from [st] seconds on, for [dur] seconds (0 plays to the end). */
    fun open(url: String, st: Float, dur: Float, fadeIn: Float, fadeOut: Float) {
        job?.cancel()
        finished = false
        chunks.clear()
        pending = null
        job = scope.launch {
            val ok = runCatching { decode(url, st, dur, fadeIn, fadeOut) }.isSuccess
            if (isActive) finished = true
            // A closed reader tells nothing more; its owner has already stopped the source.
            if (!isActive) return@launch
            callback.onStatusChanged(if (ok) STATUS_COMPLETED else STATUS_ERROR)
            callback.stopExternalAudio()
        }
    }

    private fun CoroutineScope.decode(url: String, st: Float, dur: Float, fadeIn: Float, fadeOut: Float) {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(ServerHost.apply(url))
            val track = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
            val format = extractor.getTrackFormat(track)
            extractor.selectTrack(track)
            extractor.seekTo((st * 1_000_000).toLong(), MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            val endUs = if (dur > 0f) ((st + dur) * 1_000_000).toLong() else Long.MAX_VALUE
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec.configure(format, null, null, 0)
            codec.start()
            val durationSec = if (dur > 0f) dur
            else format.takeIf { it.containsKey(MediaFormat.KEY_DURATION) }
                ?.let { it.getLong(MediaFormat.KEY_DURATION) / 1_000_000f - st } ?: 0f
            callback.onStreamOpened(
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT),
                durationSec, fadeIn, fadeOut
            )
            callback.onStatusChanged(STATUS_OPENED)
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (isActive) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = codec.getInputBuffer(inIndex)?.let { extractor.readSampleData(it, 0) } ?: -1
                        if (size < 0 || extractor.sampleTime > endUs) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex >= 0) {
                    val out = codec.getOutputBuffer(outIndex)
                    if (out != null && info.size > 0) {
                        val pcm = ByteArray(info.size)
                        out.position(info.offset)
                        out.get(pcm)
                        // Waits while the room has not read the earlier chunks yet.
                        while (isActive && !chunks.offer(pcm, TIMEOUT_US, TimeUnit.MICROSECONDS)) Unit
                    }
                    codec.releaseOutputBuffer(outIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            extractor.release()
        }
    }

    /**
     * Copies decoded PCM into [buffer], waiting up to [timeoutMilliseconds] for it. Returns the
     * bytes copied, 0 when none arrived in time, -1 once the stream has ended.
     */
    fun read(buffer: ByteBuffer, timeoutMilliseconds: Long): Int {
        val chunk = pending ?: chunks.poll(timeoutMilliseconds, TimeUnit.MILLISECONDS).also { pendingOffset = 0 }
            ?: return if (finished) -1 else 0
        val count = minOf(buffer.remaining(), chunk.size - pendingOffset)
        buffer.put(chunk, pendingOffset, count)
        pendingOffset += count
        pending = if (pendingOffset < chunk.size) chunk else null
        return count
    }

    fun close() {
        job?.cancel()
        job = null
        finished = true
        chunks.clear()
        pending = null
    }

    companion object {
        const val STATUS_OPENED = 1
        const val STATUS_COMPLETED = 2
        const val STATUS_ERROR = -1

        private const val MAX_CHUNKS = 32
        private const val TIMEOUT_US = 10_000L
    }
}
