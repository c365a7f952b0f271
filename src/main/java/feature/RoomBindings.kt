package feature

import androidx.lifecycle.Lifecycle
import app.live.event.LiveIntent
import com.app.hero.ui.R
import com.app.hero.ui.page.live.AvatarListCollector
import com.app.hero.ui.page.live.BottomBarLockCollector
import com.app.hero.ui.page.live.ContentFragmentSwitcher
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveViewModel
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
            // A replace still pending (commit() only schedules it) runs first, so the switch compares with what the stage will show.
            supportFragmentManager.executePendingTransactions()
            ContentFragmentSwitcher(this@bindRoomStates, it)
        }
    }
    launchRepeating(Lifecycle.State.STARTED) {
        val lock = BottomBarLockCollector(this@bindRoomStates)
        viewModel.uiState.distinctUntilChangedBy { it.gesturesEnabled }.collectLatest { lock(it) }
    }
}
