package account

import app.ids.CurrentUser

/**
 * The signed-in user's id for the AI Q&A requests.
 */
object UserSession {
    val userId: Long
        get() = CurrentUser.getUserIdLong()
}
