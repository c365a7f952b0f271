/*
 * Records slow HTTP responses and uploads them in batches. logDuration() stores a response in
 * HttpResponseDatabase when its duration reaches the threshold kept in preferences. A background
 * thread, started with the singleton, reads all stored rows every five minutes, packs them into
 * one length-prefixed binary buffer, gzips it and posts it. It deletes the rows only when the
 * server answers '0'.
 */
package app.network

import app.chorus.download.UserSession
import app.util.AppUtils
import app.util.ByteUtil
import util.Logger
import app.util.Md5Util
import app.util.Prefs
import java.nio.ByteBuffer
import java.util.Hashtable

class HttpLowIntervalMonitor {

    private val durationLogs = Hashtable<String, ResponseLogEntry>()
    val database: HttpResponseDatabase

    init {
        database = HttpResponseDatabase()

        setLowIntervalTime(Prefs.getFloat("http_response_low_interval", 0.0f).toDouble())
        startUploadThread()
    }

    /**
     * Any exception leaves the loop, ending uploads for the life of the process.
     */
    private fun startUploadThread() {
        object : Thread() {
            override fun run() {
                try {
                    while (true) {
                        val entries = database.queryEntries()
                        if (entries.size > 0) {
                            val parts = ArrayList<ByteArray>()

                            // The batch starts with a 4-byte length and the bytes of an MD5 string
                            // built from the user ID, '+', and the current time in milliseconds.
                            val ss1 = Md5Util.stringMd5(UserSession.getInstance().getUserId() + "+" + System.currentTimeMillis())
                            var len = 0
                            run {
                                val ta = ss1.toByteArray()
                                val len1 = ta.size
                                val temp = ByteUtil.intToBytes(len1, false, 4)
                                parts.add(temp)
                                parts.add(ta)
                                len += 4 + len1
                            }

                            // Each entry adds 4 bytes of duration, a 4-byte URL length, the URL
                            // bytes and 2 bytes of status code, so a 20-byte URL costs 30 bytes;
                            // len tracks the sum so the ByteBuffer is allocated exactly.
                            for (entry in entries) {
                                val d = entry.duration
                                // The fraction is dropped: a duration of 2.7 is sent as 2.
                                val intVal = d.toInt()
                                val bytes = ByteUtil.intToBytes(intVal, false, 4)
                                parts.add(bytes)
                                len += 4

                                val url = entry.url
                                val ta = url.toByteArray()
                                val len1 = ta.size

                                val temp = ByteUtil.intToBytes(len1, false, 4)
                                parts.add(temp)
                                parts.add(ta)
                                len += 4 + len1

                                val code = entry.code
                                val codeBytes = ByteUtil.intToBytes(code, false, 2)
                                parts.add(codeBytes)
                                len += 2
                            }

                            val bb = ByteBuffer.allocate(len)
                            for (bb2 in parts) {
                                bb.put(bb2)
                            }

                            val bs = bb.array()

                            val gzip = AppUtils.gzipCompress(bs)
                            bb.flip()

                            val response = HttpClientUtil().sendPostForString(
                                UrlConfig.getUrlForPath(ApiEndpoint.Upload_Access_LogURL),
                                gzip
                            )

                            // Rows inserted during the upload are not in entries and survive the
                            // delete.
                            if (response == "0") {
                                database.deleteEntries(entries)
                                database.resetTableIfEmpty()
                            }
                        }

                        // Five minutes between passes, including after a non-'0' answer.
                        Thread.sleep(1000 * 60 * 5.toLong())
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }.start()
    }

    fun logDuration(url: String, duration: Double, code: Int) {
        Logger.kLog("HttpConnectLowMtj checkUrlDuration $lowIntervalTime $code $duration $url")
        // A threshold of zero or less disables logging; with threshold 3.0, a duration of 2.5 is
        // dropped and 3.0 is stored.
        if (lowIntervalTime <= 0 || duration < lowIntervalTime) {
            return
        }
        Logger.kLog("HttpConnectLowMtj addLog $lowIntervalTime $code $duration $url")
        database.insertEntry(url, duration, code)
    }

    companion object {
        private var lowIntervalTime = 0.0
        private var instance: HttpLowIntervalMonitor? = null
        @Synchronized
        fun getInstance(): HttpLowIntervalMonitor {
            if (instance == null) {
                instance = HttpLowIntervalMonitor()
            }
            return instance!!
        }

        fun setLowIntervalTime(value: Double) {
            // Skipping an unchanged value avoids a preference write, so the init call made with a
            // stored 0 writes nothing.
            if (lowIntervalTime == value) {
                return
            }
            lowIntervalTime = value
            Prefs.putFloat("http_response_low_interval", value.toFloat())
        }
    }
}
