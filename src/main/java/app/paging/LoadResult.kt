package app.paging

/**
 * What one load of a paged source gave.
 */
sealed class LoadResult {
    /** One page of items and the key of the next page, null after the last page. */
    class Page(val data: List<Any>, val nextKey: Any?) : LoadResult()
}
