package app.callback

/** Receives the task's target and result on the main thread when the background work ends. */
fun interface AsyncDoneCallback<T, R> {
    fun onDone(target: T, result: R?)
}
