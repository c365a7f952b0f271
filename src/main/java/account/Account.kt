package account

import app.chorus.download.UserSession
import app.ids.CurrentUser

/**
 * The signed-in user as the live room's messages name it.
 */
object Account {
    fun currentUserId(): Long = CurrentUser.getUserIdLong()

    fun currentUserName(): String = UserSession.getInstance().getNickname(CurrentUser.getUserId())
}
