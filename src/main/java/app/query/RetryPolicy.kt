package app.query

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Sends a request again after an I/O failure, up to [maxRetries] times, while [isNetworkAvailable]
 * says there is a network; without one the failure is passed on at once.
 */
class RetryPolicy(
    private val maxRetries: Int = 2,
    private val isNetworkAvailable: () -> Boolean,
) : Interceptor {

    constructor(isNetworkAvailable: () -> Boolean) : this(2, isNetworkAvailable)

    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (attempt >= maxRetries || !isNetworkAvailable() || chain.call().isCanceled()) {
                    throw e
                }
                attempt++
            }
        }
    }
}
