package app.paging

typealias r0_2<T> = androidx.paging.PagingData<T>
