package app.coroutine

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** [LifecycleOwner.launchRepeatOnLifecycle] with the owner passed first. */
fun launchRepeatOnLifecycle(
    owner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit,
): Job = owner.launchRepeatOnLifecycle(minActiveState, block = block)
