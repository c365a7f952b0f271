/*
 * Serves cached bytes as an OkHttp body. Its length is the array size, and each source() call
 * builds a fresh Buffer from the bytes, so the body can be read again.
 */
package http

import app.query.Cacheable
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource

/**
 * A response body read from the local cache.
 */
class CachedBody(
    private val bytes: ByteArray,
    private val mediaType: MediaType? = null,
) : ResponseBody(), Cacheable {

    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = bytes.size.toLong()

    override fun source(): BufferedSource = Buffer().write(bytes)
}
