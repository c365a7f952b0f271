/*
 * Builds QueryParams by applying block to a new, empty LinkedQueryMap.
 */
package app.query

inline fun params(block: QueryParams.() -> Unit): QueryParams =
    LinkedQueryMap().apply(block)
