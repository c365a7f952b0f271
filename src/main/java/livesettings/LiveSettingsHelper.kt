package livesettings

import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvent
import com.app.hero.ui.page.live.LiveViewModel
import dialog.showAlertDialog

/** The room's reload order from the bottom sheet. */
object LiveSettingsHelper {

    /** Asks whether to connect to the room again; on yes [viewModel] retries entering it. */
    fun show(activity: LiveActivity, viewModel: LiveViewModel) {
        activity.showAlertDialog(
            titleRes = R.string.dia_warm_prompt,
            contentRes = R.string.live_disconnect,
            leftTextRes = R.string.dia_cancel_str,
            rightTextRes = R.string.again_connect,
            onRight = { viewModel.onIntent(LiveEvent.Retry) },
        )
    }
}
