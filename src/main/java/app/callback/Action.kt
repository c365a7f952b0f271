package app.callback

/** The background work of a task: computes a result for the target. */
fun interface Action<T, R> {
    fun execute(target: T): R?
}
