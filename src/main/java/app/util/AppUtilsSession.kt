@file:JvmMultifileClass
@file:JvmName("AppUtilsKt")

package app.util

import app.chorus.download.UserSession

/** The signed-in user's id, which the message and relation requests send as the session. */
fun currentSessionToken(): String = UserSession.getInstance().userId
