/*
 * a and b run a block through c with CREATED or STARTED as the state. c switches to
 * Dispatchers.Main.immediate and requires a parent Job. It then builds a d0_2 dispatcher and
 * passes that dispatcher's f_2 queue, the lifecycle, the state and the job to g_2. It runs the
 * block on the d0_2 dispatcher and calls the controller's b afterwards, even if the block throws
 * or is cancelled.
 */
@file:JvmName("e0_2")

package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

suspend fun <T> Lifecycle.a(
    block: suspend CoroutineScope.() -> T
) = c(Lifecycle.State.CREATED, block)


suspend fun <T> Lifecycle.b(
    block: suspend CoroutineScope.() -> T
) = c(Lifecycle.State.STARTED, block)


internal suspend fun <T> Lifecycle.c(
    minState: Lifecycle.State,
    block: suspend CoroutineScope.() -> T
): T = withContext(Dispatchers.Main.immediate) {

    val job = coroutineContext[Job] ?: throw IllegalStateException(
        "when[State] methods should have a parent job".toString()
    )
    val dispatcher = d0_2()
    val controller =
        g_2(this@c, minState, dispatcher.b, job)
    try {
        withContext(dispatcher, block)
    } finally {
        controller.b()
    }
}
