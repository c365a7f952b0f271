package mvvm

import androidx.annotation.StringRes
import app.mvvm.UiViewModel
import dialog.DialogConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

/**
 * A view model that takes intents [I] from its screen and hands actions [A] back to it, each
 * received once; [S] is the screen state it works for.
 */
abstract class BaseViewModel<S, I, A> : UiViewModel() {
    private val actionChannel = Channel<A>(Channel.BUFFERED)

    /** The actions for the screen, each received once. */
    val actions: Flow<A> = actionChannel.receiveAsFlow()

    abstract fun handleIntent(intent: I)

    /** Hands [action] to the screen. */
    fun sendIntent(action: A) {
        actionChannel.trySend(action)
    }

    suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

    fun getTipText(@StringRes res: Int): String = getString(res)

    /** Shows [text] as a tip the user has to close. */
    suspend fun awaitTipText(text: String) = withMain { showAlert(text) }

    /** Shows the prompt [config] with its buttons' actions. */
    suspend fun awaitFilterDialog(config: DialogConfig) = withMain { showDialog(config) }
}
