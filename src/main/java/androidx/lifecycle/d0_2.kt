/*
 * Coroutine dispatcher that sends each block through its f_2 queue. Dispatch is skipped only on
 * the main thread while that queue is running, meaning finished or not paused.
 */
package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class d0_2 : CoroutineDispatcher() {

    @JvmField
    val b = f_2()

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return if (Dispatchers.Main.immediate.isDispatchNeeded(context)) {
            true
        } else {
            !b.b()
        }
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        b.c(context, block)
    }

}
