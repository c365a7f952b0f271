package z2

typealias r0_2<T> = androidx.paging.PagingData<T>
