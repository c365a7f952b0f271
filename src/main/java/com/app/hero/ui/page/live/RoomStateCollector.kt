/*
 * Reacts to connection-status booleans: on connect it records in the caller-shared roomChecked
 * flag whether the current room status passes RoomStatus.check; on disconnect, only while that
 * flag is false, it waits briefly for a passing status and then sends a reconnect event for the
 * held room id.
 */
package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveSdkFacade
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlin.jvm.internal.Ref

internal class RoomStateCollector(
    private val roomChecked: Ref.BooleanRef,
    private val activity: LiveActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) = handleRoomState(value)

    private suspend fun handleRoomState(isConnected: Boolean) {
        when {
            isConnected -> {
                roomChecked.element = LiveActivity.liveViewModelStatic(activity).roomStatusFlow().value.let(RoomStatus::check)
            }

            !roomChecked.element -> {
                // Waits at most 750 ms; a timeout yields null, so no reconnect is sent.
                val statusCode = withTimeoutOrNull(750L) {
                    LiveActivity.liveViewModelStatic(activity).roomStatusFlow().first(
                        RoomStatus::check
                    )
                }
                statusCode?.also {
                    LiveActivity.liveViewModelStatic(activity).sendEvent(
                        LiveEvent.Reconnect(LiveSdkFacade.RoomSessionHolder.getRoomId())
                    )
                }
            }
        }
    }
}
