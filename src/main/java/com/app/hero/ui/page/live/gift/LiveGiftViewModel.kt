package com.app.hero.ui.page.live.gift

import app.chat.data.RoomDao
import app.gift.GiftRepository
import app.gift.AutoGiftStatus
import app.gift.GiftSource
import app.gift.SignTipPopupWindow
import app.mvvm.UiViewModel
import app.pribetec.LogManager
import com.app.hero.model.Payable
import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.model.MessageType
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.UserProfile
import kotlinx.coroutines.flow.Flow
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
 * price of each gift sent from it, which the room screen plays as an animation.
 */
class LiveGiftViewModel(
    giftRepository: GiftRepository,
    okeLive: LiveController,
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

    /** A gift went out from the panel at [price]. */
    fun onGiftSent(price: Payable) {
        sentGifts.tryEmit(price)
    }
}
