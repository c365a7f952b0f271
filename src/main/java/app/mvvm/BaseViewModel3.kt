package app.mvvm

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * A view model with a screen state [S] and intents [I] that the screen sends to it.
 *
 * Subclasses name the flow holding the state in several ways; each name below hands on to the
 * next in a ring, so a subclass overrides any one of them and the others read it.
 */
abstract class BaseViewModel3<S, I> : UiViewModel() {
    protected open val _state: MutableStateFlow<S> get() = state

    open val state: MutableStateFlow<S> get() = stateFlow()

    open fun stateFlow(): MutableStateFlow<S> = provideState()

    open fun provideState(): MutableStateFlow<S> = getStateFlow()

    open fun getStateFlow(): MutableStateFlow<S> = uiState()

    open fun uiState(): MutableStateFlow<S> = uiState as MutableStateFlow<S>

    open val uiState: StateFlow<S> get() = _state

    val viewState: StateFlow<S> get() = uiState

    fun mutableState(): MutableStateFlow<S> = state

    fun updateState(reducer: S.() -> S) = state.update(reducer)

    /** Intents arrive under either name; a subclass overrides one. */
    open fun handleIntent(intent: I): Unit = sendIntent(intent)

    open fun sendIntent(intent: I): Unit = handleIntent(intent)

    fun dispatch(intent: I) = sendIntent(intent)

    /**
     * Collects this flow into [action], first applying [onProgress] to the state (a loading text);
     * a failure is shown.
     */
    suspend fun <T> Flow<T>.collectFlow(onProgress: (S.() -> S)? = null, action: suspend (T) -> Unit) {
        if (onProgress != null) updateState(onProgress)
        handle(loading = null, onSuccess = action)
    }
}
