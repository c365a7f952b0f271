/*
 * Turns a Lifecycle into a Flow that emits the current state after each lifecycle event.
 */
package app.ids

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun LifecycleOwner.ownerStateFlow(): Flow<Lifecycle.State> = lifecycle.lifecycleStateFlow()

fun Lifecycle.lifecycleStateFlow(): Flow<Lifecycle.State> {
    return callbackFlow {
        // Sends the owner's current state, not the event, on each callback.
        val observer = LifecycleEventObserver { owner, _ ->
            trySendBlocking(owner.lifecycle.currentState)
        }
        addObserver(observer)
        // Removes the observer when collection ends, so no callbacks arrive after that.
        awaitClose {
            removeObserver(observer)
        }
    }
}
