package app.query

/**
 * Parameters set by name in order; same as [params].
 */
inline fun build(block: QueryParams.() -> Unit): QueryParams = params(block)

/**
 * Parameters put in order into a LinkedQueryMap.
 */
inline fun buildQuery(block: LinkedQueryMap.() -> Unit): QueryParams = LinkedQueryMap().apply(block)

/**
 * Parameters written as `"name" set value` or `put(name, value)`; null values are left out.
 */
inline fun QueryMap(block: QueryMapScope.() -> Unit): QueryParams = QueryMapScope().apply(block).map

class QueryMapScope {
    val map = LinkedQueryMap()

    fun put(name: String, value: Any?) {
        if (value != null) {
            map.setParam(name, value)
        }
    }

    infix fun String.set(value: Any?) = put(this, value)

    fun setParam(name: String, value: Any?) = put(name, value)
}

/**
 * Raw bytes as a request body.
 */
fun wrapBytes(bytes: ByteArray): RequestParams = asRequestParams(bytes)
