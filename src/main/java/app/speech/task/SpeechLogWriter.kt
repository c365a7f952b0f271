/*
 * Writes a per-session text log. The constructor opens a hidden file named by the MD5 of
 * roomId_iid inside an MD5-named cache folder, then writes a header of session and device fields.
 * Later calls append lines, and close hands the file path to a callback. I/O errors are only
 * printed, never thrown.
 */
package app.speech.task

import app.util.DataCache
import app.util.DeviceInfo
import app.util.Md5Util
import java.io.File
import java.io.FileWriter
import java.io.IOException

class SpeechLogWriter(roomId: Int, iid: Long, songName: String?, singer: String?, metricValue: Double) {
    private val filePath: String
    private var writer: FileWriter? = null

    init {
        val baseDir = "/" + Md5Util.stringMd5("SpeechLogRecord")
        val tmpKLiveDir = DataCache.getCacheFilePath(baseDir)
        DataCache.createDir(tmpKLiveDir)
        filePath = tmpKLiveDir + "/." + Md5Util.stringMd5("${roomId}_${iid}")
        // If the file cannot be created or opened, writer stays null and later writes do nothing.
        try {
            val file = File(filePath)
            if (!file.exists()) {
                file.createNewFile()
            }
            // Append mode means a second writer for the same roomId and iid adds to the existing
            // file instead of truncating it.
            writer = FileWriter(file, true)
            val headerInfo =
                ("roomId:${roomId} iid:${iid} songName:${songName ?: ""} singer:${singer ?: ""} metricValue:$metricValue " +
                        "version:Android(${DeviceInfo.getVersionName()}) " +
                        "deviceType:${DeviceInfo.getHandsetType()} " +
                        "deviceUI:${DeviceInfo.getSystemDisplay()} " +
                        "deviceVerion:${DeviceInfo.getOsVersion()} " +
                        "channel:${DeviceInfo.getChannelId()} " +
                        "ip:${DeviceInfo.getExtraInfo()}")
            writer?.write(headerInfo + "\n")
        } catch (e: IOException) {
            println("Error opening file: $e")
        }
    }

    fun writeLine(log: String) {
        try {
            writer?.write("$log\n")
        } catch (e: IOException) {
            println("Error writing to file: $e")
        }
    }

    fun writeLyricLine(lrc: String, startTime: Int, endTime: Int, speechTxt: String, metric: Double, language: String, partial : Int = 0) {
        // Produces one comma-separated record; for example, metric 0.12345 is written as 0.123,
        // and partial follows after a space as partial=0 by default.
        val oneLineKey = "lrc:" +
                lrc +
                ",startTime:" +
                startTime +
                ",endTime:" +
                endTime +
                ",speechTxt:" +
                speechTxt +
                ",metric:" +
                "%.3f".format(metric) +
                ",language:" +
                language +" partial="+partial+
                "\n"
        try {
            writer?.write(oneLineKey)
        } catch (e: IOException) {
            // 发生异常时，在这里记录一下
            println("Error writing to file: $e")
        }
    }

    fun close(block: (filePath: String) -> Unit) {
        try {
            writer?.close()
        } catch (e: IOException) {
            println("Error closing file: $e")
        }
        // The callback runs even when close failed.
        block(filePath)
    }
}
