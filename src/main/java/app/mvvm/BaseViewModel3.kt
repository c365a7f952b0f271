package app.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch as startIn
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A view model with a screen state [S] and intents [I] that the screen sends to it. */
abstract class BaseViewModel3<S, I> : ViewModel() {
    abstract val uiState: StateFlow<S>

    abstract fun handleIntent(intent: I)

    open fun sendIntent(intent: I) = handleIntent(intent)

    fun launch(block: suspend CoroutineScope.() -> Unit): Job = launchTask(block = block)

    fun launchTask(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = viewModelScope.startIn(context, block = block)
}
