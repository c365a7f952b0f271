/*
 * Queues runnables and runs them in order only while the queue is running, meaning finished or not
 * paused. It starts paused: i resumes and drains, h pauses, and g finishes and drains. c either
 * posts the runnable to Dispatchers.Main.immediate, which enqueues it later on the main thread, or
 * enqueues it at once.
 */
package androidx.lifecycle

import android.annotation.SuppressLint
import java.util.ArrayDeque
import java.util.Queue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

class f_2 {
    // runnables waiting to be run
    private val d: Queue<Runnable> = ArrayDeque()
    // true while paused
    private var a = true
    // true once finished
    private var b = false
    // true while the queue is being drained, guards against re-entry
    private var c = false

    private fun f(runnable: Runnable) {
        if (!d.offer(runnable)) {
            throw IllegalStateException(
                "cannot enqueue any more runnables".toString()
            )
        }
        e()
    }

    @SuppressLint("WrongThread")
    fun c(context: CoroutineContext, runnable: Runnable): Unit =
        Dispatchers.Main.immediate.let { mainDispatcher ->
            if (mainDispatcher.isDispatchNeeded(context) || b()) {
                mainDispatcher.dispatch(context, Runnable {
                    d(this, runnable)
                })
            } else {
                f(runnable)
            }
        }

    fun e() {
        // A runnable that enqueues more work re-enters here and returns at once; the loop below
        // then picks that work up.
        if (c) {
            return
        }
        try {
            c = true
            // b() is checked again on each pass, so a runnable that calls h stops the drain and
            // leaves the rest queued.
            while (d.isNotEmpty() && b()) {
                val runnable = d.poll()
                if (runnable != null) {
                    runnable.run()
                }
            }
        } finally {
            c = false
        }
    }

    fun g() {
        b = true
        e()
    }

    fun i() {
        if (!a) {
            return
        }
        if (b) {
            throw IllegalStateException(
                "Cannot resume a finished dispatcher".toString()
            )
        }
        a = false
        e()
    }

    fun h() {
        a = true
    }

    private fun d(owner: f_2, runnable: Runnable) {
        owner.f(runnable)
    }

    fun b(): Boolean = b || !a
}
