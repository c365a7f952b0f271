/*
 * Turns live-session state flows into dialogs on the given activity. Calling invoke launches two
 * coroutines in the caller's scope: one follows the challenge controller's view state and shows an
 * error alert or a start-countdown dialog, and the other, for a LiveActivity only, follows the
 * connection state and shows disconnect or kick prompts. Each coroutine keeps its current dialog
 * in a local variable, dismisses it before showing a new one, and dismisses it again in finally
 * when collection stops. If the SDK or controller is null, the safe calls skip collection and that
 * coroutine ends at once.
 */
package com.app.hero.ui.page.live.utils

import android.app.Dialog
import android.content.DialogInterface
import androidx.activity.ComponentActivity
import com.app.hero.model.HostRole
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import dialog.showAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class CollectLiveEventsCoroutine(
    private val activity: ComponentActivity
) {

    /**
     * Being a CoroutineScope extension, this must be called with a receiver scope; it returns once
     * both launches are made, and the collectors live as long as that scope.
     */
    suspend fun CoroutineScope.invoke() {
        launch {
            // Shared across emissions: collectLatest runs one block per value, and this variable
            // carries the dialog shown by the previous value into the next.
            var dialog: DialogInterface? = null
            try {
                LiveManagerMediator.getSdk()?.challengeController()?.state
                    ?.collectLatest { viewState ->
                        if (viewState != null) {
                            if (viewState.errorTips != null) {
                                // An error replaces nothing or a start dialog only; if an error
                                // alert is already up, later error tips leave it showing
                                // unchanged.
                                if (dialog == null || dialog is SpecifyStartDialog) {
                                    dialog?.dismiss()
                                    // The alert cannot be cancelled, so the only way out is the
                                    // button that dispatches CloseAction.
                                    dialog = activity.showAlertDialog(
                                        content = viewState.errorTips,
                                        leftTextRes = R.string.dia_ok_str,
                                        cancelable = false,
                                        onLeft = {
                                            LiveManagerMediator.getSdk()?.challengeController()
                                                ?.dispatch(ChallengeAction.CloseAction)
                                        })
                                }
                            } else when (val dial = dialog) {
                                // A start dialog is built only when none exists; when a dialog
                                // exists, a later state only refreshes the countdown, and only if
                                // that dialog is a SpecifyStartDialog. An error alert therefore
                                // stays until a null state.
                                null -> {
                                    var isSupportOHR: Boolean? =
                                        LiveManagerMediator.getSdk()?.observeLiveInfo()?.value?.isOhrEnabled
                                    var creatorInfo =
                                        LiveManagerMediator.getSdk()?.observeLiveInfo()?.value?.creatorInfo
                                    val challengeMsg: String?
                                    // AIQA songs start without OHR and creator info, showing the song's message instead
                                    if (viewState.liveSong.hostRole == HostRole.AIQA) {
                                        isSupportOHR = false
                                        challengeMsg = viewState.liveSong.specifyTip
                                        creatorInfo = null
                                    } else {
                                        challengeMsg = null
                                    }
                                    // The first callback passes its argument into HdAction, and
                                    // the second dispatches BackAction; remainTime seeds the
                                    // countdown.
                                    dialog = SpecifyStartDialog(
                                        creatorInfo,
                                        isSupportOHR == true,
                                        activity,
                                        viewState.remainTime,
                                        {
                                            LiveManagerMediator.getSdk()?.challengeController()
                                                ?.dispatch(ChallengeAction.HdAction(it))
                                        },
                                        {
                                            LiveManagerMediator.getSdk()?.challengeController()
                                                ?.dispatch(ChallengeAction.BackAction)
                                        },
                                        challengeMsg
                                    ).apply { show() }
                                }

                                else -> {
                                    (dial as? SpecifyStartDialog)?.showCountdown(viewState.remainTime)
                                }
                            }
                        } else {
                            // A null state clears the dialog, so the next non-null state starts
                            // again with a fresh start dialog or alert.
                            dialog?.dismiss()
                            dialog = null
                        }
                    }
            } finally {
                // Runs when collection is cancelled or throws, so no dialog outlives the
                // coroutine.
                dialog?.dismiss()
            }
        }

        // Other activities get only the challenge dialogs above.
        if (activity !is LiveActivity) return

        launch {
            var dialog: Dialog? = null
            try {
                LiveManagerMediator.getSdk()?.observeState()
                    ?.collectLatest { state ->
                        when (state) {
                            // A new Paused state replaces any prompt already showing. Left calls
                            // the SDK's stop, and right opens the viewer navigator.
                            ActionState.Paused -> {
                                dialog?.dismiss()
                                dialog = activity.showAlertDialog(
                                    contentRes = R.string.live_disconnect,
                                    leftTextRes = R.string.again_connect,
                                    rightTextRes = R.string.leave_room,
                                    onRight = {
                                        LiveActivity.ViewerNavigator.open(activity)
                                    },
                                    onLeft = {
                                        LiveManagerMediator.getSdk()?.stop()
                                    }
                                )
                            }

                            // This prompt's single button opens the viewer navigator.
                            ActionState.Retry -> {
                                dialog?.dismiss()
                                dialog = activity.showAlertDialog(
                                    titleRes = R.string.dia_prompt_str,
                                    contentRes = R.string.be_kick,
                                    leftTextRes = R.string.dia_ok_str,
                                    onLeft = {
                                        LiveActivity.ViewerNavigator.open(activity)
                                    }
                                )
                            }

                            else -> {
                                // The reference is not cleared here, so later branches and finally
                                // call dismiss on this same dialog again.
                                dialog?.dismiss()
                            }
                        }
                    }
            } finally {
                dialog?.dismiss()
            }
        }

    }
}
