/*
 * Reports a user-info lookup result: a nullable UserInfo on success, or a nullable message on
 * error.
 */
package app.callback

import model.UserInfo

interface UserInfoCallback {
    fun onSuccess(userInfo: UserInfo?)
    fun onError(errorStr: String?)
}
