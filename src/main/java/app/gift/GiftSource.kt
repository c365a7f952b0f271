package app.gift

import com.app.hero.ui.page.live.gift.GiftPanelState

/**
 * What the gift view model reports about the gift panel to the room's other parts: how the panel
 * shows.
 */
data class GiftSource(
    val panelState: GiftPanelState = GiftPanelState.Hidden,
) {
    /** The panel state under the name the chat list reads. */
    val state: GiftPanelState get() = panelState
}
