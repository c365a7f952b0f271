/*
 * Streams audio to a WebSocket speech recognizer and passes parsed results to a listener. Callers
 * push bytes through sendAudio into a bounded channel. Once the socket opens, a coroutine sends
 * the start message, drains the channel and forwards the bytes as 5 KiB frames. Incoming text goes
 * through the subclass's parseResult. On failure the sender is cancelled, the socket is dropped
 * and a reconnect is scheduled with exponential backoff. release detaches the listener and stops
 * everything.
 */
package speech

import app.coroutine.debug
import app.coroutine.verbose
import okio.Buffer
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kotlinx.coroutines.channels.Channel
import timber.log.Timber

sealed class SpeechSocket(
    context: CoroutineContext,
    val config: SocketConfig,
    private var listener: Listener?
) : CoroutineScope {

    interface Listener {
        fun onResult(result: RecognitionResult)
        fun onError(e: Exception)
    }

    /**
     * This job is a child of the caller's job, so cancelling the parent stops this socket too. As
     * a supervisor, one failing coroutine does not cancel its siblings.
     */
    private val job = SupervisorJob(context[Job])
    override val coroutineContext: CoroutineContext =
        context + job
    private val audioChannel = Channel<ByteArray>(50)
    /**
     * Must be initialized before the next line, because createWebSocket passes this listener to
     * OkHttp.
     */
    private val webSocketListener = createListener()
    private var webSocket: WebSocket? = createWebSocket()

    private var retryCount = 0
    private val maxRetries = 5
    private val retryDelayMillis = 1000L


    private fun createWebSocket(): WebSocket {
        // CloudRecognizer instances add an Authorization bearer header, while other subclasses
        // connect without one.
        val request = app.network.ServerHost.apply(config.getUrl()).let { url ->
            if (this is CloudRecognizer) {
                Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "bearer ${config.getToken()}")
                    .build()
            } else {
                Request.Builder().url(url).build()
            }
        }
        return OkHttpClient.Builder()
            .connectTimeout(2000, TimeUnit.MILLISECONDS)
            .build()
            .newWebSocket(request, webSocketListener)
    }

    /**
     * Does not suspend, so it can be called from a plain audio thread.
     */
    open fun sendAudio(data: ByteArray) {
        val r = audioChannel.trySend(data)
        if (!r.isSuccess) {
            // Channel full: drop the oldest chunk and retry once
            audioChannel.tryReceive().getOrNull()
            audioChannel.trySend(data)
            Timber.w("overflow")
        }
    }

    /**
     * The listener is cleared first so no callback fires after release. Cancelling the job stops
     * the sender and any pending reconnect.
     */
    fun release() {
        listener = null
        job.cancel("release")
        webSocket?.close(1000, "release")
    }


    private fun createListener() = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            Timber.i("onOpen")
            // Resetting here means only consecutive failures count toward the retry limit.
            retryCount = 0
            // A null start message sends an empty text frame.
            webSocket.send(config.start?.toString().orEmpty())
            launch(Dispatchers.IO) {
                val buffer = Buffer()
                val chunkSize = 5 * 1024L

                try {
                    while (isActive) {
                        // Ends the loop if the channel is closed.
                        val bytes = audioChannel.receiveCatching().getOrNull() ?: break
                        buffer.write(bytes)
                        // Forward buffered audio in fixed-size chunks
                        while (buffer.size >= chunkSize) {
                            // For example, 12000 buffered bytes yield two 5120-byte frames,
                            // leaving 1760 for the next pass.
                            val chunk = buffer.readByteString(chunkSize)
                            // Uses the current socket field, which is null after a failure. A null
                            // field or a refused send drops the buffered audio and ends this
                            // sender.
                            if (this@SpeechSocket.webSocket?.send(chunk) != true) {
                                buffer.clear()
                                return@launch
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    buffer.clear()
                    // Rethrown so coroutine cancellation still propagates.
                    throw e
                } catch (e: Exception) {
                    listener?.onError(e)
                }
                buffer.clear()

            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            app.log.Timber.verbose { "onMessage $text" }
            // Messages that parse to null are ignored.
            val result = parseResult(text) ?: return
            listener?.onResult(result)
        }



        override fun onFailure(
            webSocket: WebSocket,
            t: Throwable,
            response: Response?
        ) {
            super.onFailure(webSocket, t, response)
            Timber.e(t, "onFailure")
            // Stops the sender bound to the dead socket. The next onOpen starts a fresh one.
            job.cancelChildren()
            this@SpeechSocket.webSocket = null
            launchReconnect()
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            app.log.Timber.debug { "onClosing $code $reason" }
            // Answers the server's close with a normal code. Closing does not trigger a reconnect.
            webSocket.close(1000, reason)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            app.log.Timber.debug { "onClosed ${code} ${reason}" }
        }
    }

    private fun launchReconnect() {
        launch(Dispatchers.Default) {
            if (retryCount >= maxRetries) {
                Timber.e("已达到最大重连次数 $maxRetries，停止重连")
                listener?.onError(Exception("已达到最大重连次数"))
                return@launch
            }
            // Computed before the increment, so the waits are 1, 2, 4, 8 and 16 seconds. A sixth
            // consecutive failure reports an error instead.
            val delay = retryDelayMillis * (1 shl retryCount) // 指数退避
            delay(delay)
            retryCount++
            Timber.d("尝试重连第 $retryCount 次")
            // Reuses the same listener object, so a successful open restarts streaming from the
            // channel.
            webSocket = createWebSocket()
        }
    }

    /**
     * Subclasses return null for messages that carry no result.
     */
    protected abstract fun parseResult(text: String): RecognitionResult?

}
