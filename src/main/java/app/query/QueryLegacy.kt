package app.query

/**
 * A request body of raw values written one after another (see BinaryQueryBuilder).
 */
interface QueryLegacy : RequestParams {
    fun addBytes(data: ByteArray)
    fun addInt(i: Int)
    fun addByte(b: Byte)
    fun addString(data: String)

    fun params(params: String) = addString(params)
    fun body(data: ByteArray) = addBytes(data)
    fun bodyType(type: Int) = addInt(type)
}

/**
 * Runs block on a new BinaryQueryBuilder.
 */
inline fun QueryLegacy(block: QueryLegacy.() -> Unit): QueryLegacy =
    BinaryQueryBuilder().apply(block)
