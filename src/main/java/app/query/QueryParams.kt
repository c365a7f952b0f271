package app.query

/**
 * A parameter set that is both a string-keyed map and a request body through toBytes.
 */
interface QueryParams : RequestParams, Map<String, Any> {
    fun setParam(name: String, value: Any)

    /** Sets the parameter [name], as setParam does. */
    fun add(name: String, value: Any) = setParam(name, value)
}
