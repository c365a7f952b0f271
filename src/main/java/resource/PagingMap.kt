package resource

import androidx.paging.PagingData
import androidx.paging.map as libraryMap

/** Each item of the page mapped by [transform]. */
fun <T : Any, R : Any> PagingData<T>.map(transform: suspend (T) -> R): PagingData<R> = libraryMap(transform)
