/*
 * Records song sing and play events, keeps them in an in-memory queue mirrored to a serialized
 * file, and uploads them from a background loop. Callers fill an event through
 * getOrCreateCurrentItem, then finishCurrentItem stamps it with the current entry page and hands
 * it to addLog, which appends it, rewrites the file and starts the uploader. Each second the loop
 * snapshots the queue and sends it as one encrypted packet. It deletes the sent entries only after
 * the server confirms them. Every access to logList is synchronized on logList, because callers
 * and the coroutine share it.
 */
package app.obtafen

import app.api.LiveApiClient
import exception.NetworkException
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.ByteUtil
import app.util.DataCache
import app.util.DeviceInfo
import app.util.JsonUtil
import app.util.Logger
import com.app.hero.model.GsonProvider
import com.welrafen.kcrypt.KCryptor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

object ObtaFenManager {
    // 当前项目
    private var currentItem: SongSingPlayLogItem? = null

    /**
     * Assigned only in startUpload and never set back to null here, so later startUpload calls
     * return without launching another loop.
     */
    private var uploadJob : Job? = null

    /**
     * 添加日志
     * */
    private fun addLog(item: SongSingPlayLogItem) {
        Logger.log("歌单使用LOG", item.toLogString())
        // 使用同步块确保线程安全
        synchronized(logList) {
            logList.add(item)
        }
        // The whole queue is written to disk before the uploader starts, because the upload
        // coroutine begins with loadLogs, which replaces the in-memory list with the file
        // contents.
        saveLogs()
        startUpload()
    }

