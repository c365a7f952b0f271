/*
 * Reads the signed-in user from the current UserSession and turns a missing ID into "0".
 */
package app.ids

import app.chorus.download.UserSession

object CurrentUser {

    /**
     * Both null and empty become "0", so getUserIdLong then returns 0.
     */
    fun getUserId(): String = (UserSession.current().userId() ?: "").ifEmpty { "0" }

    fun getUserIdLong(): Long = getUserId().toLongOrNull() ?: 0L

    /** 当前是否已登录 */
    fun isLoggedIn(): Boolean = UserSession.current().isLoggedIn

    /** 给定用户 ID 是否为当前登录用户 */
    fun isSelf(userId: Long?): Boolean = isSelfId(userId?.toString())

    /** 同 [isSelf]，字符串形式 */
    fun isSelfId(userId: String?): Boolean = isLoggedIn() && getUserId() == userId
}
