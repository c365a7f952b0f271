package app.mvvm

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.hero.ui.context.HeroApplication
import dialog.DialogConfig
import dialog.fromThrowable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import state.UiState
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.launch as startIn

/**
 * What the live room's view models share: one-off messages for the screen (toasts, alerts,
 * prompts and the loading dialog) and coroutines whose failures turn into such messages.
 */
abstract class UiViewModel : ViewModel() {
    private val messageIds = AtomicLong()
    private val messages = MutableStateFlow(CoroutineLauncher.Emission())
    private val dialogChannel = Channel<DialogConfig>(Channel.BUFFERED)

    /** The oldest message not yet consumed, with the loading dialog's state. */
    val uiStates: Flow<CoroutineLauncher.Emission> get() = messages

    /** Prompts for the screen to show, each once. */
    val dialogs: Flow<DialogConfig> = dialogChannel.receiveAsFlow()

    val context: Context get() = HeroApplication.getInstance()

    /** For Kotlin callers; Java reaches the same context through the property's getContext(). */
    @JvmName("appContext")
    fun getContext(): Context = context

    fun getString(@StringRes resId: Int, vararg args: Any): String = context.getString(resId, *args)

    /** The text of this string resource. */
    val Int.text: String get() = getString(this)

    fun formatString(@StringRes resId: Int, vararg args: Any?): String = context.getString(resId, *args)

    /** Removes the message [id] once the screen has shown it, so the next one follows. */
    fun consume(id: Long) {
        messages.update { e -> e.copy(pending = e.pending.filterNot { it.id == id }) }
    }

    fun showToast(message: String) {
        if (message.isEmpty()) return
        messages.update { it.copy(pending = it.pending + UiState.Loaded(messageIds.incrementAndGet(), message)) }
    }

    fun showMessage(message: String) = showToast(message)

    fun showAlert(message: String) {
        messages.update { it.copy(pending = it.pending + UiState.Alert(messageIds.incrementAndGet(), message)) }
    }

    fun showDialog(config: DialogConfig) {
        dialogChannel.trySend(config)
    }

    fun showLoading(message: String = "", cancelable: Boolean = false) {
        messages.update { it.copy(progress = CoroutineLauncher.Progress(message, cancelable)) }
    }

    fun hideLoading() {
        messages.update { it.copy(progress = null) }
    }

    /** Shows why [error] happened: as an alert when [alert], else as a toast. */
    fun handleError(error: Throwable, alert: Boolean = false) {
        if (error is CancellationException) return
        val text = fromThrowable(error, context)
        if (alert) showAlert(text) else showToast(text)
    }

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block = block)

    fun launchTask(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = viewModelScope.startIn(context, block = block)

    fun launchJob(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = launchTask(context, block)

    fun launchIo(block: suspend CoroutineScope.() -> Unit): Job = launchTask(Dispatchers.IO, block)

    /** Like [launch], but a failure is shown through [handleError] instead of thrown. */
    fun launchCatching(block: suspend CoroutineScope.() -> Unit): Job = launchTask {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            handleError(e)
        }
    }

    fun launchSafe(block: suspend CoroutineScope.() -> Unit): Job = launchCatching(block)

    /**
     * Runs [block] with the loading dialog showing [loading] (none when null); a failure is shown
     * and gives null.
     */
    suspend fun <T> runRequest(loading: String? = "", block: suspend () -> T): T? {
        if (loading != null) showLoading(loading)
        return try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            handleError(e)
            null
        } finally {
            if (loading != null) hideLoading()
        }
    }

    /**
     * Collects this request flow with the loading dialog showing [loading] (none when null); each
     * value goes to [onSuccess], a failure to [onError] or else to [handleError].
     */
    suspend fun <T> Flow<T>.handle(
        loading: String? = "",
        onError: (suspend (Throwable) -> Unit)? = null,
        onSuccess: suspend (T) -> Unit = {},
    ) {
        onStart { if (loading != null) showLoading(loading) }
            .onCompletion { if (loading != null) hideLoading() }
            .catch { e -> if (onError != null) onError(e) else handleError(e) }
            .collect { onSuccess(it) }
    }

    /** Hands a finished request's value to [onSuccess], or its failure to [onError] or else [handleError]. */
    suspend fun <T> Result<T>.handle(
        onError: (suspend (Throwable) -> Unit)? = null,
        onSuccess: suspend (T) -> Unit = {},
    ) {
        fold({ onSuccess(it) }, { e -> if (onError != null) onError(e) else handleError(e) })
    }

    suspend fun <T> Flow<T>.collectResult(
        loading: String? = "",
        onError: (suspend (Throwable) -> Unit)? = null,
        onSuccess: suspend (T) -> Unit = {},
    ) = handle(loading, onError, onSuccess)

    /** Runs the request for its effect only; a failure is shown. */
    suspend fun <T> Flow<T>.collectResource() = handle()

    /** The failures of this flow are shown through [handleError]; it then ends. */
    fun <T> Flow<T>.catchError(): Flow<T> = catch { handleError(it) }

    /** Shares this flow as a state held while the view model lives, starting from [initial]. */
    fun <T> Flow<T>.stateIn(initial: T): StateFlow<T> = stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /** Values of [flow] mapped by [transform], for screens that read a part of a model's flow. */
    fun <T, R> mapFlow(flow: Flow<T>, transform: suspend (T) -> R): Flow<R> = flow.map(transform)
}
