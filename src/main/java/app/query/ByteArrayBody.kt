/*
 * Wraps prepared bytes as RequestParams and returns the same array unchanged.
 */
package app.query

internal class ByteArrayBody(private val bytes: ByteArray) : RequestParams {
    override fun toBytes(): ByteArray = bytes
}
