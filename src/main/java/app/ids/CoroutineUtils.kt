package app.ids

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Await for the [Deferred] result, and ignore any error.
 * Use this if fine to get null if there is any error.
 *
 * @param onError specify what logging when error.
 */
suspend inline fun <T> Deferred<T>.awaitOrNull(
    noinline onError: (() -> Any?)? = null,
): T? {
    return try {
        await()
    } catch (e: Exception) {
        /* ignore the error */
        onError?.let { Timber.e(e, "awaitOrNull: ${it.invoke()}") }
        // Any Exception, including a cancelled Deferred, yields null; onError only supplies the
        // log text.
        null
    }
}

fun CoroutineScope.launch(
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit,
): Job {
    // Every coroutine started here also gets the context from Dispatchers.IO.
    return this.launch(Dispatchers.IO, start, block)
}
