package app.gift

/** What the room's gift views tell the gift view model (LiveGiftViewModel.sendAction). */
sealed interface SignTipPopupWindow {
    /** The auto-gifts button was tapped: the user has seen the running auto-gifts and dismisses them. */
    object AutoGiftsClicked : SignTipPopupWindow
}
