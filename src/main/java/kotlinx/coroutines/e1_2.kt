package kotlinx.coroutines

/** Dispatchers, under the short name its callers use: a() Default, b() IO, c() Main. */
object e1_2 {
    fun a(): CoroutineDispatcher = Dispatchers.Default

    fun b(): CoroutineDispatcher = Dispatchers.IO

    fun c(): CoroutineDispatcher = Dispatchers.Main
}
