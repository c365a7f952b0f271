/*
 * Cuts a 16 kHz mono PCM stream into lyric lines and forwards each buffer, tagged with the current
 * line's times and text, to a speech analysis task. setLyrics must run first. It fills the queue
 * of usable lines and records long gaps between lines on the room's analytics. beginSong may
 * submit a task, then always starts a fresh capture pump whose callback sends buffers to
 * sendSpeechData. feedAudio writes raw PCM into that pump. sendSpeechData moves to the next line
 * once capture time passes the current line's end, and stopAnalysis or releaseAnalysis tears the
 * capture and task down.
 */
package app.bgmusic

import android.app.Activity
import app.analytics.AnalyticsTracker
import app.data.LyricLine
import app.gift2.FriendInfo
import app.gift2.RoomInfo
import app.gift2.SongInfo
import model.Song
import app.speech.task.AudioBufferPump
import app.speech.task.SpeechTaskManager
import app.util.ByteCodec
import app.util.DataCache
import app.util.Logger
import app.util.StorageUtil
import app.util.isPlainText
import com.welrafen.okelive.QueueSong
import com.welrafen.vocalpitch.NoteInfo
import com.welrafen.vocalpitch.VocalPitch
import java.util.concurrent.atomic.AtomicReference

/**
 * 语音分析：按歌词行切分录音数据并提交语音分析任务
 */
abstract class BaseSpeechAnalyzer{
    /**
     * setLyrics creates a VocalPitch only when both this flag and its openPitch argument are true.
     */
    private val pitchEnabled: Boolean  = false

    private var _roomInfo: RoomInfo? = null
    val roomInfo get() = _roomInfo
    /**
     * Usable lyric lines in the order setLyrics received them. sendSpeechData removes lines from
     * the front as playback passes them.
     */
    private var pendingLines: ArrayList<LyricLine> = arrayListOf()
    private var currentLine: LyricLine? = null
    private val pendingResult = AtomicReference<SpeechTaskManager.MetricSnapshot?>()
    /**
     * The same rate and channel count go to both SpeechTaskManager and the capture pump, so
     * elapsed capture time lines up with the audio the analyzer receives.
     */
    private val pcmSampleRate = 16000
    private val pcmChannels = 1
    // ─── Core handlers ───
    private var audioCapture: AudioBufferPump? = null
    private var speechAnalyzer: SpeechTaskManager? = null
    private var vocalPitch: VocalPitch? = null

    fun setRoomInfo(roomInfo: RoomInfo?) { _roomInfo = roomInfo }
    open fun attachRoom(mRoomInfo:RoomInfo?) {
        _roomInfo = mRoomInfo
    }

    /**
     * A null or empty array gives null, not an empty list. For example, [7, 42] becomes ["7",
     * "42"].
     */
    open fun idsToStrings(ids: LongArray?): ArrayList<String>? {
        return if (ids == null || ids.isEmpty()) null
        else ArrayList<String>().also { out -> ids.forEach { out.add("$it") } }
    }

    fun getPendingResult(): AtomicReference<SpeechTaskManager.MetricSnapshot?> { return pendingResult }

    /**
     * Decodes songData as text into a SongInfo and then copies queue fields onto it: the lm fields
     * when songSingType is 0, otherwise the chorus fields. If parseSongInfo throws, the result is
     * null.
     */
    open fun parseSong(aSong: QueueSong?): SongInfo? {
        val wrapped = aSong?.songData ?: return null
        var song: SongInfo? = null
        try {
            song = SongInfo.parseSongInfo(String(wrapped))
            song?.apply {
                liveUserId = aSong.userId.toString()
                updateTime = aSong.iid
                if (songSingType == 0) {
                displayType = aSong.maxLmCount
                    firstAltTags = idsToStrings(aSong.lmUsers)
                } else {
                    sortOrder = aSong.maxChorusCount
                    firstTags = idsToStrings(aSong.chorusUsers)
                }
                cachedCount = aSong.prioirtyCount
            }
        } catch (ssw: Exception) {
            ssw.printStackTrace()
        }
        return song
    }

