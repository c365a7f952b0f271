/*
 * Turns each emission from a view model's UI state flow into on-screen feedback: a short toast for
 * Loaded states, an alert dialog for Alert states, and a progress dialog driven by the emission's
 * progress field. After handling, Loaded and Alert states are handed back to viewModel.consume by
 * their id. Open alerts sit in a shared map keyed by id, filled when created and emptied by each
 * dialog's dismiss listener.
 */
package com.app.hero.ui.page.live

import android.app.Dialog
import androidx.lifecycle.LifecycleOwner
import widget.AlertDialogFactory
import kotlinx.coroutines.flow.FlowCollector
import app.mvvm.UiViewModel
import app.mvvm.CoroutineLauncher
import state.UiState
import app.util.MessageHelper.showShortToast

class AlertCollector(
    private val viewModel: UiViewModel,
    private val dialog: TextDialog,
    private val alerts: Lazy<MutableMap<Long, Dialog>>,
    private val owner: LifecycleOwner,
) : FlowCollector<CoroutineLauncher.Emission> {

    override suspend fun emit(value: CoroutineLauncher.Emission) {
        handleState(value)
    }

    private suspend fun handleState(state: CoroutineLauncher.Emission) {
        val uiState = state.uiState
        when (uiState) {
            is UiState.Loaded -> {
                showShortToast(uiState.message)
                viewModel.consume(uiState.id)
            }

            is UiState.Alert -> {
                run {
                    // An Alert whose id is already in the map creates no second dialog but is
                    // still consumed below.
                    val existedAlert = alerts.value[uiState.id]
                    if (existedAlert == null) {
                        AlertDialogFactory.create(owner.resolveContext, uiState.message).apply {
                            setOnDismissListener {
                                alerts.value.remove(uiState.id)
                            }
                            alerts.value[uiState.id] = this
                        }
                    }
                }
                viewModel.consume(uiState.id)
            }

            else -> Unit
        }
        // Progress is checked on every emission, so an emission with null progress dismisses the
        // loading dialog.
        val progress = state.progress
        if (progress != null) {
            dialog.show(progress.message, progress.cancelable)
        } else {
            dialog.dismiss()
        }
    }
}
