/*
 * Asks a server whether the session user is blacklisted by a given user, and turns any server
 * message into an exception for the caller. checkBlacklist creates one HTTP client on first use
 * and reuses it. cancelRequests closes the client but keeps it; release also cancels the timer and
 * drops the client, so the next check builds a new one.
 */
package app.bgmusic

import android.os.CountDownTimer
import app.chorus.download.UserSession
import exception.NetworkException
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.report.ErrorReporter
import app.util.StringUtils
import com.app.hero.ui.page.live.utils.LiveSdkFacade
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class BlackListManager {
    private var client: HttpClientUtil? = null
    private var timer: CountDownTimer? = null
    private var errorMessage = ""
    private val timeoutMillis = 3000000L

    @Throws(Exception::class)
    fun checkBlacklist(userId: String) {
        var msg = ""
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        if (this.client == null) {
            this.client = HttpClientUtil()
        }
        var url =
            UrlConfig.getUrlForPath(ApiEndpoint.CHECK_CURRENT_USER_IN_BLACKLIST)
        // userId is the user being asked about; blackUserId is always the session user.
        url += "?userId=$userId"
        url += "&blackUserId=" + UserSession.getInstance().userId
        try {
            var result = this.client!!.sendGetForBytes(url)
            if (result != null && KCryptor.isEncrypted(result)) {
                result = KCryptor.decrypt(result)
            }
            val json = JSONObject(String(result, Charsets.UTF_8))
            if (!json.isNull("o")) {
                val o = json.getInt("o")
                if (o == 0) {
                    if (!json.isNull("blackUser")) {
                        val blackUser = json.getInt("blackUser")
                        msg = if (!json.isNull("msg")) {
                            json.getString("msg")
                        } else {
                            ""
                        }
                        ErrorReporter.report(blackUser, msg)
                    }
                } else {
                    msg = "网络异常"
                    if (!json.isNull("m")) {
                        msg = json.getString("m")
                    }
                    ErrorReporter.report(-1, "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.report(-1, "")
        }
        // A non-blank message is reported to the caller as an error
        if (StringUtils.isNotBlank(msg)) {
            throw Exception(msg)
        }
    }

    fun cancelRequests() {
        if (this.client != null) {
            this.client!!.close2()
        }
    }

    fun cancelTimer() {
        if (this.timer != null) {
            this.timer!!.cancel()
            this.timer = null
        }
    }

    fun release() {
        this.cancelTimer()
        if (this.client != null) {
            this.client!!.close2()
        }
        this.client = null
    }

    fun addToBlacklist(userId: String) {
        LiveSdkFacade.updateAdmin(userId, true)
    }

    fun isBlacklisted(userId: String): Boolean {
        return LiveSdkFacade.isUserBanned(userId)
    }

    companion object {
        val instance: BlackListManager = BlackListManager()
    }
}
