package kotlinx.coroutines.flow

typealias c0_2<T> = SharedFlow<T>
