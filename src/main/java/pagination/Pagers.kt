package pagination

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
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
