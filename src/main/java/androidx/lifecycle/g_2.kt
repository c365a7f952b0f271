package androidx.lifecycle

import kotlinx.coroutines.Job

/**
 * Keeps the queue of e0_2's when-state blocks paused while the lifecycle is below minState and
 * running at or above it; a destroyed lifecycle cancels the parent job. b finishes the queue and
 * stops observing.
 */
class g_2(
    private val lifecycle: Lifecycle,
    private val minState: Lifecycle.State,
    private val dispatchQueue: f_2,
    parentJob: Job,
) {
    private val observer = LifecycleEventObserver { source, _ ->
        if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel(null)
            b()
        } else if (source.lifecycle.currentState < minState) {
            dispatchQueue.h()
        } else {
            dispatchQueue.i()
        }
    }

    init {
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            parentJob.cancel(null)
            b()
        } else {
            lifecycle.addObserver(observer)
        }
    }

    fun b() {
        lifecycle.removeObserver(observer)
        dispatchQueue.g()
    }
}
