package pager

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow

/** Page size used by the live lists. */
const val DEFAULT_PAGE_SIZE = 20

/** Pages of the sources that [factory] creates, one new source per invalidation. */
fun <Key : Any, Value : Any> pagingFlow(
    config: PagingConfig = PagingConfig(pageSize = DEFAULT_PAGE_SIZE),
    factory: () -> PagingSource<Key, Value>
): Flow<PagingData<Value>> = Pager(config, pagingSourceFactory = factory).flow

fun <Key : Any, Value : Any> createPagingFlow(
    config: PagingConfig = PagingConfig(pageSize = DEFAULT_PAGE_SIZE),
    factory: () -> PagingSource<Key, Value>
): Flow<PagingData<Value>> = pagingFlow(config, factory)
