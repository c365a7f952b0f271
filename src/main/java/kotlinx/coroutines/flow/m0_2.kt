package kotlinx.coroutines.flow

typealias m0_2<T> = StateFlow<T>
