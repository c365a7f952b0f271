package kotlinx.coroutines.flow

typealias g_2<T> = Flow<T>
