package app.mvvm

import kotlinx.coroutines.flow.MutableStateFlow

/** Reaches the mutable state of a view model from its lambdas and nested classes. */
object BaseViewModel {
    fun <S> mutableState(viewModel: BaseViewModel2<S>): MutableStateFlow<S> = viewModel.getUiState()

    fun <S> mutableState(viewModel: BaseViewModel3<S, *>): MutableStateFlow<S> = viewModel.mutableState()

    fun <S> mutableState(viewModel: BaseViewModel4<S, *, *>): MutableStateFlow<S> = viewModel.mutableState()
}
