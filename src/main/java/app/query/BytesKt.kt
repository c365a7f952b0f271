/*
 * Exposes ByteArrayBody outside the module as RequestParams for ready-made bytes.
 */
package app.query

fun asRequestParams(bytes: ByteArray): RequestParams = ByteArrayBody(bytes)
