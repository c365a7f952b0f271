package app.query

/**
 * Anything that can be sent as a request body.
 */
interface RequestParams {
    fun toBytes(): ByteArray
}