    /**
     * 从文件读取日志
     * */
    private fun loadLogs() {
        try {
            val filePath = DataCache.readSongUseLog()
            val file = File(filePath)
            // Replaces the queue with the stored list rather than merging the two; a missing file
            // leaves the queue as it is, and any read or cast failure is only printed.
            if (file.exists()) {
                FileInputStream(file).use { fileInputStream ->
                    ObjectInputStream(fileInputStream).use { objectInputStream ->
                        synchronized(logList) {
                            logList.clear()
                            logList.addAll(objectInputStream.readObject() as ArrayList<SongSingPlayLogItem>)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun saveLogs() {
        try {
            val filePath = DataCache.readSongUseLog()
            val file = File(filePath)
            // The lock is held during the write so the list cannot change while ObjectOutputStream
            // walks it; each call overwrites the previous file.
            synchronized(logList) {
                FileOutputStream(file).use { fileOutputStream ->
                    ObjectOutputStream(fileOutputStream).use { objectOutputStream ->
                        objectOutputStream.writeObject(logList)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 开始上传
     */
    private fun startUpload() {
        if (uploadJob != null) return // 已经在上传，直接返回
        uploadJob = GlobalScope.launch {
            loadLogs()
            // 初始化HTTP客户端
            val client = HttpClientUtil()
            val apiClient = LiveApiClient()
            while (isActive) {
                // The snapshot is built under the lock so the network call below runs without
                // holding logList; entries added meanwhile wait for a later pass.
                val uploadData = mutableListOf<MutableMap<String,Any>>()
                synchronized(logList) {
                    if (logList.isNotEmpty()){
                        // Key "h" carries eventDateInterval, which later decides which entries are
                        // removed; toLong() needs userId and roomId to hold decimal integers, as
                        // the default roomId "0" does.
                        logList.forEach { data ->
                            val item = mutableMapOf<String, Any>(
                                "a" to data.optionType.code,
                                "b" to data.songType,
                                "c" to data.eventIn.code,
                                "d" to data.songTime,
                                "e" to data.singTime,
                                "f" to data.recordId,
                                "g" to data.songId,
                                "h" to data.eventDateInterval,
                                "i" to data.eventDateZone,
                                "j" to data.userId.toLong(),// 用户id
                                "k" to data.roomId.toLong(),// 房间id
                            )
                            uploadData.add(item)
                        }
                    }
                }
                if (uploadData.isNotEmpty()) {
                    try {
                        val secret = apiClient.getPaySecret()
                        // On this path, as on every failure path below, the entries stay queued
                        // and are sent again on a later pass.
                        if (secret.isEmpty()){
                            //中断发送，5分钟后执行
                            delay(1000L * 60 * 5)
                        } else {
                            val jsonString = GsonProvider.toJson(uploadData)
                            Logger.log("歌单使用LOG", "上报数据:$jsonString")
                            // 打包上报数据
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            // The packet layout is platform code, version name, secret, then the
                            // JSON, appended in that order; the whole buffer then goes through
                            // KCryptor.encrypt.
                            byteArrayOutputStream.write(ByteUtil.packBytes(DeviceInfo.getPlatformCode(),false))
                            byteArrayOutputStream.write(ByteUtil.packString(DeviceInfo.getVersionName(),4))
                            byteArrayOutputStream.write(ByteUtil.packString(secret,4))
                            byteArrayOutputStream.write(ByteUtil.packString(jsonString,4))
                            val sendData = KCryptor.encrypt(byteArrayOutputStream.toByteArray())
                            val response = client.sendPostForBytes(UrlConfig.getUrlForPath(ApiEndpoint.SONG_USERECORD_LOG), sendData)
                            if (response == null){
                                //中断发送，5分钟后执行
                                delay(1000L * 60 * 5)
                            } else {
                                // 解析响应中的json数据
                                val responseData = if (KCryptor.isEncrypted(response)) {
                                    KCryptor.decrypt(response)
                                }else{
                                    response
                                }
                                // The bytes are decoded with the platform default charset; text
                                // that is not a JSON object throws, and the catch below treats
                                // that as a non-network failure with a 2-minute wait.
                                val jsonObject = JSONObject(String(responseData))
                                Logger.log("歌单使用LOG", "上报结果:$jsonObject")
                                // Success needs key "o" to be present and JsonUtil.getInt to
                                // return 0 for it.
                                if (jsonObject.isNull("o") || JsonUtil.getInt(jsonObject,"o") != 0) {
                                    // 上传失败，每2分钟轮训
                                    delay(1000L * 60 * 2)
                                } else {
                                    // Removes every queued entry whose eventDateInterval equals a
                                    // sent "h" value. Example: sent values 1000 and 2000, queue
                                    // now 1000, 2000 and 3000 (added during the request), so only
                                    // 3000 remains. A newer entry with an identical millisecond
                                    // timestamp is removed too.
                                    synchronized(logList) {
                                        val iterator = logList.iterator()
                                        while (iterator.hasNext()) {
                                            val item = iterator.next()
                                            val found = uploadData.any {
                                                if (it["h"] is Long)
                                                    it["h"] == item.eventDateInterval
                                                else
                                                    false
                                            }
                                            if (found) {
                                                iterator.remove()
                                            }
                                        }
                                    }
                                    // Saves the shortened queue so the removed entries are not
                                    // sent again after a restart.
                                    saveLogs()
                                    // 上传成功
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // 发生异常，如果是网络异常就5分钟后重试，如果不是就2分钟后重试
                        if (e is NetworkException) {
                            delay(1000L * 60 * 5)
                        }
                        else{
                            delay(1000L * 60 * 2)
                        }
                    }
                }
                // One-second pause between passes; when the queue is empty, the loop only polls at
                // this rate.
                delay(1000)
            }
        }
    }

    /**
     * 完成当前项目并加入日志
     */
    fun finishCurrentItem() {
        // Does nothing when no event is in progress; eventIn is taken at finish time, not when the
        // item was created.
        currentItem?.let { item ->
            item.eventIn = currentEventIn
            addLog(item)
            currentItem = null
        }
    }

    /**
     * 上一个入口
     */
    private var previousEventIn:SongPage = SongPage.NONE
    /**
     * 当前入口
     */
    private var currentEventIn:SongPage = SongPage.NONE

    /**
     * 设置当前事件入口
     */
    fun setCurrentEventIn(eventIn:SongPage) {
        // Only a real change moves the old page into previousEventIn. Example: HOME then KROOM
        // gives previous HOME and current KROOM; setting KROOM again leaves both as they are.
        if (currentEventIn != eventIn){
            previousEventIn = currentEventIn
            currentEventIn = eventIn
        }
    }

    /**
     * 获取或创建当前项目
     */
    fun getOrCreateCurrentItem(): SongSingPlayLogItem {
        // Returns the same object until finishCurrentItem clears it, so one event can be filled
        // across several calls.
        if (currentItem == null) {
            currentItem = SongSingPlayLogItem()
        }
        return currentItem!!
    }

    /**
     * 日志队列
     */
    private val logList = ArrayList<SongSingPlayLogItem>()

    /**
     * 获取上一个事件入口
     */
    fun getCurrentEventIn(): SongPage {
        // Returns previousEventIn, the page that was current before the last change, not
        // currentEventIn.
        return previousEventIn
    }
}
