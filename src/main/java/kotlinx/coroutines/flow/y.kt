package kotlinx.coroutines.flow

/** Shortened name of [distinctUntilChanged]: passes on a value only when it differs from the last one. */
fun <T> Flow<T>.y(): Flow<T> = distinctUntilChanged()