    /**
     * A task is submitted only for the listed source or lyric types, a positive speechVolume and a
     * known roomId. lrcLineCount reads pendingLines, so setLyrics must come before this call.
     * Capture is restarted in every case.
     */
    fun beginSong(song : FriendInfo) {


        val mSong = song.songInfo
        if (mSong.songSourceType == 5
            ||
            mSong.songSourceType == 0 ||
            mSong.songLrcType == 0 ||
            mSong.songLrcType == 6 ||
            mSong.songLrcType == 1 ||
            mSong.songLrcType == 5 ||
            mSong.songLrcType == 2 ) {
            // One analyzer is reused across songs until releaseAnalysis clears it.
            if (speechAnalyzer == null) {
                speechAnalyzer = SpeechTaskManager(pcmSampleRate, pcmChannels)
            }

            if (mSong.speechVolume > 0f) {
                _roomInfo?.roomId?.let { _roomid ->
                    speechAnalyzer?.submitTask(
                        roomId = _roomid.toInt(),
                        iid = mSong.updateTime,
                        songName = mSong.songName,
                        singer = mSong.singer,
                        metricValue = mSong.speechVolume.toDouble(),
                        lrcLineCount = pendingLines.size,
                        needUpLog = mSong.isSpeechLooped,
                        speechOdds = mSong.speechPitch,
                        needUpAudio = mSong.isSpeechEnabled
                    )
                }
            } else {
                Logger.kLog(" ${mSong?.songName} 不需要语音分析")
            }
        }else {
            Logger.kLog(" ${mSong.songName} 不满足语音分析")
        }

        // release previous capture before creating a new one
        audioCapture?.stop()
        audioCapture = AudioBufferPump()
        // The callback captures mSong, so every buffer from this pump is tagged with that song's
        // updateTime.
        listenForSpeech(mSong)

    }

    /**
     * Stops with iid 0 and no callback, then calls stopTask again with the true flag and drops the
     * analyzer, so the next beginSong builds a new one.
     */
    fun releaseAnalysis() {
        stopAnalysis(0L, null)
        speechAnalyzer?.stopTask(0L, true, null)
        speechAnalyzer = null
    }

    /**
     * Capture is cleared before the task is told to stop, so no further buffers are pushed. Both
     * vocal counts stay 0 when there is no room or no analytics.
     */
    fun stopAnalysis(iid: Long, onComplete: ((SpeechTaskManager.MetricSnapshot?) -> Unit)?) {
        currentLine = null
        audioCapture?.stop()
        audioCapture = null
        vocalPitch?.release()
        vocalPitch = null
        var noVocalCount = 0
        var vocalCount = 0
        _roomInfo?.analytics?.let {
            noVocalCount = it.noVocalCount()
            vocalCount = it.vocalCount()
        }
        speechAnalyzer?.appendLog("sing_volume_log:vocalCount=${vocalCount} noVocalCount=${noVocalCount} ")
        speechAnalyzer?.stopTask(iid, false, onComplete)
    }

