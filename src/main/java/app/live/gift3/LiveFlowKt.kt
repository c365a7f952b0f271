/*
 * Turns LiveViewModel.pageState into dialogs on the live page. Each state first cancels the dialog
 * kept from the previous one. It may then open a new dialog whose buttons send LiveEvent intents
 * or finish the activity. A second step shows a shared loading dialog during connection states.
 */
package app.live.gift3

import android.content.DialogInterface
import android.text.style.RelativeSizeSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.text.buildSpannedString
import androidx.lifecycle.Lifecycle
import app.coroutine.launchRepeatOnLifecycle
import app.common.ErrorMessages
import util.ToastHelper as ToastUtil
import app.common.dialog.showLiveDialog
import error.ErrorChecker
import app.live.binding.LivePasswordBinding
import com.app.hero.model.description
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.createDialogController
import com.app.hero.ui.page.live.utils.ActionState
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import com.app.hero.ui.webview.LiveAgreementDialog
import kotlinx.coroutines.flow.collectLatest

fun LiveActivity.observeLiveState(viewModel: LiveViewModel) {
    launchRepeatOnLifecycle(Lifecycle.State.STARTED) {
        // One loading dialog is reused for every state.
        val loadingDialog = createDialogController()
        // Tracks the latest state's dialog so the next emission cancels it.
        var currentDialog: AlertDialog? = null
        try {
            // collectLatest abandons an older state's handling when a newer one arrives.
            viewModel.pageState.collectLatest {
                //提前关闭未操作的
                currentDialog?.cancel()
                //处理UI
                currentDialog = when (it) {
                    is ActionState.Failed -> if (ErrorChecker.instance.matches(it.throwable.message, true)) {
                        // Only failures that ErrorChecker matches get a leave-room dialog; others
                        // show nothing.
                        showLiveDialog(
                            message = ErrorMessages.format(it.throwable, resources),
                            positiveRes = R.string.leave_room,
                            positiveClick = { finish() }
                        )
                    } else null
                    is ActionState.VersionCheck -> {
                        var dialog: LiveAgreementDialog? = null
                        // Declared first so the callback can release its own dialog; Enter is sent
                        // whatever success is.
                        dialog = LiveAgreementDialog(this@observeLiveState, it.time) { success ->
                            viewModel.onIntent(LiveEvent.Enter)
                            dialog?.release()
                        }
                        dialog.show()
                        // Null keeps the agreement dialog out of currentDialog, so later states do
                        // not cancel it.
                        null
                    }
                    is ActionState.PayableReceived -> showLiveDialog(
                        message = getString(R.string.live_need_fee, it.payable.description(resources)),
                        negativeClick = { finish() },
                        negativeRes = R.string.dia_cancel_str,
                        positiveRes = R.string.dia_ok_str,
                        positiveClick = { viewModel.onIntent(LiveEvent.Leave) }
                    )
                    is ActionState.PasswordReceived -> {
                        val pwdBinding = LivePasswordBinding.inflate(layoutInflater)
                        pwdBinding.editText.hint = buildSpannedString {
                            append(getString(R.string.room_password))
                            // The span runs from 0 to the full length, so the whole hint is scaled
                            // to 60%.
                            setSpan(RelativeSizeSpan(0.6f), 0, this.length, 0)//设置hint字体
                        }
                        val pwdDialog = showLiveDialog(
                            titleRes = R.string.input_room_pwd,
                            negativeRes = R.string.dia_cancel_str,
                            positiveRes = R.string.dia_ok_str,
                            beforeButton = { setView(pwdBinding.root) },
                            negativeClick = { finish() },
                        )
                        // Replacing the positive listener keeps the dialog open on a wrong
                        // password; only a matching entry closes it.
                        pwdDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { _ ->
                            if (pwdBinding.editText.editableText.toString() == it.pwd) {
                                //输入密码与拉流密码一致
                                viewModel.onIntent(LiveEvent.Pause)
                                // Cancels the dialog tracked at click time, which is normally this
                                // password dialog.
                                currentDialog?.cancel()
                            } else ToastUtil.showError(getString(R.string.pwd_err))
                        }
                        pwdDialog
                    }
                    // These states open no dialog; listing them keeps the when exhaustive.
                    ActionState.Playing, ActionState.Idle, ActionState.Retry, ActionState.Paused,
                    ActionState.Connecting, ActionState.Closed, ActionState.Connected, ActionState.Reconnecting -> null
                }
                //连接中显示加载框，其余状态关闭
                when (it) {
                    ActionState.Connecting, ActionState.Closed, ActionState.Connected -> {
                        // Connected while LiveSdkFacade reports a connection shows optimizing;
                        // Connecting, Closed, or Connected without an SDK connection show
                        // connecting.
                        val oriText = getString(if (it == ActionState.Connected && LiveSdkFacade.isConnected()) R.string.optimizing else R.string.connecting)
                        loadingDialog.show(oriText)
                    }
                    else -> loadingDialog.dismiss()
                }
            }
        } finally {
            // Dismisses the loading dialog when collection ends or is cancelled.
            loadingDialog.dismiss()
        }
    }
}
