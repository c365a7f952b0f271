/*
 * Builds one OkHttp client on first use, with 30-second connect and read timeouts, whose
 * interceptor passes each request's URL through ServerHost.apply and sends the request under the
 * rewritten address when it differs.
 */
package network

import app.network.ServerHost
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The OkHttp client image loading shares; requests to the backend follow the server setting.
 */
object HttpClientProvider {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url.toString()
                val rewritten = ServerHost.apply(url)
                // An unchanged URL keeps the original request object rather than rebuilding it.
                chain.proceed(if (rewritten == url) request else request.newBuilder().url(rewritten).build())
            }
            .build()
    }

    fun client(): OkHttpClient = client
}
