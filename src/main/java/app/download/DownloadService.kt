/*
 * Fetches a URL and returns its response without reading the body. OkHttpDownloadService builds a
 * GET with the given headers, waits for the call through the await extension on the IO dispatcher,
 * and wraps OkHttp's response in a retrofit2 Response. Callers can then check isSuccessful and
 * code on that one type. The body is left open for the caller to read.
 */
package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.ResponseBody
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Fetches the body of a URL as a stream. */
interface DownloadService {
    suspend fun fetch(url: String, headers: Map<String, String>): retrofit2.Response<ResponseBody>
}

/** [DownloadService] over an OkHttp client: a GET with the given headers, body left unread. */
class OkHttpDownloadService(private val client: OkHttpClient) : DownloadService {

    override suspend fun fetch(url: String, headers: Map<String, String>): retrofit2.Response<ResponseBody> {
        // header replaces any earlier value of the same name, so each map entry sets exactly one
        // value.
        val builder = Request.Builder().url(url).get()
        headers.forEach { (name, value) -> builder.header(name, value) }
        val call = client.newCall(builder.build())
        val response = withContext(Dispatchers.IO) { call.await() }
        // A missing body becomes an empty one, so both branches carry a non-null body.
        val body = response.body ?: ByteArray(0).toResponseBody(null)
        // Non-2xx statuses go through Response.error, so isSuccessful stays false and the body
        // becomes the error body.
        return if (response.isSuccessful) {
            retrofit2.Response.success(body, response)
        } else {
            retrofit2.Response.error(body, response)
        }
    }

    /**
     * Bridges OkHttp's callback to the coroutine: cancelling the coroutine cancels the call, and a
     * network failure resumes it with the IOException.
     */
    private suspend fun Call.await(): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) = cont.resume(response)
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        })
    }
}
