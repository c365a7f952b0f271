package app.paging

import androidx.paging.PagingData

/** The app's names for the androidx paging classes. */
typealias PagingSource<Key, Value> = androidx.paging.PagingSource<Key, Value>

typealias LoadState = androidx.paging.LoadState

/** A stream page of items: the paging library's PagingData. */
typealias Resource<T> = PagingData<T>

/** A page holding exactly [items], with nothing more to load. */
fun <T : Any> PagingData.Companion.success(items: List<T>): PagingData<T> = from(items)
