package app.paging

import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** The app's names for the androidx paging classes. */
typealias PagingSource<Key, Value> = androidx.paging.PagingSource<Key, Value>

typealias LoadState = androidx.paging.LoadState

/** A stream page of items: the paging library's PagingData. */
typealias Resource<T> = PagingData<T>

/** A page holding exactly [items], with nothing more to load. */
fun <T : Any> PagingData.Companion.success(items: List<T>): PagingData<T> = from(items)

/** The paging library's cachedIn under its short name. */
fun <T : Any> Flow<PagingData<T>>.a(scope: CoroutineScope): Flow<PagingData<T>> = cachedIn(scope)
