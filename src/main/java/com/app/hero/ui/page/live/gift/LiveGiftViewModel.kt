package com.app.hero.ui.page.live.gift

import app.chat.data.RoomDao
import app.gift.GiftInfo
import app.gift.GiftRepository
import app.gift.AutoGiftStatus
import app.gift.GiftSource
import app.gift.SignTipPopupWindow
import app.mvvm.UiViewModel
import app.pribetec.LogManager
import androidx.lifecycle.viewModelScope
import com.app.hero.model.CurrencyType
import com.app.hero.model.Payable
import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.model.MessageType
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.RoomUser
import com.app.hero.ui.page.live.utils.UserProfile
import gift.GiftItem
import gift.GiftResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The room's gift panel: how it shows (for the chat and sing views that make room for it) and the
 * price of each gift sent from it, which the room screen plays as an animation, and the room's gift
 * line of each gift given.
 */
class LiveGiftViewModel(
    giftRepository: GiftRepository,
    private val okeLive: LiveController,
    logManager: LogManager,
    roomDao: RoomDao,
) : UiViewModel() {

    /** The gifts sent in the room, as their messages arrive from the room. */
    data class GiftUiState(val giftFlow: Flow<UserProfile>)

    val uiState: StateFlow<GiftUiState> = MutableStateFlow(
        GiftUiState(okeLive.observeEvents().filterIsInstance<LiveMessage>().filter { it.type == MessageType.GIFT })
    )

    /** The room's running auto-gifts; null while none runs. */
    private val autoGiftStatus = MutableStateFlow<AutoGiftStatus?>(null)

    private val giftSource = MutableStateFlow(GiftSource(autoGifts = autoGiftStatus.asStateFlow()))

    val giftSourceFlow: StateFlow<GiftSource> = giftSource.asStateFlow()

    fun giftSources(): Flow<GiftSource> = giftSourceFlow

    fun sendAction(action: SignTipPopupWindow) {
        when (action) {
            SignTipPopupWindow.AutoGiftsClicked -> autoGiftStatus.value = null
        }
    }

    private val sentGifts = MutableSharedFlow<Payable>(extraBufferCapacity = 8)

    val sentGift: SharedFlow<Payable> = sentGifts.asSharedFlow()

    fun setPanelState(state: GiftPanelState) {
        giftSource.update { it.copy(panelState = state) }
    }

    /**
     * Sends the room's gift line for [count] of [gift] given to the receiver, with the reply's
     * [hint]; off the main thread, where the room's gift path would block.
     */
    fun sendGift(receiverId: String?, receiverName: String?, gift: GiftInfo, count: Int, hint: String?) {
        val item = GiftItem(
            giftId = gift.id?.toIntOrNull() ?: 0, name = gift.name.orEmpty(), icon = gift.iconUrl, giftPrice = gift.price,
            payType = if (gift.status == 1) CurrencyType.Diamond else CurrencyType.Coin, giftIntegral = gift.integral,
            giftAnimUrl = gift.animUrl, giftSvgaUrl = gift.svgaUrl, giftSortNo = gift.sortOrder, giftMaxCount = gift.maxCount,
            description = gift.desc,
        )
        viewModelScope.launch(Dispatchers.IO) {
            okeLive.sendGift(RoomUser(receiverId?.toLongOrNull() ?: 0L, receiverName.orEmpty()), item, count, GiftResult(hint))
        }
    }

    /** A gift went out from the panel at [price]. */
    fun onGiftSent(price: Payable) {
        sentGifts.tryEmit(price)
    }
}
