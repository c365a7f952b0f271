package app.ids

import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Scope that must be closed to release its resources.
 */
class CloseableScope(
    private val context: CoroutineContext
) : Closeable, CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Cancels the Job in the given context; if it holds no Job, nothing happens.
     */
    override fun close() {
        coroutineContext.cancel()
    }
}
