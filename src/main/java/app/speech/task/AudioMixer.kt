package app.speech.task

import com.audio.speech.SpeechEngine
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.sqrt

/**
 * One song's speech analysis task. Audio arrives per lyric line (16-bit PCM); when a line ends its
 * voiced share is measured in 20 ms frames, and a line whose share reaches metricValue counts as
 * sung, and the sentence engine is asked for the words heard. flush turns on the per-song log file,
 * finish keeps each line's audio in the cache directory. stop closes the last line and reports
 * once, on its own thread, through the callback.
 */
class AudioMixer(
    private val sampleRate: Int,
    private val channels: Int,
    private val cacheDir: String,
    private val wordEngine: SpeechEngine,
    private val sentenceEngine: SpeechEngine,
) {
    var id: Long = 0L
        private set
    /** 0 before submit, 1 while running, 2 once stopped. */
    var metricState: Int = 0
        private set
    /** Voiced seconds over all finished lines. */
    var metricTimeCont: Double = 0.0
        private set
    var metricLineCount: Int = 0
        private set
    var lineCount: Int = 0
        private set
    /** Lines that brought audio to analyse. */
    var needTaskCount: Int = 0
        private set
    var complatelineCount: Int = 0
        private set

    private var roomId = 0
    private var songName: String? = null
    private var singer: String? = null
    private var metricValue = 0.0
    private var speechOdds = 0.0
    private var logWriter: SpeechLogWriter? = null
    private var keepAudio = false
    private var onComplete: ((Long, Int) -> Unit)? = null

    private var lineStart = -1
    private var lineEnd = 0
    private var lineText = ""
    private val lineAudio = ByteArrayOutputStream()

    fun submit(
        roomId: Int, iid: Long, songName: String?, singer: String?, metricValue: Double,
        speechOdds: Double, lrcLineCount: Int, onComplete: (Long, Int) -> Unit
    ) = synchronized(this) {
        this.roomId = roomId
        this.id = iid
        this.songName = songName
        this.singer = singer
        this.metricValue = metricValue
        this.speechOdds = speechOdds
        this.lineCount = lrcLineCount
        this.onComplete = onComplete
        metricState = 1
    }

    fun flush() = synchronized(this) {
        if (logWriter == null) logWriter = SpeechLogWriter(roomId, id, songName, singer, metricValue)
    }

    fun finish() = synchronized(this) {
        keepAudio = true
    }

    fun appendLog(log: String) = synchronized(this) {
        logWriter?.writeLine(log)
    }

    fun addLyric(startTime: Int, endTime: Int, lrcTxt: String, audioBuffer: ByteArray) = synchronized(this) {
        if (metricState != 1) return@synchronized
        if (startTime != lineStart) {
            closeLine()
            lineStart = startTime
            lineEnd = endTime
            lineText = lrcTxt
        }
        lineAudio.write(audioBuffer, 0, audioBuffer.size)
    }

    fun stop() {
        val callback: ((Long, Int) -> Unit)?
        synchronized(this) {
            if (metricState != 1) return
            closeLine()
            logWriter?.writeLine("lines:$complatelineCount/$lineCount sung:$metricLineCount voiced:${"%.2f".format(metricTimeCont)}")
            logWriter?.close { }
            logWriter = null
            metricState = 2
            callback = onComplete
            onComplete = null
        }
        // Reported off the caller's thread: the manager may be iterating its task list here.
        if (callback != null) Thread { callback(id, metricState) }.start()
    }

    private fun closeLine() {
        if (lineStart < 0) return
        val pcm = lineAudio.toByteArray()
        lineAudio.reset()
        complatelineCount++
        if (pcm.isNotEmpty()) {
            needTaskCount++
            val frameBytes = sampleRate * channels * 2 / 50
            var frames = 0
            var voiced = 0
            var offset = 0
            while (offset + frameBytes <= pcm.size) {
                frames++
                if (rms(pcm, offset, frameBytes) > VOICE_RMS) voiced++
                offset += frameBytes
            }
            val share = if (frames == 0) 0.0 else voiced.toDouble() / frames
            metricTimeCont += voiced * 0.02
            if (share >= metricValue) metricLineCount++
            val speechTxt = sentenceEngine.recognize(pcm, sampleRate)
            if (speechTxt == null) logWriter?.writeLine("no recognition:$lineStart")
            logWriter?.writeLyricLine(lineText, lineStart, lineEnd, speechTxt ?: "", share, "zh_CN")
            if (keepAudio) File(cacheDir, "${id}_$lineStart.pcm").writeBytes(pcm)
        }
        lineStart = -1
    }

    private fun rms(pcm: ByteArray, offset: Int, length: Int): Double {
        var sum = 0.0
        var i = offset
        while (i + 1 < offset + length) {
            val s = ((pcm[i + 1].toInt() shl 8) or (pcm[i].toInt() and 0xff)).toShort().toDouble()
            sum += s * s
            i += 2
        }
        return sqrt(sum / (length / 2))
    }

    private companion object {
        /** About -40 dB below full scale. */
        const val VOICE_RMS = 330.0
    }
}
