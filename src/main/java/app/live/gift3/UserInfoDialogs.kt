/*
 * Opens a RequestDialog for a user from either a Fragment or a FragmentActivity, and every entry
 * point funnels into one private builder. That builder fills the dialog with the avatar, the ID,
 * the name, the current room ID and a song key. It attaches a host activity and a listener only
 * when they are present. The dialog then goes to the fragment manager of whichever caller opened
 * it.
 */
package app.live.gift3

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.carshop.dialog.RequestDialog
import app.carshop.dialog.RequestListener
import com.app.hero.model.LiveSong
import com.app.hero.model.UserInfo
import com.app.hero.ui.page.live.utils.LiveSdkFacade

/**
 * Helpers to show user-info dialogs hosted by a Fragment or FragmentActivity.
 * Reduces repeated setup (activity, userId, avatar/name, roomId).
 */
object UserInfoDialogs {

    /**
     * A null userId becomes an empty string. The song key is the iid when the user is a LiveSong
     * and 0 otherwise. The default listener is the activity cast to RequestListener, or null if it
     * does not implement it.
     */
    fun Fragment.showUserInfo(
        user: UserInfo,
        listener: RequestListener? = requireActivity() as? RequestListener,
    ) {
        showDialog(
            userId = user.userId.orEmpty(),
            fragmentManager = childFragmentManager,
            activity = requireActivity(),
            userAvatar = user.userAvatar,
            userName = user.userName,
            listener = listener,
            songKey = (user as? LiveSong)?.iid ?: 0L,
        )
    }

    fun Fragment.showUserInfoById(
        userId: String,
        userAvatar: String? = null,
        userName: String? = null,
        listener: RequestListener? = activity as? RequestListener,
    ) {
        // The child fragment manager ties the dialog to this fragment's lifecycle.
        showDialog(
            userId = userId,
            fragmentManager = childFragmentManager,
            activity = requireActivity(),
            userAvatar = userAvatar,
            userName = userName,
            listener = listener,
        )
    }

    /**
     * Show user info from a FragmentActivity context.
     */
    fun FragmentActivity.showUserInfoFromActivity(
        user: UserInfo,
        listener: RequestListener?,
    ) {
        // No song key is passed here, so the dialog always receives 0L.
        showDialog(
            userId = user.userId.orEmpty(),
            fragmentManager = supportFragmentManager,
            activity = this,
            userAvatar = user.userAvatar,
            userName = user.userName,
            listener = listener,
        )
    }

    /**
     * Build and show a RequestDialog.
     */
    private fun showDialog(
        userId: String,
        fragmentManager: FragmentManager,
        activity: Activity? = null,
        userAvatar: String? = null,
        userName: String? = null,
        listener: RequestListener? = activity as? RequestListener,
        songKey: Long = 0L,
    ) {
        // The dialog is populated via setters; host activity and listener are optional.
        RequestDialog().apply {
            // The room ID is read from LiveSdkFacade each time a dialog is built and passed as a
            // string.
            setUserData(
                userAvatar,
                userId,
                userName,
                LiveSdkFacade.roomId.toString(),
                songKey
            )
            activity?.let { setHostActivity(it) }
            listener?.let { setRequestListener(it) }
        }.show(fragmentManager, "LiveUserInfo2Dialog")
    }
}
