/*
 * Fetches http and https resources for the WebView through a lazily built OkHttp client, which has
 * a cache and a CacheControl network interceptor. Successful bodies are passed through
 * `decryptBytes` and returned with a MIME type taken from the URL's extension and open CORS
 * headers. Non-http URLs, failures and unsuccessful responses fall back to the default loading.
 * When the renderer is lost, the client logs it, hands the view to the owner's callback and
 * reports the loss as handled.
 */
package com.app.hero.ui.page.live.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import app.query.CacheControl
import app.query.CacheProvider
import app.query.ConfigUtils
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import response.HttpRequest
import util.decryptBytes
import util.warn
import timber.log.Timber

internal class AiqaWebViewClient(
    context: Context,
    private val onRenderProcessGone: (WebView, Boolean) -> Unit,
) : WebViewClient() {
    /**
     * The client is built on the first intercepted request. That request arrives on a WebView
     * background thread, so the blocking `execute` below does not run on the main thread.
     */
    private val client by lazy {
        OkHttpClient.Builder().cache(CacheProvider.create(context)).addNetworkInterceptor(CacheControl())
            .build()
    }

    /**
     * Matching is case-sensitive on the suffix: "a.PNG" gives application/octet-stream. The caller
     * strips the query and fragment first, so "x/app.js?v=3" becomes "x/app.js" and gets
     * application/javascript.
     */
    private fun mimeTypeOf(url: String): String {
        return when {
            url.endsWith(".css") -> "text/css"
            url.endsWith(".js") -> "application/javascript"
            url.endsWith(".jpg") || url.endsWith(".jpeg") -> "image/jpeg"
            url.endsWith(".png") -> "image/png"
            url.endsWith(".gif") -> "image/gif"
            url.endsWith(".html") || url.endsWith(".htm") -> "text/html"
            url.endsWith(".json") -> "application/json"
            url.endsWith(".xml") -> "application/xml"
            else -> "application/octet-stream"
        }
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // Both detail fields exist only from API 26. Below that, `didCrash` is false and the
        // priority is logged as "unknown".
        val didCrash = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail?.didCrash() == true
        val rendererPriorityAtExit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            detail?.rendererPriorityAtExit()?.toString().orEmpty()
        } else {
            "unknown"
        }
        Timber.warn {
            "onRenderProcessGone didCrash=$didCrash rendererPriorityAtExit=$rendererPriorityAtExit"
        }
        if (view != null) {
            onRenderProcessGone.invoke(view, didCrash)
        }
        // Returning true marks the renderer loss as handled, so the app process is not killed.
        // This holds even when `view` is null and no callback runs.
        return true
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return super.shouldInterceptRequest(view, request)
        }
        val url = request?.url
            ?.toString() ?: return super.shouldInterceptRequest(view, request)
        // Schemes such as file:, data: or about: are left to the WebView's own loading.
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            return super.shouldInterceptRequest(view, request)
        }
        // `runCatching` covers network and decryption errors. An exception, a missing body or a
        // non-2xx status all give null, and the WebView then fetches the URL itself.
        val body = runCatching {
            val resp = client.newCall(
                HttpRequest.HttpRequestBuilder().url(url)
                    .headers(request.requestHeaders.toHeaders())
                    .header("m-max-age", ConfigUtils.maxAge().toString())
                    .method(request.method, null).build()
            ).execute()
            // `use` closes the body whether or not the response succeeded.
            resp.body?.use { b -> if (resp.isSuccessful) b.byteStream().decryptBytes() else null }
                ?.let { ByteArrayInputStream(it) }
        }.getOrNull() ?: return super.shouldInterceptRequest(view, request)
        // Only successful responses reach this point, so the status is fixed at 200 "OK". The
        // encoding is left null, and the headers allow any origin.
        return WebResourceResponse(
            mimeTypeOf(url.substringBefore('?').substringBefore('#')),
            null, 200, "OK",
            mapOf(
                "Access-Control-Allow-Origin" to "*",
                "Access-Control-Allow-Methods" to "GET,POST",
                "Access-Control-Allow-Headers" to "*"
            ),
            body
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val override = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            request?.url?.toString()
        } else null
        return super.shouldOverrideUrlLoading(view, request)
    }
}
