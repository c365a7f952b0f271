package app.live.gift3

import app.live.event.LiveBottomSheetDialog

/** The pages of the room's bottom sheet in this package extend the sheet's page base. */
typealias BaseFragment = LiveBottomSheetDialog.BaseFragment
