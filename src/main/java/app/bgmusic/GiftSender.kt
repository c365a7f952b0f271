package app.bgmusic

import android.app.Activity
import app.api.LiveApiClient
import app.chorus.download.UserSession
import app.dialog.ConfirmDialog
import app.gift.GiftInfo
import app.gift2.FreeGiftQuota
import app.gift2.RoomInfo
import app.gift2.SongInfo
import app.live.gift2.GiftPanelHost
import app.util.AppUtils
import app.util.Logger
import app.util.MessageHelper
import com.app.hero.ui.R
import com.app.hero.ui.context.HeroApplication

/**
 * Sends the room's gifts to a receiver (usually the singer of the song on stage) and keeps the
 * gift panel told: sending state, price paid, the user's free counts and balances. Network work
 * runs off the main thread; callbacks come back on it.
 */
class GiftSender(
    private val activity: Activity?,
    private val roomInfo: RoomInfo?,
    private var sendCallback: GiftSendCallback?,
    /** Whether a failed send is shown to the user as a dialog rather than a toast. */
    private val showFailureDialog: Boolean,
    /** Whether the sender reports to a gift panel, which then also wants the free counts. */
    private val forPanel: Boolean,
    private val giftList: List<GiftInfo>?,
) {
    /** What the gift panel hears from the sender. */
    interface GiftSendCallback {
        /** A send went through; price is what it cost (0 for free and pack gifts). */
        fun onPriceChanged(priceType: Int, price: Int)

        /** data is free count, coins, diamonds and welfare diamonds; isResult false when unknown. */
        fun onNumChanged(data: Array<Any?>?, isResult: Boolean)

        /** A free (honor) gift was given, so its remaining quota changed. */
        fun onFreeCountChanged(giveInfo: GiftInfo?)

        /** The room or the panel went away while sending. */
        fun finish()

        fun onGivingStateChanged(giveGifting: Boolean)
    }

    /** Lets the panel veto a free gift that the current tab may not send. */
    fun interface GiftCheckCallback {
        fun canSendGift(giftId: String, typeIndex: Int): Boolean
    }

    /** Answer of a purchase question: 1 when the user agreed to buy, 0 otherwise. */
    fun interface PurchaseCallback {
        fun onResult(cmd: Int)
    }

    private var checkCallback: GiftCheckCallback? = null
    private var freeGiftQuota: FreeGiftQuota? = null
    private var receiverId: String? = null
    private var receiverName: String? = null
    private var song: SongInfo? = null
    @Volatile
    private var sending = false

    fun setCheckCallback(callback: GiftCheckCallback?) {
        checkCallback = callback
    }

    fun setFreeGiftQuota(quota: FreeGiftQuota?) {
        freeGiftQuota = quota
    }

    /** Who the next gifts go to, and for which song (its queue id names the record). */
    fun setReceiver(userId: String?, userName: String?, song: SongInfo?) {
        receiverId = userId
        receiverName = userName
        this.song = song
    }

    /** The singer of [song] receives the next gifts; songName only names the song in logs. */
    fun setSong(songName: String?, singerId: String?, song: SongInfo?) {
        Logger.kLog("GiftSender song:$songName singer:$singerId")
        setReceiver(singerId, null, song)
    }

    /** Sends one of gift [giftId] again (a tap on a gift message); type is the message type. */
    fun sendGift(giftId: String?, type: Int) {
        val gift = giftList?.firstOrNull { it.id == giftId } ?: return
        Logger.kLog("GiftSender resend gift:$giftId msgType:$type")
        giveGift(gift, "1")
    }

    /** The common-gift ids kept in prefs, joined as "a|b|c". */
    fun joinGiftIds(ids: ArrayList<String>?): String? = ids?.joinToString("|")

    /** Gives [count] of [gift] to the receiver set last. */
    fun giveGift(gift: GiftInfo, count: String) {
        val toUserId = receiverId
        val userId = UserSession.getInstance().getUserId()
        val number = count.toIntOrNull() ?: return
        if (toUserId.isNullOrEmpty() || userId.isNullOrEmpty() || number <= 0 || sending) {
            return
        }
        val giftId = gift.id ?: return
        sending = true
        gift.num = count
        sendCallback?.onGivingStateChanged(true)
        val song = this.song
        val roomId = roomInfo?.roomId
        Thread {
            val result = try {
                LiveApiClient().giveUserGift(
                    userId, toUserId, giftId, number, roomId, song?.updateTime?.toString(),
                    "", 1, song?.songId, null, song?.songSourceType ?: 0, toUserId, 1, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            HeroApplication.postToMainThread {
                sending = false
                sendCallback?.onGivingStateChanged(false)
                if (result != null && result.errorCode == 0) {
                    sendCallback?.onPriceChanged(gift.status, gift.price * number)
                    (activity as? GiftPanelHost)?.onGiftGiven(toUserId, receiverName, gift, number, result)
                    if (gift.price <= 0) {
                        sendCallback?.onFreeCountChanged(gift)
                    }
                    if (forPanel) {
                        reloadPackGift(userId)
                    }
                } else {
                    val message = result?.message?.takeIf { it.isNotBlank() } ?: "送礼失败"
                    if (showFailureDialog && activity != null) {
                        MessageHelper.showWarningDialog(activity, message)
                    } else {
                        MessageHelper.showWarningToast(message)
                    }
                }
            }
        }.start()
    }

    /**
     * Asks the server for the user's free gift count and balances (which also refreshes the gift
     * packs) and hands them to the panel.
     */
    fun reloadPackGift(userId: String?) {
        if (userId.isNullOrEmpty()) return
        Thread {
            val counts = try {
                LiveApiClient().getFreeGiftCount(userId)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            HeroApplication.postToMainThread {
                if (counts != null && counts.size >= 6 && counts[0] == 0) {
                    sendCallback?.onNumChanged(arrayOf(counts[2], counts[3], counts[4], counts[5]), true)
                } else {
                    sendCallback?.onNumChanged(null, false)
                }
            }
        }.start()
    }

    companion object {
        /**
         * Asks whether to buy [gift] (an honor gift the user has none of) at its price; the answer
         * is 1 when the user agreed.
         */
        fun requestPurchase(gift: GiftInfo?, activity: Activity?, callback: PurchaseCallback) {
            if (gift == null || activity == null) {
                callback.onResult(0)
                return
            }
            val dialog = ConfirmDialog(activity) { which ->
                callback.onResult(if (which == ConfirmDialog.BUTTON_CONFIRM) 1 else 0)
            }
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str))
            dialog.setMessage("购买“" + gift.name + "”需要" + gift.price + "钻石，确定购买吗？")
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str))
            dialog.show()
        }
    }
}
