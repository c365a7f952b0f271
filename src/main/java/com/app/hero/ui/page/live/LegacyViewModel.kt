/*
 * Connects a room page to the process-wide room manager and handles the paid-song flow.
 * bindLiveManager registers this model as the manager's event listener and hands it the scope,
 * controller, DAO and downloader. onCleared undoes that binding only if this page was the last one
 * bound. Of the room events, only two do anything: entering the room preloads interactive items
 * and gift effects, and a song broadcast fetches pay info, asks the user to confirm, then charges
 * them and emits a PaymentEvent. Network failures in these coroutines go to handleError.
 */
package com.app.hero.ui.page.live

import androidx.lifecycle.viewModelScope
import com.app.hero.model.CurrencyType
import com.app.hero.model.Payable
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.LiveManagerMediator
import com.welrafen.okelive.QueueSong
import com.welrafen.okelive.QueueUser
import app.api.LiveApiClient
import app.bgmusic.GiftEffectManager
import app.bgmusic.LiveResourceManager
import app.chat.data.RoomDao
import dialog.DialogConfig
import app.download2.ResourceDownloader
import app.gift2.FriendInfo
import app.gift2.GiftMessage
import app.gift2.SongInfo
import app.gift2.UserInfo
import app.listener.RoomEventListener
import app.live.LiveManager
import app.mvvm.BaseViewModel4
import mvvm.handleError
import mvvm.launch
import exception.NetworkException
import app.notify.MessageManager
import model.PayInfo
import app.ids.CurrentUser
import kotlinx.coroutines.Job

/**
 * Most RoomEventListener callbacks are no-ops here, and PaymentEvent is the only effect type this
 * model emits.
 */
