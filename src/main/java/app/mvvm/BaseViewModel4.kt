package app.mvvm

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import dialog.DialogConfig
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * A view model with a screen state [S], intents [I] from the screen and one-off effects [E] that
 * the screen receives once each.
 *
 * Subclasses name the flow holding the state in several ways ([mutableState], [immutableState],
 * [uiStateFlow]); each hands on to the next in a ring, so a subclass overrides any one of them.
 */
abstract class BaseViewModel4<S, I, E> : UiViewModel() {
    private val effectChannel = Channel<E>(Channel.BUFFERED)

    open fun mutableState(): MutableStateFlow<S> = immutableState

    open val immutableState: MutableStateFlow<S> get() = uiStateFlow

    open val uiStateFlow: MutableStateFlow<S> get() = mutableState()

    val mutableState: MutableStateFlow<S> get() = mutableState()

    val uiState: StateFlow<S> get() = mutableState()

    val state: StateFlow<S> get() = uiState

    val effects: Flow<E> = effectChannel.receiveAsFlow()

    /** The effects under the name the screens collect them by. */
    val events: Flow<E> get() = effects

    /** Intents arrive under either name; a subclass overrides one. */
    open fun onIntent(intent: I): Unit = handleIntent(intent)

    open fun handleIntent(intent: I): Unit = onIntent(intent)

    fun sendIntent(intent: I) = onIntent(intent)

    fun dispatch(intent: I) = onIntent(intent)

    suspend fun sendEffect(effect: E) = effectChannel.send(effect)

    protected fun editableState(): MutableStateFlow<S> = mutableState()

    /** The screen helpers under the names the bottom sheet calls them by. */
    fun string(@StringRes resId: Int, vararg args: Any?): String = formatString(resId, *args)

    suspend fun internalShowDialog(config: DialogConfig) = showDialog(config)

    fun internalToast(text: String) = showToast(text)

    fun updateState(reducer: S.() -> S) = mutableState().update(reducer)

    /** Shares this flow as a state held while the view model lives, starting from [initial]. */
    protected fun <T> Flow<T>.launchStateIn(initial: T): StateFlow<T> =
        stateIn(viewModelScope, SharingStarted.Eagerly, initial)
}
