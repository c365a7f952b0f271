/*
 * Wraps OkHttp's Request.Builder. Each method forwards one call and returns the builder for
 * chaining.
 */
package response

import app.network.ServerHost
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Builds an OkHttp request; requests to the backend follow the server setting.
 */
class HttpRequest private constructor() {

    class HttpRequestBuilder {
        private val builder = Request.Builder()

        /**
         * Every url passes through ServerHost.apply first. OkHttp's build fails if no url was set.
         */
        fun url(url: String): HttpRequestBuilder = apply { builder.url(ServerHost.apply(url)) }

        fun headers(headers: okhttp3.Headers): HttpRequestBuilder = apply { builder.headers(headers) }

        fun header(name: String, value: String): HttpRequestBuilder = apply { builder.header(name, value) }

        fun method(method: String, body: RequestBody?): HttpRequestBuilder = apply { builder.method(method, body) }

        fun build(): Request = builder.build()
    }
}
