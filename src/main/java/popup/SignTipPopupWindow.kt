package popup

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.live.LiveManager
import com.app.hero.ui.R
import com.app.hero.ui.live.LiveGiftTypeActivity

/**
 * What can be done for a user picked in the room: send them a gift (the gift screen, for the song
 * [songKeyId] when given, else the song they sing now) or mention them in the chat ([onTag]).
 */
object SignTipPopupWindow {

    fun show(activity: Activity, userId: String?, userName: String?, songKeyId: Long, onTag: (String?) -> Unit) {
        val items = arrayOf(
            activity.getString(R.string.live_tip_send_gift),
            activity.getString(R.string.live_tip_tag_user, userName.orEmpty()),
        )
        AlertDialog.Builder(activity)
            .setItems(items) { _, which ->
                if (which == 0) openGift(activity, userId, userName, songKeyId) else onTag(userName)
            }
            .show()
    }

    // Without a user id or room info, no gift screen is started.
    private fun openGift(activity: Activity, userId: String?, userName: String?, songKeyId: Long) {
        userId ?: return
        val manager = LiveManager.getInstance()
        val songInfo = if (songKeyId != 0L) manager.getSongById(songKeyId) else manager.findSongById2(userId)
        val roomInfo = manager.roomInfo ?: return
        activity.startActivity(Intent(activity, LiveGiftTypeActivity::class.java).apply {
            putExtra("INTENT_USER_ID", userId)
            putExtra("INTENT_USER_NAME", userName)
            putExtra("INTENT_ROOM_INFO", roomInfo)
            putExtra("INTENT_LIVE_SONGINFO", songInfo)
        })
    }
}
