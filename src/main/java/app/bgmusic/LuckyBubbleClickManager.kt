/*
 * Claims lucky-bubble rewards from the server and retries failed claims in the background. A click
 * runs sendBubbleReward on its own thread. On any failure the claim is stored as a
 * "userId-luckId-luckyType" record in ErrorBubbleStore, and start2 makes sure a single worker
 * thread is running. That worker runs uploadLoop, which sends all stored records in one batch
 * through reportFailedRewards about once a second, deletes them once the server accepts them, and
 * ends when the store is empty. The thread field, guarded by the instance lock, is the state that
 * click threads and the worker share.
 */
package app.bgmusic

import android.text.TextUtils
import app.api.EventBus
import app.chorus.download.UserSession
import app.gift2.GiftMessage
import app.live.LiveManager
import app.live.store.ErrorBubbleStore
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.AppUtils
import app.util.JsonUtil
import app.util.Logger
import com.app.hero.ui.R
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

class LuckyBubbleClickManager {
    companion object {
        /**
         * Created lazily on the first getInstance call and kept from then on.
         */
        private var instance: LuckyBubbleClickManager? = null
        fun getInstance(): LuckyBubbleClickManager {
            return instance ?: LuckyBubbleClickManager().also {
                instance = it
            }
        }
    }

    /**
     * The retry worker; null means none is running. It is set and cleared only while holding this
     * instance's lock, so start2 and uploadLoop agree on whether a worker exists.
     */
    private var thread: Thread? = null

    @Synchronized
    fun start2() {
        // Starts a worker only when none exists, so repeated failures share one upload loop.
        if (thread == null) {
            thread = Thread {
                uploadLoop()
            }
            thread!!.start()
        }
    }

    fun onBubbleClick(bubbleInfo: LuckyBubble.BubbleInfo) {
        // Runs the network call off the caller's thread; each click gets its own thread.
        Thread{
            sendBubbleReward(bubbleInfo)
        }.start()
    }

