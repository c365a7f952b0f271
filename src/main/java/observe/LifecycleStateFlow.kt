package observe

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The owner's lifecycle state, now and after each change, until the collector stops. */
fun LifecycleOwner.lifecycleStateFlow(): Flow<Lifecycle.State> = callbackFlow {
    val observer = LifecycleEventObserver { source, _ -> trySend(source.lifecycle.currentState) }
    lifecycle.addObserver(observer)
    awaitClose { lifecycle.removeObserver(observer) }
}.distinctUntilChanged()
