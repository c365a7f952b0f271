package response

/**
 * A response body as OkHttp delivers it.
 */
typealias ApiResponse = okhttp3.ResponseBody

/** The whole body as bytes. */
fun ApiResponse.content(): ByteArray = bytes()
