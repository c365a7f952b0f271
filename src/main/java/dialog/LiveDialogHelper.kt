package dialog

import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity

/** Dialogs the room screen opens from its header. */
object LiveDialogHelper {

    /** Asks whether to leave the room; on yes the room screen is left (see LiveActivity.exitLive). */
    fun show(activity: LiveActivity) {
        activity.showAlertDialog(
            titleRes = R.string.dia_warm_prompt,
            contentRes = R.string.live_exit_room_alert_1,
            leftTextRes = R.string.dia_cancel_str,
            rightTextRes = R.string.dia_ok_str,
            onRight = { LiveActivity.ViewerNavigator.open(activity) },
        )
    }

    /** The room's name, id and announcement. */
    fun showRoomInfo(activity: LiveActivity) {
        val info = activity.liveViewModel.roomInfoFlow.value
        val text = listOfNotNull(
            info.roomName,
            activity.getString(R.string.room_id_format_1, info.roomId.toString()),
            info.announcement?.takeIf { it.isNotEmpty() },
        ).joinToString("\n")
        activity.showAlertDialog(
            titleRes = R.string.live_room_info,
            content = text,
            rightTextRes = R.string.dia_ok_str,
        )
    }
}
