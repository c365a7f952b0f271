/*
 * Immutable value of a host with an optional resolved IP, latency and error message, plus a
 * required status code.
 */
package app.util

data class PingResult(
    val host: String,
    val resolvedIP: String?,
    val latency: Double?,
    val statusCode: Int,
    val errorMessage: String?
)
