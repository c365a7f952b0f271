package paging

import androidx.paging.PagingData
import androidx.paging.cachedIn as libraryCachedIn
import androidx.paging.filter as libraryFilter
import androidx.paging.map as libraryMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Shares the paged stream in [scope] so that collectors after the first reuse its pages. */
fun <T : Any> Flow<PagingData<T>>.cachedIn(scope: CoroutineScope): Flow<PagingData<T>> =
    libraryCachedIn(scope)

fun <T : Any> Flow<PagingData<T>>.pagingCache(scope: CoroutineScope): Flow<PagingData<T>> = cachedIn(scope)

/** Each item mapped by [transform]. */
fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> = libraryMap(transform)

fun <T : Any, R : Any> PagingData<T>.mapFlow(transform: suspend (T) -> R): PagingData<R> = libraryMap(transform)

/** Only the items for which [predicate] holds. */
fun <T : Any> PagingData<T>.filter(predicate: suspend (T) -> Boolean): PagingData<T> = libraryFilter(predicate)
