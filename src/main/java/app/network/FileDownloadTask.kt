/*
 * Downloads one URL to a local file in the background with OkHttp and reports progress through a
 * callback taking a percentage and an optional error message. start() cancels any earlier call and
 * enqueues a new request. The body is streamed into a sibling file with a _temp suffix, which is
 * renamed onto the target only if the stream ends while the task is still running. stop() clears
 * the running flag and cancels the call, so the copy loop or the failure handler reports -1
 * without a message. Terminal reports clear the callback, so nothing follows them.
 */
package app.network

import util.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * contentSize is the expected byte count used for percentages; a value of zero or less is replaced
 * by the response's declared length.
 */
class FileDownloadTask constructor(
    private val taskUrl: String,
    private val filePath: String,
    private var contentSize: Long,
    private var callback: ((Float, String?) -> Unit)?  // 回调进度0-100
) {

    private var call: Call? = null
    /**
     * Set by start() and cleared by stop(); read on the OkHttp callback thread to tell a user stop
     * from a real failure.
     */
    private var running = false

    /**
     * Applied only as the read timeout, so a body read with no data for 300 seconds fails.
     */
    private val timeoutSeconds = 300L

    private fun startDownloadRequest() {
        val req = Request.Builder()
            .url(ServerHost.apply(taskUrl))
            .build()

        val httpClient = buildClient()

        val responseCallback = object : Callback {
            // A failed request is logged and reported as -1; a stop reports no message.
            override fun onFailure(call: Call, e: IOException) {
                Logger.kLog("task download onFailure:" + (e.message ?: "unKnow error"))
                // The message is passed only while running, so a failure caused by stop()
                // cancelling the call reports -1 with null.
                callback?.invoke(-1F, if (running) (e.message ?: "unKnow error") else null)
                callback = null
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 is accepted; another 2xx such as 206 goes to the error branch.
                if (response.isSuccessful && response.code == 200) {
                    val body = response.body
                    if (body == null) {
                        Logger.kLog("task download onResponse:" + response.message)
                        return
                    }

                    var count: Int
                    val data = ByteArray(8192)
                    var total: Long = 0
                    var fOutStream: FileOutputStream? = null
                    var inputStream: InputStream? = null

                    // If no size was given and the server sends no length, contentLength() is -1
                    // and no intermediate progress is reported.
                    if (contentSize <= 0) {
                        contentSize = body.contentLength()
                    }

                    inputStream = body.byteStream()

                    try {
                        val tempFilePath = "${filePath}_temp"
                        val tempFile = File(tempFilePath)
                        // Scheduling deletion at VM exit covers a temp file left behind; after a
                        // successful rename nothing remains at that path.
                        tempFile.deleteOnExit()
                        tempFile.createNewFile()

                        fOutStream = FileOutputStream(tempFile)
                        // The loop checks running after each 8192-byte chunk, so stop() ends it
                        // after the chunk in hand. Example: with contentSize 1000, after 400 bytes
                        // the callback gets 40.0; the chunk that reaches 1000 sends nothing here,
                        // leaving 100 to the rename step.
                        do {
                            count = inputStream.read(data, 0, 8192)
                            if (count == -1) {
                                break
                            }
                            fOutStream.write(data, 0, count)
                            total += count
                            if (total < contentSize) {
                                callback?.invoke((total * 100F / contentSize), null)
                            }
                        } while (running)
                        if (running) {
                            val f = File(filePath)
                            if (tempFile.renameTo(f)) {
                                callback?.invoke(100F, null)
                            } else {
                                callback?.invoke(-1F, "rename failed:$filePath")
                            }
                        } else {
                            callback?.invoke(-1F, null)
                        }

                    } catch (ex: Exception) {
                        // A read broken by stop() cancelling the call ends up here with running
                        // false and reports -1 without a message.
                        Logger.kLog("task calculate err:${ex.localizedMessage}, running:${running}")
                        if (running) {
                            callback?.invoke(-1F, ex.localizedMessage)
                        } else {
                            callback?.invoke(-1F, null)
                        }
                    } finally {
                        try {
                            inputStream?.close()
                            fOutStream?.close()
                        } catch (ex: Exception) {
                            Logger.kLog("task calculate finally err:${ex.localizedMessage}")
                        }
                        // Cleared after every outcome of the stream copy, so no second report can
                        // follow.
                        callback = null
                    }

                } else {
                    callback?.invoke(-1F, "Response error:" + response.message + " code:" + response.code)
                    Logger.kLog("task download onResponse error:" + response.message + " code:" + response.code)
                    callback = null
                    response.close()
                }
            }
        }

        call = httpClient.newCall(req)
        call!!.enqueue(responseCallback)

    }

    private fun buildClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build()
    }

    private fun cancelAndClean() {
        call?.cancel()
        call = null
        try {
            // The target, written only by a finished download, is kept; the temp file is only
            // scheduled for removal at VM exit.
            File("${filePath}_temp").deleteOnExit()
        } catch (ex: Exception) {

        }
    }

    fun getFilePath(): String = filePath

    fun stop() {
        running = false
        cancelAndClean()
    }

    fun start() {
        cancelAndClean()
        running = true
        startDownloadRequest()
    }
}
