/*
 * Coordinates AudioMixer analysis tasks over one scratch cache directory that is wiped on
 * construction. submitTask appends a new mixer. When a mixer reports completion, its metrics are
 * copied into resultMap under its id and it is dropped from the list. pushAudio, appendLog, flush
 * and finish act only on the newest task. stopTask either collects one task's snapshot or, when
 * forced, stops everything, releases the engines and deletes the cache.
 */
package app.speech.task

import app.util.DataCache
import app.util.Logger
import com.audio.speech.SpeechEngine
import java.util.Hashtable

class SpeechTaskManager(audioSampleRate: Int, audioChannel: Int) {
    /**
     * Immutable copy of a mixer's counters, so results survive after the mixer leaves the task
     * list.
     */
    class MetricSnapshot(
        val metricState:Int = 2,
        val metricTimeCont: Double = 0.0,
        val metricLineCount: Int = 0,
        val lineCount: Int = 0,
        val needTaskCount: Int = 0,
        val complatelineCount: Int = 0,
    )
    private var sampleRate = audioSampleRate
    private var channels = audioChannel



    private val cacheDir = DataCache.getCacheFilePath("/KLiveTmpDir")
    private val logTag = "KuroAudioSpeech"
    private var tasks = ArrayList<AudioMixer>()
    /**
     * A Hashtable, so each single get, put and remove call is synchronized on the map.
     */
    private var resultMap = Hashtable<Long, MetricSnapshot>()
    private var sentenceEngine: SpeechEngine? = null
    private var wordEngine: SpeechEngine? = null

    init {
        if (DataCache.isPathExists(cacheDir)) DataCache.delDir(cacheDir)
        DataCache.createDir(cacheDir)
    }

    private var nextId: Int = 1

    private fun finishLastTask() {
        try {
            if (tasks.isNotEmpty()) tasks.last().finish()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun flushLastTask() {
        try {
            if (tasks.isNotEmpty()) tasks.last().flush()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun appendLog(log: String) {
        try {
            if ( tasks.isNotEmpty() ) tasks.last().appendLog(log)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    fun submitTask(
        roomId: Int, iid: Long,
        songName: String?,
        singer: String?,
        metricValue:Double,
        lrcLineCount:Int,
        needUpLog: Boolean,
        speechOdds:Double,
        needUpAudio: Boolean
    ) = synchronized(this) {
        val engine = SpeechEngine.WordEngineKind
        // Each submit replaces these references, so a forced stop releases only the most recently
        // assigned engines.
        wordEngine = engine // 尝试初始化词引擎
        val sentence = SpeechEngine.SentenceEngineKind
        sentenceEngine = sentence // 尝试初始化句引擎
        val task = AudioMixer(sampleRate,channels,cacheDir, engine, sentence)
        tasks.add(task)
        Logger.log(logTag, "当前有${tasks.size}首分析任务")
        task.submit(roomId, iid,  songName, singer, metricValue,speechOdds,lrcLineCount)  { tid, rs ->
            try {
                val num = tasks.size
                // Breaking right after remove keeps the index loop from running past the shrunken
                // list.
                for (index in 0..num-1) {
                    val t = tasks[index]
                    if (t.id == tid) {
                        resultMap[tid] = MetricSnapshot(
                            t.metricState,
                            t.metricTimeCont,
                            t.metricLineCount,
                            t.lineCount,
                            t.needTaskCount,
                            t.complatelineCount)
                        tasks.remove(t)
                        break
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        // Flush runs before finish when both flags are set, and both target the task just added.
        if (needUpLog) flushLastTask()
        if(needUpAudio) finishLastTask()
    }

    fun stopTask(taskId: Long, force: Boolean, result: ((MetricSnapshot?) -> Unit)?) {
        synchronized(this) {
            try {
                if (force) {//结束了本次
                    for (t in tasks) t.stop()
                    tasks.clear()
                    wordEngine?.release()
                    wordEngine = null
                    sentenceEngine?.release()
                    sentenceEngine = null
                } else {//退出前一首并开始下首时清理退出的实例
                    if (tasks.isNotEmpty()) {
                        val lastItem = tasks.last()
                        // A non-forced stop halts the mixer only if it is still the newest one; an
                        // older id leaves its mixer untouched.
                        if (lastItem.id == taskId) {
                            lastItem.stop()
                        }
                    }
                    // Yields null when the task has not completed or the id is unknown; the
                    // snapshot is removed after one read, so a second call also gets null.
                    result?.invoke(resultMap[taskId])
                    resultMap.remove(taskId)
                    // Returning here skips the cache deletion below, which only a forced stop or a
                    // caught exception reaches.
                    return
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        if (DataCache.isPathExists(cacheDir)) {
            DataCache.delDir(cacheDir)
            Logger.log(logTag, "结束语音分析,删除缓存文件")
        } else {
            Logger.log(logTag, "结束语音分析,不需要删除缓存文件")
        }
    }

    fun pushAudio(taskId: Long, startTime:Int, endTime:Int, lrcTxt: String, audioBuffer:ByteArray) {
        try {
            if (tasks.isNotEmpty()) {
                val lastItem = tasks.last()
                // Audio for any task other than the newest is ignored.
                if (lastItem.id == taskId) {
                    lastItem.addLyric(startTime,endTime,lrcTxt,audioBuffer)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
