package response

/**
 * A response body as OkHttp delivers it.
 */
typealias ApiResponse = okhttp3.ResponseBody
