package feature

import android.text.InputType
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import app.live.event.LiveIntent
import com.app.hero.model.description
import com.app.hero.ui.R
import com.app.hero.ui.page.live.AvatarListCollector
import com.app.hero.ui.page.live.BottomBarLockCollector
import com.app.hero.ui.page.live.ContentFragmentSwitcher
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.utils.ActionState
import dialog.showAlertDialog
import ext.launchRepeating
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/** The room's notice: shown once each, and dismissed in the view model when the dialog closes. */
fun LiveActivity.bindRoomEvents(viewModel: LiveViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.uiState.map { it.notice }.distinctUntilChanged().filterNotNull().collectLatest { notice ->
            showAlertDialog(
                titleRes = R.string.dia_prompt_str,
                content = notice,
                rightTextRes = R.string.dia_ok_str,
                onRight = { viewModel.onIntent(LiveIntent.DismissNotice) },
            )
        }
    }
}

/**
 * The gates before the room plays: the room password (checked against the room's), the price of
 * a paid room, and a failure, after which the room closes.
 */
fun LiveActivity.bindConnection(viewModel: LiveViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.pageState.collectLatest { state ->
            when (state) {
                is ActionState.PasswordReceived -> askPassword(viewModel, state.pwd)
                is ActionState.PayableReceived -> showAlertDialog(
                    titleRes = R.string.dia_prompt_str,
                    content = state.payable.description(resources),
                    leftTextRes = R.string.dia_cancel_str,
                    rightTextRes = R.string.dia_ok_str,
                    cancelable = false,
                    onLeft = { finish() },
                    onRight = { viewModel.updatePageState(policyAgreed = true, passwordVerified = true, paid = true) },
                )
                is ActionState.Failed -> showAlertDialog(
                    titleRes = R.string.dia_prompt_str,
                    content = state.throwable.message,
                    rightTextRes = R.string.dia_ok_str,
                    cancelable = false,
                    onRight = { finish() },
                )
                else -> Unit
            }
        }
    }
}

private fun LiveActivity.askPassword(viewModel: LiveViewModel, password: String) {
    val input = EditText(this).apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        setHint(R.string.please_enter_password)
    }
    androidx.appcompat.app.AlertDialog.Builder(this)
        .setTitle(R.string.room_password)
        .setView(input)
        .setCancelable(false)
        .setNegativeButton(R.string.dia_cancel_str) { _, _ -> finish() }
        .setPositiveButton(R.string.dia_ok_str) { _, _ ->
            // A wrong password asks again.
            if (input.text.toString() == password) viewModel.onIntent(LiveIntent.PasswordVerified)
            else askPassword(viewModel, password)
        }
        .show()
}

/** The room agreement: agreeing enters the room, declining leaves it. */
fun LiveActivity.bindPrivacy(viewModel: LiveViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.pageState.collectLatest { state ->
            if (state is ActionState.VersionCheck) {
                showAlertDialog(
                    titleRes = R.string.dia_prompt_str,
                    content = state.version,
                    leftTextRes = R.string.dia_cancel_str,
                    rightTextRes = R.string.dia_ok_str,
                    cancelable = false,
                    onLeft = { finish() },
                    onRight = { viewModel.onIntent(LiveIntent.Agree) },
                )
            }
        }
    }
}

/** The user bar: audience and song counts and the avatars of the users present. */
@OptIn(ExperimentalCoroutinesApi::class)
fun LiveActivity.bindData(viewModel: LiveViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.uiState.distinctUntilChangedBy { it.userCount }.flatMapLatest { it.userCount }.collectLatest {
            userBinding.userCountText.text = it.toString()
        }
    }
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.uiState.distinctUntilChangedBy { it.songCount }.flatMapLatest { it.songCount }.collectLatest {
            userBinding.songCountText.text = it.toString()
        }
    }
    launchRepeating(Lifecycle.State.STARTED) {
        val avatars = AvatarListCollector(this@bindData)
        viewModel.uiState.distinctUntilChangedBy { it.userPreview }.flatMapLatest { it.userPreview }.collectLatest { avatars(it) }
    }
}

/** What the room shows in its middle (song, figure show or nothing) and whether its gestures are on. */
fun LiveActivity.bindRoomStates(viewModel: LiveViewModel) {
    launchRepeating(Lifecycle.State.STARTED) {
        viewModel.uiState.map { it.singContent }.distinctUntilChanged().collectLatest {
            ContentFragmentSwitcher(this@bindRoomStates, it)
        }
    }
    launchRepeating(Lifecycle.State.STARTED) {
        val lock = BottomBarLockCollector(this@bindRoomStates)
        viewModel.uiState.distinctUntilChangedBy { it.gesturesEnabled }.collectLatest { lock(it) }
    }
}
