package app.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * [LifecycleOwner.launchRepeatOnLifecycle] with the owner passed first (callers inside an owner
 * pass it as this). Declared on LifecycleOwner too, so that inside an owner a call with only the
 * state still picks the plain extension.
 */
@Suppress("UnusedReceiverParameter")
fun LifecycleOwner.launchRepeatOnLifecycle(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit,
): Job = owner.launchRepeatOnLifecycle(minActiveState, block = block)
