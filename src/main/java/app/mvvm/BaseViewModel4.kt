package app.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as startIn
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * A view model with a screen state [S], intents [I] from the screen and one-off effects [E] that
 * the screen receives once each.
 */
abstract class BaseViewModel4<S, I, E> : ViewModel() {
    private val effectChannel = Channel<E>(Channel.BUFFERED)

    abstract fun mutableState(): MutableStateFlow<S>

    val uiState: StateFlow<S> get() = mutableState()

    val effects: Flow<E> = effectChannel.receiveAsFlow()

    abstract fun onIntent(intent: I)

    fun sendIntent(intent: I) = onIntent(intent)

    suspend fun sendEffect(effect: E) = effectChannel.send(effect)

    protected fun editableState(): MutableStateFlow<S> = mutableState()

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchJob(block = block)

    fun launchJob(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = viewModelScope.startIn(context, block = block)

    /** Shares this flow as a state held while the view model lives, starting from [initial]. */
    protected fun <T> Flow<T>.launchStateIn(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initial)
}
