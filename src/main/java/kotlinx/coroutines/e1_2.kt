package kotlinx.coroutines

/** Dispatchers, under the short name its callers use; b() is the IO dispatcher. */
object e1_2 {
    fun b(): CoroutineDispatcher = Dispatchers.IO
}
