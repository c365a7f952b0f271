/*
 * Shows a prompt whose text comes from the "msg_str" extra and, when the next button is tapped,
 * runs a Facebook login through ThirdPartyLogin and then sends the session user id and the
 * returned Facebook id to the server. onActivityResult must forward to the same ThirdPartyLogin
 * instance, or the login never completes. The request runs on a plain thread. The result comes
 * back in an AtomicReference and is handled on the main thread by finishFbUpdate, which closes
 * this screen and shows any error on the previous activity. The static updating flag is shared by
 * every instance; setUpdating sets it and onDestroy clears it.
 */
package com.app.hero.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import auth.ThirdPartyLogin
import app.callback.UserInfoCallback
import app.chorus.download.UserSession
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.AppUtils
import app.util.DataCache
import app.util.JsonUtil
import util.Logger
import app.util.MessageHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.ActivityStack
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.context.HeroApplication
import model.UserInfo
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicReference

class FBUpdateActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily in startFbUpdate before the worker thread starts, because requestFbUpdate
     * reads it through a safe call.
     */
    private var api: HttpClientUtil? = null
    /**
     * Assigned on each next-button tap; onActivityResult forwards results to it, so it has to stay
     * referenced until the login callback fires.
     */
    private var fbLoginHelper: ThirdPartyLogin? = null

    companion object {
        /**
         * Process-wide rather than per instance; only setUpdating can set it to true, and
         * onDestroy resets it to false.
         */
        private var updating = false

        val isUpdating: Boolean
            get() = updating

        fun setUpdating(updating: Boolean) {
            FBUpdateActivity.updating = updating
        }

        /**
         * A null userInfo finishes the screen without a request; otherwise the progress dialog is
         * shown on the main thread before the worker thread starts.
         */
        private fun startFbUpdate(activity: FBUpdateActivity, userInfo: UserInfo?) {
            if (null == activity.api) {
                activity.api = HttpClientUtil()
            }
            if (null != userInfo) {
                // Carries the error message from the worker thread back to the main thread; it
                // stays null when the update succeeds.
                val resultStr = AtomicReference<String?>(null)
                activity.showProgress(null)
                Thread { requestFbUpdate(userInfo, activity, resultStr) }
                    .start()
            } else {
                activity.finish()
            }
        }

        private fun requestFbUpdate(
            userInfo: UserInfo, activity: FBUpdateActivity, resultStr: AtomicReference<String?>
        ) {
            val requestURL = UrlConfig.getUrlForPath(ApiEndpoint.UPDATE_USER_FBID)
            // The form body, for example "userId=42&facebookId=abc", is encrypted as a whole
            // before it is posted.
            val postParams =
                "userId=" + UserSession.getInstance().userId + "&facebookId=" + userInfo.facebookId
            try {
                val str = activity.api?.sendPostForString(
                    requestURL, AppUtils.encryptBytes(postParams)
                )
                Logger.kLog("更新FBID的结果:$str")
                // A null or malformed response throws here and falls into the catch block, which
                // stores the default failure text.
                val jsonObject = JSONObject(str)
                val o = JsonUtil.optInt(jsonObject, "o")
                // Any nonzero "o" counts as failure; the message comes from "m" and falls back to
                // the default text when "m" is missing or empty, while an "o" of 0 leaves the
                // result null.
                if (o != 0) {
                    resultStr.set(JsonUtil.optString(jsonObject, "m"))
                    if (null == resultStr.get() || resultStr.get()!!.isEmpty()) {
                        resultStr.set("Facebook授权更新失败")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (null == resultStr.get() || resultStr.get()!!.isEmpty()) {
                    resultStr.set("Facebook授权更新失败")
                }
            } finally {
                // Running this from finally means the progress dialog is dismissed and the screen
                // closed on success, on server failure and on exceptions alike.
                HeroApplication.postToMainThread {
                    finishFbUpdate(
                        activity, resultStr
                    )
                }
            }
        }

        /**
         * The warning is shown on the previous activity from ActivityStack because this one has
         * just been finished; a null message means success, so no dialog appears.
         */
        private fun finishFbUpdate(activity: FBUpdateActivity, resultStr: AtomicReference<String?>) {
            activity.dismissProgress()
            activity.finish()
            val str = resultStr.get()
            if (null != str) {
                MessageHelper.showWarningDialog(ActivityStack.getInstance().previousActivity, str)
            }
        }

        private fun onExitClicked(activity: FBUpdateActivity, v: View?) {
            activity.finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Before the first next-button tap the helper is null, so results are dropped.
        fbLoginHelper?.handleResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        if (null == v) return
        if (R.id.next_btn == v.id) {
            val dialogCardView = findViewById<View?>(R.id.root_cardView)
            // Hides the prompt card while the login flow runs, leaving only the transparent window
            // behind.
            dialogCardView?.visibility = View.GONE

            fbLoginHelper = ThirdPartyLogin()
            fbLoginHelper?.login(
                ThirdPartyLogin.LoginType.FB,
                object : UserInfoCallback {
                    override fun onError(error_info: String?) {
                        if (null != error_info) {
                            MessageHelper.showFailToast(error_info)
                        }
                        finish()
                    }

                    override fun onSuccess(userInfo: UserInfo?) {
                        if (null != userInfo) {
                            // Cached app data is deleted before the session user id is copied into
                            // the login result and the update is sent.
                            DataCache.deleteAppFile()
                            userInfo.setUserId(UserSession.getInstance().userId)
                            startFbUpdate(this@FBUpdateActivity, userInfo)
                        } else {
                            finish()
                        }
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView =
            LayoutInflater.from(this).inflate(R.layout.activity_f_b_update, null)
        // A transparent background lets the previous screen show around the card.
        rootView.setBackgroundColor(Color.TRANSPARENT)
        setContentView(rootView)

        val exitImgView = findViewById<Button?>(R.id.exit_btn)
        exitImgView?.setOnClickListener { v: View -> onExitClicked(this, v) }

        val nextBtn = findViewById<Button?>(R.id.next_btn)
        nextBtn?.setOnClickListener(this)

        val contentTxtView = findViewById<TextView>(R.id.content_txt)
        // Shows null text when the caller passed no "msg_str" extra.
        contentTxtView.text = intent.getStringExtra("msg_str")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.kLog("FBUpdateActivity onDestory")
        // Clearing the flag lets a later update start again after this screen closes.
        updating = false
    }
}
