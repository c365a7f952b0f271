package app.mvvm

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** A view model holding one screen state, which subclasses keep in a [MutableStateFlow]. */
abstract class BaseViewModel2<S> : ViewModel() {
    abstract fun getUiState(): MutableStateFlow<S>
}
