package app.carshop.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.app.hero.ui.R

/**
 * The menu on someone in the room (a chat row or the sender of a gift): their name, level, badge
 * and the car they came in with, over one action that opens their profile, handing [onProfile]
 * the user's id, avatar and name.
 */
class UserMenuDialog(
    private val activity: Activity,
    private val name: String,
    private val avatarUrl: String,
    private val badge: String?,
    private val level: String?,
    private val carId: String?,
    private val userId: String,
    private val onProfile: (userId: String, avatarUrl: String?, name: String?) -> Unit,
) {

    fun show() {
        // Only the lines that have a value are shown.
        val message = listOfNotNull(
            level?.takeIf { it.isNotEmpty() }?.let { "Lv.$it" },
            badge?.takeIf { it.isNotEmpty() },
            carId?.takeIf { it.isNotEmpty() },
        ).joinToString("\n")
        AlertDialog.Builder(activity)
            .setTitle(name)
            .setMessage(message)
            .setPositiveButton(R.string.dia_ok_str) { _, _ -> onProfile(userId, avatarUrl, name) }
            .setNegativeButton(R.string.dia_cancel_str, null)
            .show()
    }
}
