/*
 * Holds named parameters in insertion order and serialises them as UTF-8 name=value pairs joined
 * by "&", so a=1 and b=x give "a=1&b=x". Values are not URL-encoded.
 */
package app.query

class LinkedQueryMap : LinkedHashMap<String, Any>(), QueryParams {

    override fun setParam(name: String, value: Any) {
        put(name, value)
    }

    override fun toBytes(): ByteArray =
        toQueryString().toByteArray(Charsets.UTF_8)

    private fun toQueryString(): String {
        val result = entries.joinToString("&") { "${it.key}=${it.value}" }
        Log2.d("asQueryString: $result")
        return result
    }

    // 按对象身份比较，而不是按内容比较
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = System.identityHashCode(this)
}
