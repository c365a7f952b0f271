package pagination

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.app.hero.model.PagedList
import kotlinx.coroutines.flow.Flow
import pager.pagingFlow

/** Pages of the sources that [factory] creates, loaded by [config]. */
fun <Key : Any, Value : Any> pager(
    config: PagingConfig,
    factory: () -> PagingSource<Key, Value>
): Flow<PagingData<Value>> = pagingFlow(config, factory)

/** Pages of the sources that [factory] creates, at the live lists' page size. */
fun <Key : Any, Value : Any> pagerFlow(factory: () -> PagingSource<Key, Value>): Flow<PagingData<Value>> =
    pagingFlow(factory = factory)

/**
 * Pages that [load] reads by page number (from 1) and size. A page's nextPage names the page after
 * it: a number past its own, or 1 for "the next one"; 0 (or any other value) ends the list.
 */
fun <T : Any> pageFlow(
    config: PagingConfig,
    load: suspend (page: Int, size: Int) -> PagedList<T>
): Flow<PagingData<T>> = pagingFlow(config) { NumberedPageSource { page, _ -> load(page, config.pageSize) } }

private class NumberedPageSource<T : Any>(
    private val load: suspend (page: Int, size: Int) -> PagedList<T>
) : PagingSource<Int, T>() {
    override fun getRefreshKey(state: PagingState<Int, T>): Int? = null

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        val page = params.key ?: 1
        return try {
            val result = load(page, params.loadSize)
            LoadResult.Page(
                data = result.data,
                prevKey = null,
                nextKey = when {
                    result.nextPage > page -> result.nextPage
                    result.nextPage == 1 -> page + 1
                    else -> null
                },
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }
}
