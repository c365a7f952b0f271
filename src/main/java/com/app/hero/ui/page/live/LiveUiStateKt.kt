/*
 * Binds a view model's UI state flow to an Activity or Fragment lifecycle. collectUiState runs its
 * block through launchRepeatOnLifecycle at minActiveState, which is STARTED by default. The block
 * builds a loading dialog and an alert map and feeds every emission to AlertCollector. If
 * collection ends with any throwable, the loading dialog is dismissed before the throwable is
 * rethrown.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.coroutine.launchRepeatOnLifecycle
import app.mvvm.UiViewModel

fun LifecycleOwner.createDialogController(): TextDialog {
    return LoadingDisplayImpl(this)
}

/**
 * Any owner other than an Activity or Fragment throws IllegalArgumentException.
 */
internal val LifecycleOwner.resolveContext: Context
    get() = when(this){
        is Activity -> this
        is Fragment -> requireContext()
        else -> throw IllegalArgumentException("only Activity or Fragment can collectUiState, current#${this}")
    }

fun LifecycleOwner.collectUiState(
    viewModel: UiViewModel,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
) {
    launchRepeatOnLifecycle(minActiveState) {
        // Created inside the block, so each run of the block gets its own dialog and alert map.
        val dialog = createDialogController()
        // Alert dialogs currently open, keyed by alert id, so the same alert is not created twice.
        val alerts = lazy { mutableMapOf<Long, Dialog>() }
        try {
            viewModel.uiStates.collect(AlertCollector(viewModel, dialog,
                alerts, this@collectUiState))
        }catch (e: Throwable){
            dialog.dismiss()
            throw e
        }
    }
}

/** [LifecycleOwner.collectUiState] with the owner passed first. */
@JvmName("collectUiStateOf")
fun collectUiState(
    owner: LifecycleOwner,
    viewModel: UiViewModel,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED
) = owner.collectUiState(viewModel, minActiveState)