class LegacyViewModel(
    private val okeLive: LiveController,
    private val liveDao: RoomDao,
    private val repository: ResourceDownloader
) : BaseViewModel4<Any, Any, PaymentEvent>(), RoomEventListener {
    // LiveManager
    private val liveManager: LiveManagerMediator
        get() = LiveManager.getInstance() as LiveManagerMediator
    /**
     * Reads the manager's privateChatState on each access, so it follows whatever instance
     * LiveManager.getInstance returns at that moment; the cast in liveManager throws if that
     * instance is not a LiveManagerMediator.
     */
    val songFlow
        get() = liveManager.privateChatState

    /**
     * Sets boundPage before attaching, so that when an older page is cleared later it sees it was
     * replaced and leaves the manager alone.
     */
    fun bindLiveManager() {
        // 初始化 LiveManager
        boundPage = this
        liveManager.setRoomEventListener(this)
        // Passing viewModelScope ties any coroutine the manager starts in that scope to this
        // model's lifetime.
        liveManager.attach(viewModelScope, okeLive, liveDao, repository)
    }

    override fun onCleared() {
        // A page that a newer room page replaced goes after that one has bound the manager: it
        // only lets go of the controller, and the manager stays with the newer page.
        if (boundPage !== this) {
            okeLive.release()
            super.onCleared()
            return
        }
        // Drops the shared reference so it no longer points at a cleared model, then unsets the
        // listener before the manager and resources are released.
        boundPage = null
        liveManager.setRoomEventListener(null)
        // 销毁LiveManager
        liveManager.release4()
        // 释放互动道具
        LiveResourceManager.getInstance().clearItems()
        // 释放礼物特效
        GiftEffectManager.getInstance().release()
        // 释放直播
        okeLive.release()
        super.onCleared()
    }

    override fun onReconnect() = Unit
    override fun onDisConnected() = Unit
    override fun onRecordIsOpend() = Unit
    override fun onRoomMessage(isMainSong: Boolean, lrcStr: String?) = Unit
    override fun onFollowListUpdated(carUserList: ArrayList<Long>?) = Unit
    override fun onSeatUpdated(kFrinedInfo: FriendInfo?, msgInfo: GiftMessage?) = Unit
    override fun onMicStateChanged(isSingUser: Boolean, isDisConnection: Boolean) = Unit
    override fun onSeatOrder(kFrinedInfo: FriendInfo?, msgInfo: GiftMessage?) = Unit
    override fun onRoomUserSet(kFrinedInfo: FriendInfo?, msgInfo: GiftMessage?) = Unit
    override fun onUserLeft(msgInfo: GiftMessage?) = Unit
    override fun onUserKicked(msgInfo: GiftMessage?) = Unit
    override fun onUserQueue(msgInfo: GiftMessage?, user: QueueUser?) = Unit
    override fun onUserMicOpen(liveMsgInfo: GiftMessage?, isHeartType: Boolean) = Unit
    override fun onUserSpeak(liveMsgInfo: GiftMessage?, isHeartType: Boolean) = Unit
    override fun onUserListUpdated(userList: ArrayList<UserInfo>?) = Unit
    override fun onNoticeChanged(giftUrl: String?) = Unit
    override fun onUserMuted(msgInfo: GiftMessage?) = Unit
    override fun onUserBanned(msgInfo: GiftMessage?) = Unit
    override fun onUserHide(msgInfo: GiftMessage?) = Unit
    override fun onUserShow(msgInfo: GiftMessage?) = Unit
    override fun onUserOnline(info: GiftMessage?) = Unit
    override fun onRoomClosed() = Unit
    override fun onRoomLevelChanged(time: Int) = Unit
    override fun onUserRemoved(msgInfo: GiftMessage?) = Unit
    override fun onUserAdminSet(msgInfo: GiftMessage?) = Unit
    override fun onUserEnter(
        msgInfo: GiftMessage?,
        userInfo: UserInfo?,
        isCurrHonor: Boolean
    ) = Unit

    override fun onUserRoleChanged(msgInfo: GiftMessage?, userInfo: UserInfo?) = Unit
    override fun onUserRole(msgInfo: GiftMessage?) = Unit
    override fun onUserSendGift(msgInfo: GiftMessage?) = Unit
    override fun onUserRecordOpen(msgInfo: GiftMessage?) = Unit
    override fun onReqLm(song: QueueSong?, user: QueueUser?) = Unit
    override fun showNotice(notice: String?) = Unit
    override fun onUserRank(msgInfo: GiftMessage?, songInfo: SongInfo?) = Unit
    /**
     * Room status is always reported as 0.
     */
    override fun getRoomStatus(): Int = 0
    /**
     * A broadcast missing either the song id or the name is dropped without any message to the
     * user.
     */
    override fun onRoomBroadcast(songCount: Int, songId: String?, songName: String?) {
        if (songId == null) return
        if (songName == null) return

        launchSongCheck(songCount, songId, songName)
    }
    override fun onEnterSuccess() {
        // The live info is read once when entering, so later changes to it do not trigger another
        // preload.
        launch {
            // 预加载互动道具包
            val liveInfo = okeLive.observeLiveInfo().value
            // A missing effectFileVersion is passed as -1.
            LiveResourceManager.getInstance().checkUpdate(
                liveInfo.effectFileUrl,
                liveInfo.effectFileVersion ?: -1
            )
            // 预加载礼物特效
            GiftEffectManager.getInstance().initEffects()
        }
    }

    private val PayInfo.price: Payable
        get() {
            // A payType of 1 selects Diamond with diamondPrice; any other value selects Coin with
            // coinPrice. For example, payType 2 with coinPrice 50 gives Payable(Coin, 50).
            val currencyType = if (this.payType == 1) CurrencyType.Diamond else CurrencyType.Coin
            val price =
                if (currencyType == CurrencyType.Diamond) this.diamondPrice else this.coinPrice
            return Payable(currencyType, price.toLong())
        }

    /**
     * 加歌
     */
    private fun launchAddSong(manager: LiveApiClient, info: PayInfo) {
        launchSafely {
            val result =
                manager.consumeDiamondCoin(info.diamondPrice, info.coinPrice)
            // Only code 0 counts as success; a null result or any other code is reported as an
            // error.
            if (result != null && result.code == 0) {
                // Count and rank are stored under the signed-in user's id.
                MessageManager.getInstance().putCount(liveId, result.count)
                MessageManager.getInstance().putInt(liveId, result.rank)
                LiveManager.getInstance().refreshSingState()
                handleOrder(PaymentEvent.Payment(info.price))
            } else {
                // The server's message is shown if it is non-empty; otherwise the local failure
                // string is used.
                val message = result?.message.orEmpty().ifEmpty { R.string.add_song_fail.text }
                handleError(RuntimeException(message))
            }
        }
    }
    // A paid song reaches the room screen (and from it LiveViewModel) as a payment event.
    private suspend fun handleOrder(event: PaymentEvent) = sendEffect(event)

    // The balances MessageManager keeps are the signed-in user's.
    private val liveId: String get() = CurrentUser.getUserId()

    private fun launchSongCheck(songCount: Int, songId: String, songName: String) {
        launchSafely {
            // A new client is created for each check, and the same instance is reused for the
            // charge if the user confirms.
            val manager = LiveApiClient()
            val data = manager.getMulSongPayInfo(songCount, songId, songName)
            // Null pay info is treated as a failed fetch; when the info exists but has no message,
            // the dialog opens with an empty message.
            if (data != null) {
                showDialog(
                    DialogConfig(
                        R.string.dia_warm_prompt,
                        negativeText = R.string.dia_cancel_str,
                        positiveText = R.string.live_pay_add_song,
                        message = data.message.orEmpty(),
                        onForward = { launchAddSong(manager, data) }
                    )
                )
            } else {
                handleError(RuntimeException(R.string.get_data_fail.text))
            }
        }
    }

    /**
     * Only NetworkException is caught and sent to handleError; any other exception goes on to
     * launch's own handling.
     */
    private fun launchSafely(block: suspend () -> Unit): Job {
        return launch {
            try {
                block()
            } catch (e: NetworkException) {
                handleError(e)
            }
        }
    }

    /**
     * boundPage is shared by every instance, so only the most recently bound page releases the
     * manager when it is cleared.
     */
    companion object {
        /** The room page's model that bound the room manager last. */
        private var boundPage: LegacyViewModel? = null
    }
}
