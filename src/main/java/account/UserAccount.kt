package account

import app.ids.CurrentUser

/**
 * The signed-in user's id for the linked-mic state.
 */
object UserAccount {
    fun userId(): Long = CurrentUser.getUserIdLong()
}