    /**
     * Empty text is ignored. The file location comes from the roomId and the song iid, and nothing
     * is written without a room.
     */
    open fun saveLyric(
        lrc: String,
        songiid: String
    ) {
        if (lrc.isEmpty()) return
        _roomInfo?.roomId?.let { _roomid ->
            DataCache.instance.writeText(
                StorageUtil.PribeTecHelper.save(
                    _roomid,
                    songiid
                ), lrc
            )
        }
    }
    abstract fun checkAndStart(activity: Activity, song: Song, callback: (Boolean) -> Unit)
    open fun setLyrics(lrcs: Array<LyricLine>, openPitch: Boolean) {
        pendingLines.clear()
        currentLine = null
        vocalPitch?.release()
        vocalPitch = null
        val noteInfos = ArrayList<NoteInfo>()
        var prevEnd = 0L
        for (lrc in lrcs) {
            val text = lrc.text
            // Example: a line from 1000 to 1400 ms lasts 400 ms and is rejected.
            if (!text.isNullOrEmpty() && text.isNotEmpty() && lrc.endTime - lrc.startTime > 500) {
                if (text.isPlainText()) {
                    pendingLines.add(lrc)
                    Logger.log("KuroAudioSpeech", "匹配成功 lrc:${lrc.text} startTime:${lrc.startTime} endTime:${lrc.endTime} dur:${lrc.endTime - lrc.startTime}")
                } else {
                    Logger.log("KuroAudioSpeech", "不匹配歌词文本 lrc:${lrc.text} startTime:${lrc.startTime} endTime:${lrc.endTime} dur:${lrc.endTime - lrc.startTime}")
                }
            } else {
                Logger.log("KuroAudioSpeech", "不匹配歌词文本 lrc:${lrc.text} startTime:${lrc.startTime} endTime:${lrc.endTime} dur:${lrc.endTime - lrc.startTime}")
            }
            if (pendingLines.size == 1) {
                _roomInfo?.analytics?.apply {
                    addRange(AnalyticsTracker.Range(0, lrc.startTime.toInt()))
                }
            } else {
                if (lrc.startTime - prevEnd > 8000) {
                    _roomInfo?.analytics?.apply {
                        addRange(AnalyticsTracker.Range(prevEnd.toInt(), lrc.startTime.toInt()))
                    }
                }
            }
            prevEnd = lrc.endTime

            // Pairs pitches[j] with flags[j] up to the shorter of the two arrays. Lines without
            // either array are skipped, while rejected text lines still add notes.
            if (lrc.flags == null || lrc.pitches == null) continue
            for (j in lrc.flags.indices) {
                if (j >= lrc.pitches.size) break
                noteInfos.add(NoteInfo(lrc.pitches[j], lrc.flags[j].toInt().toByte()))
            }
        }
        if (openPitch) {
            if(pitchEnabled) {
                vocalPitch = VocalPitch()
                // The offset is converted from seconds to milliseconds.
                vocalPitch?.init(noteInfos, (getOffsetSeconds() * 1000).toLong())
            }
        }
        Logger.log("KuroAudioSpeech", "有${pendingLines.size}行歌词")
    }
    /**
     * Subclasses override this to shift pitch alignment. It defaults to zero.
     */
    open fun getOffsetSeconds(): Double = 0.0
    /**
     * Has no effect before beginSong creates a pump or after stopAnalysis clears it.
     */
    fun feedAudio(pcm: ByteArray, n: Int) {
        audioCapture?.write(pcm, n)
    }

    /**
     * Each buffer from the pump goes to the pitch tracker, if one exists, and then to
     * sendSpeechData.
     */
    private fun listenForSpeech(song: SongInfo?) {
        audioCapture?.start(pcmSampleRate, pcmChannels) { buf, _ ->
            // 音高结果仅读取，未使用
            vocalPitch?.apply {
                val forward = getDataOfBuf(ByteCodec.encode(buf))
                forward?.let {
                    if (it.size == 3) {
                        val id = forward[0].toInt()
                        val pit_num = forward[1].toInt()
                    } else if (it.size == 4) {
                        val id = forward[0].toInt()
                        val pit_num = forward[1].toInt()
                    }
                }
            }
            sendSpeechData(song, buf)
        }
    }

    /**
     * Lyric times are in milliseconds and elapsedSeconds is in seconds, hence the 1e-3 factor. The
     * method returns early when there is no elapsed time, no analyzer or no song.
     */
    private fun sendSpeechData(currSong: SongInfo?, p1: ByteArray) {
        if (speechAnalyzer == null || currSong == null) return
        try {
            var position: Double = 0.toDouble()
            audioCapture?.elapsedSeconds?.let { position = it } ?: run { return }
            if (pendingLines.isNotEmpty()) {
                // The current line is taken from the head of the queue again on every buffer.
                currentLine = pendingLines.first()
            }
            // At most one line is removed per buffer, so if several lines have passed, the queue
            // catches up over the next buffers. Example: position 12.5 s and the line ends at
            // 12000 ms, so that line is removed.
            if (currentLine != null && position >= currentLine!!.endTime * 1e-3) {
                pendingLines.removeAt(0)
                if (pendingLines.isNotEmpty()) {
                    currentLine = pendingLines.first()
                } else {
                    currentLine = null
                }
                Logger.log("KuroAudioSpeech", "换句")
            }
            // Audio before the current line's start, such as 12.5 s when the next line starts at
            // 13000 ms, is dropped. Once the queue is empty, the early return stops all pushes.
            if (position >= (currentLine?.startTime ?: return) * 1e-3) {
                speechAnalyzer?.pushAudio(
                    taskId = currSong.updateTime,
                    startTime = currentLine!!.startTime.toInt(),
                    endTime = currentLine!!.endTime.toInt(),
                    lrcTxt = currentLine!!.text,
                    audioBuffer = p1
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
