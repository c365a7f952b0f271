package com.app.hero.ui.page.live.gift

/**
 * How the room's gift panel shows: Hidden (not on screen), Closed (only its bar), Compact (one row
 * of gifts) or Expanded (the whole panel).
 */
enum class GiftPanelState {
    Hidden,
    Closed,
    Compact,
    Expanded,
}
