package app.http2

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * It is an IOException, so stream I/O callers catch it with their other I/O failures. The message
 * includes errorCode.
 */
class StreamResetException(
        /** The reason why the stream was abnormally closed. */
        @JvmField val errorCode: ErrorCode,
) : IOException("stream was reset: $errorCode")
