// Stand-in for the Facebook sign-in helper (it drives the Facebook login SDK, which no served package
// provides). It signs no one in: login always reports an error to the callback, never a user.
package auth

import android.content.Intent
import app.callback.UserInfoCallback

class ThirdPartyLogin {
    enum class LoginType { FB }

    private var callback: UserInfoCallback? = null

    fun login(type: LoginType, callback: UserInfoCallback) {
        this.callback = callback
        callback.onError("$type sign-in is not available in this build")
    }

    // No SDK screen is ever started, so no result belongs to this helper.
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
}
