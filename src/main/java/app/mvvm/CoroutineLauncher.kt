package app.mvvm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import state.UiState

/** Starts the work of a [UiViewModel] from helper classes, and the messages it hands the screen. */
object CoroutineLauncher {
    /** The loading dialog's text, and whether the user may dismiss it. */
    data class Progress(val message: String, val cancelable: Boolean)

    /** The messages not yet consumed, oldest first, and the loading dialog (null when hidden). */
    data class Emission(
        val pending: List<UiState> = emptyList(),
        val progress: Progress? = null,
    ) {
        val uiState: UiState? get() = pending.firstOrNull()
    }

    fun launch(model: UiViewModel, block: suspend CoroutineScope.() -> Unit): Job = model.launch(block)

    fun launchJob(model: UiViewModel, block: suspend CoroutineScope.() -> Unit): Job = model.launchJob(block = block)

    /** Collects the request [flow] for [model], handing each value to [handler]. */
    suspend fun <T> collect(model: UiViewModel, flow: Flow<T>, handler: suspend (T) -> Unit) {
        with(model) { flow.handle(onSuccess = handler) }
    }
}
