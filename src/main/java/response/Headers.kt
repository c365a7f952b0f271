package response

import okhttp3.Headers.Companion.toHeaders

/**
 * OkHttp headers from a name-to-value map.
 */
object Headers {
    fun fromMap(map: Map<String, String>): okhttp3.Headers = map.toHeaders()
}
