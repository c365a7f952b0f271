/*
 * Collects session timing records and uploads them as a gzip binary POST from a background thread
 * every five minutes. enqueue adds records to a list under a lock and restarts the worker if it
 * has stopped. upload sends a snapshot of the list and removes exactly those records only when the
 * server answers "0", so records added during an upload, or from a failed one, stay for the next
 * round.
 */
package app.chorus.download

import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.ByteUtil
import app.util.Logger
import app.util.Md5Util
import app.util.ResourceTextHelper
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock

class LogUploader {
    private val lock = ReentrantLock()
    private var worker: Thread? = null
    private var dirty = false
    /**
     * Guarded by lock; the worker reads it and any caller can add to it.
     */
    private val pending = ArrayList<TrackRecord>()

    init {
        prepare()
        startWorker()
    }

    /**
     * Payload layout: a 4-byte length and the salted hash text, then for each record a 4-byte
     * title length and the title, 8-byte position, 8-byte size, and a 4-byte path length and the
     * path. For a hash of h bytes and one record with a 3-byte title and a 5-byte path,
     * totalLength is h+4 + 4+3 + 8+8 + 4+5 = h+36.
     */
    private fun upload() {
        lock.lock()
        val list = ArrayList<TrackRecord>().apply {
            addAll(pending)
        }
        lock.unlock()
        if (list.isNotEmpty()) {
            // Stays "-100" when building or posting throws, so nothing is removed.
            var result = "-100"
            try {
                val userIdHash = Md5Util.saltedMd5("${UserSession.instance.userId}+${System.currentTimeMillis()}")
                val hashBytes = userIdHash.toByteArray(Charsets.UTF_8)
                val segments = mutableListOf(
                    ByteUtil.intToBytes(hashBytes.size, false, 4),
                    hashBytes
                )
                var totalLength = hashBytes.size + 4
                for (record in list) {
                    val titleBytes = record.title.toByteArray(Charsets.UTF_8)
                    segments.add(ByteUtil.intToBytes(titleBytes.size, false, 4))
                    totalLength += 4
                    segments.add(titleBytes)
                    totalLength += titleBytes.size
                    segments.add(ByteUtil.longToBytes(record.position, false, 8))
                    segments.add(ByteUtil.longToBytes(record.size, false, 8))
                    val pathBytes = record.path.toByteArray(Charsets.UTF_8)
                    segments.add(ByteUtil.intToBytes(pathBytes.size, false, 4))
                    segments.add(pathBytes)
                    totalLength += 8 + 8 + 4 + pathBytes.size
                }
                val buffer = ByteBuffer.allocate(totalLength)
                for (segment in segments) {
                    buffer.put(segment)
                }
                val compressed = ResourceTextHelper.gzipCompress(buffer.array())
                buffer.flip()
                result = HttpClientUtil().sendPostForString(UrlConfig.getUrlForPath(ApiEndpoint.App_ExtMsg_LogURL), compressed)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                Logger.log("LiveMsg", "上报log结果 $result")
            }
            if (result == "0") {
                lock.lock()
                try {
                    while (list.isNotEmpty()) {
                        val record = list.first()
                        pending.remove(record)
                        list.remove(record)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    lock.unlock()
                }
                scheduleFlush()
            }
        }
    }

    private fun startWorker() {
        if (worker == null) {
            val thread = object : Thread() {
                override fun run() {
                    // The loop keeps running only while worker points at this thread, and an
                    // interrupt ends it by clearing the field.
                    while (worker == currentThread()) {
                        try {
                            upload()
                            sleep(5 * 60 * 1_000L)
                        } catch (e: InterruptedException) {
                            worker = null
                        }
                    }
                }
            }
            worker = thread
            thread.start()
        }
    }

    fun flush() {
        if (dirty) {
            dirty = false
            scheduleFlush()
        }
    }

    private fun scheduleFlush() {
    }

    private fun prepare() {
    }

    /**
     * Marks the list dirty so the next flush acts, and starts the worker again if it has stopped.
     */
    fun enqueue(record: TrackRecord) {
        lock.lock()
        pending.add(record)
        lock.unlock()
        dirty = true
        startWorker()
    }
}
