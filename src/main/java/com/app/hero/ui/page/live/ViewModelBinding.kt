package com.app.hero.ui.page.live

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.coroutine.launchRepeatOnLifecycle
import app.mvvm.UiViewModel
import dialog.showAlertDialog

/**
 * Shows what [viewModel] hands its screen while the screen is started: its toasts, alerts and
 * loading dialog ([collectUiState]) and its prompts.
 */
fun LifecycleOwner.bindViewModel(viewModel: UiViewModel) {
    collectUiState(viewModel)
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.dialogs.collect { config ->
            val activity = resolveContext as? Activity ?: return@collect
            activity.showAlertDialog(
                titleRes = config.titleRes,
                contentRes = config.messageRes,
                content = config.messageText,
                leftTextRes = config.negativeRes,
                rightTextRes = config.positiveRes,
                onLeft = config.negativeAction,
                onRight = config.positiveAction,
            )
        }
    }
}
