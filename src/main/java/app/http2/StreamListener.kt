/*
 * Callback contract for per-stream events keyed by streamId. It covers incoming request headers,
 * response headers, body data read from a shared BufferedSource, and resets carrying an ErrorCode.
 * The last flag marks the final headers or data of a stream.
 */
package app.http2

import okio.BufferedSource
import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header

interface StreamListener {
    fun onRequest(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        /**
         * Returns true for every callback and discards any incoming data.
         */
        @JvmField
        val REFUSE_INCOMING_STREAMS: StreamListener =
                object : StreamListener {
                    override fun onRequest(
                            streamId: Int,
                            requestHeaders: List<Header>,
                    ) = true

                    override fun onHeaders(
                            streamId: Int,
                            responseHeaders: List<Header>,
                            last: Boolean,
                    ): Boolean {
                        return true
                    }

                    @Throws(IOException::class)
                    override fun onData(
                            streamId: Int,
                            source: BufferedSource,
                            byteCount: Int,
                            last: Boolean,
                    ): Boolean {
                        // Skipping exactly byteCount bytes moves the shared source past this
                        // payload even though the data is dropped.
                        source.skip(byteCount.toLong()) // Ignore data.
                        return true
                    }

                    // No per-stream state is kept here, so a reset needs no cleanup.
                    override fun onReset(streamId: Int, errorCode: ErrorCode) = Unit
                }
    }
}
