package app.ids

import app.chorus.download.UserSession
import com.app.hero.model.UserInfo

/**
 * Whether this profile is the current signed-in user.
 */
fun UserInfo.isSelf(): Boolean = UserSession.current().userId() == userId
