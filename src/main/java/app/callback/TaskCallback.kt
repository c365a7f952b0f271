package app.callback

/** Runs on the main thread with the task's target before the background work starts. */
fun interface TaskCallback<T> {
    fun onPreExecute(target: T)
}
