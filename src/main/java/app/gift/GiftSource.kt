package app.gift

import com.app.hero.ui.page.live.gift.GiftPanelState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * What the gift view model reports about the gift panel to the room's other parts: how the panel
 * shows, and the room's running auto-gifts (null while none runs).
 */
data class GiftSource(
    val panelState: GiftPanelState = GiftPanelState.Hidden,
    val autoGifts: Flow<AutoGiftStatus?> = flowOf(null),
) {
    /** The panel state under the name the chat list reads. */
    val state: GiftPanelState get() = panelState

    fun panelState(): GiftPanelState = panelState

    fun statuses(): Flow<AutoGiftStatus?> = autoGifts
}
