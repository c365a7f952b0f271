package share

import android.content.Intent
import com.app.hero.ui.page.live.LiveActivity

/**
 * Lets the room's pages share the room: a fragment result under "LiveShare" opens the system share
 * sheet with the room's share text (its share content with the room's name and id filled in, else
 * its share tip, else its name).
 */
fun LiveActivity.setupShare() {
    supportFragmentManager.setFragmentResultListener("LiveShare", this) { _, _ -> shareRoom() }
}

private fun LiveActivity.shareRoom() {
    val info = liveViewModel.roomInfoFlow.value
    val text = info.shareRoomContent
        ?.replace("\$room_name\$", info.roomName)
        ?.replace("\$room_id\$", info.roomId.toString())
        ?: info.shareTip
        ?: info.roomName
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, null))
}
