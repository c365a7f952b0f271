package base

import app.log.Timber
import app.mvvm.BaseViewModel4
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

/** The screen state of this view model, for updates from its own functions. */
val <S> BaseViewModel4<S, *, *>.mutableUiState: MutableStateFlow<S>
    get() = mutableState()

/**
 * Runs [block]; a failure (other than cancellation) goes to [onFailure], which by default logs it.
 */
suspend fun request(
    onFailure: (Throwable) -> Unit = { Timber.d(it, "request failed") },
    block: suspend () -> Unit,
) {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onFailure(e)
    }
}
