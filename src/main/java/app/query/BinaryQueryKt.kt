/*
 * Builds a binary QueryLegacy by applying block to a fresh BinaryQueryBuilder.
 */
package app.query

inline fun query(block: QueryLegacy.() -> Unit): QueryLegacy =
    BinaryQueryBuilder().apply(block)
