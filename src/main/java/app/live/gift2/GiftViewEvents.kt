package app.live.gift2

import app.gift.GiftInfo

/**
 * What the gift grid of the room's gift panel reports to the panel.
 */
interface GiftViewEvents {
    /** A gift was tapped at offsetX; isSend when the tap was on its send button. */
    fun onGiftSelected(info: GiftInfo, offsetX: Int, isSend: Boolean, isAllowedSendGift: Boolean)

    /** The grid's scroll state (RecyclerView.SCROLL_STATE_*). */
    fun onStateChanged(newState: Int)

    /** The grid scrolled into another gift class section. */
    fun onSectionSelected(section: Int)
}
