package kotlinx.coroutines

/** Timeouts, under the short name its callers use; c() is withTimeoutOrNull. */
object e3_2 {
    suspend fun <T> c(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? =
        withTimeoutOrNull(timeMillis, block)
}
