package app.live.gift3

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The room's share sheet is a bottom sheet dialog: ShareFragment's base under its name. */
typealias ShareBaseFragment = BottomSheetDialogFragment