    private fun uploadLoop() {
        while (true) {
            try {
                val dao = ErrorBubbleStore()
                val list = dao.loadBubbles()
                // All stored records go out as one batch. They are deleted only when the server
                // accepts them; otherwise the same batch is sent again after the next sleep.
                if (list.size > 0) {
                    val success = reportFailedRewards(list)
                    if (success) {
                        dao.deleteBubbles(list)
                    }
                } else {
                    // Re-checks the store under the same lock as start2 before clearing thread. A
                    // failed claim stores its record before calling start2, so either this check
                    // sees the record and the loop continues, or thread is already null and start2
                    // launches a new worker.
                    val empty = synchronized(this) {
                        if (ErrorBubbleStore().loadBubbles().size == 0) {
                            thread = null
                            true
                        } else {
                            false
                        }
                    }
                    if (empty) {
                        // The finally block still runs, so the worker sleeps one more second
                        // before ending.
                        break
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            } finally {
                // Runs after every pass, including failed reports and exceptions, so attempts are
                // spaced one second apart.
                try {
                    Thread.sleep(1000)
                } catch (e1: java.lang.Exception) {
                    e1.printStackTrace()
                }
            }
        }
    }

    private fun sendBubbleReward(bubbleInfo: LuckyBubble.BubbleInfo) {
        try {
            val client = HttpClientUtil()
            // Form-encoded body: luckId 7, luckyType 2 and user u1 give
            // "luckId=7&luckyType=2&userId=u1", encrypted with KCryptor before posting.
            val paramsStr = "luckId=" + bubbleInfo.luckId +
                    "&luckyType=" + bubbleInfo.luckyType +
                    "&userId=" + UserSession.getInstance().userId
            Logger.kLog("点击了泡泡:$paramsStr")

            val url = UrlConfig.getUrl(ApiEndpoint.SEND_LUCK_PAOPAO_REWARD)
            var respData = client.sendPostForBytes(url, KCryptor.encrypt(paramsStr.toByteArray()))
            // A null response ends the call without storing a retry record.
            if (respData != null) {
                // The response is decrypted only when KCryptor reports it as encrypted, so plain
                // responses are read as they are.
                if (KCryptor.isEncrypted(respData)) {
                    respData = KCryptor.decrypt(respData)
                }
                val result = String(respData)
                Logger.kLog("领取泡泡奖励:$result")
                val jsonObject = JSONObject(result)
                val o = JsonUtil.getInt(jsonObject, "o")
                // An "o" of 0 marks success; any other value throws, so the catch block stores the
                // claim for retry.
                if (o == 0) {
                    val rewardTip = JsonUtil.getString(jsonObject, "rewardTip")
                    if (!rewardTip.isNullOrEmpty()) {
                        val isAllTip = JsonUtil.getInt(jsonObject, "isAllTip")
                        val giftMessage = GiftMessage()
                        giftMessage.userId =
                            LiveManager.getInstance().currentSingerId
                        giftMessage.sendUserId = LiveManager.getInstance().userId
                        val keyArrays = ArrayList<String>()
                        val keyColorArrays = ArrayList<Int>()
                        keyColorArrays.add(
                            AppUtils.getColorCompat(R.color.live_chat_msg_color)
                        )
                        val linkKeyArrays = ArrayList<String>()
                        giftMessage.userlvArrays = ArrayList()
                        giftMessage.keyArrays = keyArrays
                        giftMessage.keyColorArrays = keyColorArrays
                        giftMessage.linkKeyArrays = linkKeyArrays
                        giftMessage.msgContent = rewardTip
                        giftMessage.type = 0
                        // isAllTip 0 posts the tip only as a local system message, 1 sends it to
                        // the room, and any other value shows nothing.
                        if (isAllTip == 0) {
                            LiveManager.getInstance().postSystemMsg(giftMessage)
                        } else if (isAllTip == 1) {
                            LiveManager.getInstance().sendMsg(giftMessage)
                        }
                    }
                    val hasPackGift = JsonUtil.getInt(jsonObject, "hasPackGift")
                    // Posts an event so the gift panel reloads its bubble pack gifts.
                    if (hasPackGift == 1) {
                        EventBus.getInstance()
                            .post("LiveRoomButtomGiftViewReloadBubblePackGift", null)
                    }
                } else {
                    throw Exception("领取泡泡失败")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including network errors and unparsable JSON, stores the claim (for
            // example "u1-7-2") and makes sure the retry worker is running.
            val paramsStr = UserSession.getInstance().userId + "-" + bubbleInfo.luckId + "-" + bubbleInfo.luckyType
            ErrorBubbleStore().insertBubble(paramsStr)
            start2()
        }
    }

    private fun reportFailedRewards(allInfo: ArrayList<String>): Boolean {
        var result: String? = null
        val client = HttpClientUtil()
        // Joins records with commas: ["u1-7-2", "u1-8-1"] becomes "u1-7-2,u1-8-1".
        val params = TextUtils.join(",", allInfo)
        val url = UrlConfig.getUrl(ApiEndpoint.SEND_LUCK_PAOPAO_REWARD_ERROR_UP)
        var respData: ByteArray? = null
        try {
            respData = client.sendPostForBytes(
                url,
                KCryptor.encrypt(
                    params.toByteArray()
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            val error = e.localizedMessage
            // An exception whose message contains "code=404" counts as success, so uploadLoop
            // deletes the batch instead of sending it again. Other exceptions leave respData null
            // and end in a false return.
            if (error != null && error.contains("code=404", false)) {
                return true
            }
        }
        if (respData != null) {
            if (KCryptor.isEncrypted(respData)) {
                respData = KCryptor.decrypt(respData)
            }
            result = String(respData!!)
            Logger.kLog("上报领取失败的泡泡记录:$result")
            val jsonObject = JSONObject(result)
            val o = JsonUtil.getInt(jsonObject, "o")
            if (o == 0) {
                val tip = JsonUtil.getString(jsonObject, "tip")
                // The tip is shown only in host mode, as a local system message with the current
                // user as both sender and recipient.
                if (tip != null && tip.isNotEmpty() && LiveManager.getInstance().isHostMode) {
                    val giftMessage = GiftMessage()
                    giftMessage.userId = UserSession.getInstance().userId
                    giftMessage.sendUserId = UserSession.getInstance().userId
                    val keyArrays = ArrayList<String>()
                    val keyColorArrays = ArrayList<Int>()
                    keyColorArrays.add(
                        AppUtils.getColorCompat(R.color.live_chat_msg_color)
                    )
                    val linkKeyArrays = ArrayList<String>()
                    giftMessage.userlvArrays = ArrayList()
                    giftMessage.keyArrays = keyArrays
                    giftMessage.keyColorArrays = keyColorArrays
                    giftMessage.linkKeyArrays = linkKeyArrays
                    giftMessage.msgContent = tip
                    giftMessage.type = 0
                    LiveManager.getInstance().postSystemMsg(giftMessage)
                }
                return true
            }
        }
        // A null response or a non-zero "o" keeps the records for the next pass. A JSON parse
        // error propagates to uploadLoop's catch, which also keeps them.
        return false
    }
}
