package mvvm

import app.mvvm.BaseViewModel3
import app.mvvm.UiViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

// Helpers the live room's view models import by name; each starts or collects in the model's scope
// and shows a failure through the model instead of throwing it.

fun UiViewModel.launch(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block = block)

fun UiViewModel.launchTask(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block = block)

fun UiViewModel.launchIo(block: suspend CoroutineScope.() -> Unit): Job = launchIo(block)

fun UiViewModel.launchM(block: suspend CoroutineScope.() -> Unit): Job = launchCatching(block)

fun UiViewModel.launchWork(block: suspend CoroutineScope.() -> Unit): Job = launchCatching(block)

fun UiViewModel.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launchCatching(block)

fun UiViewModel.handleError(error: Throwable) = handleError(error, false)

fun <S> BaseViewModel3<S, *>.mutableState(): MutableStateFlow<S> = mutableState()

/** Collects every value of [flow] into [action]; a failure is shown and ends the collection. */
suspend fun <T> UiViewModel.collect(flow: Flow<T>, action: suspend (T) -> Unit) =
    with(this) { flow.handle(loading = null, onSuccess = action) }

suspend fun <T> UiViewModel.collectFlow(flow: Flow<T>, action: suspend (T) -> Unit) = collect(flow, action)

/** Awaits the request [flow] with the loading dialog and hands its reply to [onSuccess]. */
suspend fun <T> UiViewModel.acceptResult(flow: Flow<T>, onSuccess: suspend (T) -> Unit) =
    with(this) { flow.handle(onSuccess = onSuccess) }

/** Hands a request's [result] to [onSuccess], or shows its failure. */
suspend fun <T> UiViewModel.acceptResult(result: Result<T>, onSuccess: suspend (T) -> Unit) {
    result.fold({ onSuccess(it) }, { handleError(it) })
}

suspend fun <T> UiViewModel.collectResult(flow: Flow<T>, onSuccess: suspend (T) -> Unit) = acceptResult(flow, onSuccess)
