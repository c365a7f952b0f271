package app.mvvm

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A view model holding one screen state, which subclasses keep in a [MutableStateFlow] under
 * [getUiState] or [stateFlow]; each name hands on to the other, so a subclass overrides one.
 */
abstract class BaseViewModel2<S> : UiViewModel() {
    open fun getUiState(): MutableStateFlow<S> = stateFlow()

    open fun stateFlow(): MutableStateFlow<S> = getUiState()
}
