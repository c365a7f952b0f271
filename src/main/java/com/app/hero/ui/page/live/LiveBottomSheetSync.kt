package com.app.hero.ui.page.live

import androidx.core.os.bundleOf
import app.live.event.BottomSheetList
import app.live.event.LiveBottomSheetDialog
import app.live.event.LiveRoomEvent

/**
 * Keeps one dialog per sheet position, tagged by index, so an update only touches positions whose
 * sheet changed.
 */
internal class LiveBottomSheetSync(
    private val activity: LiveActivity
) : suspend (BottomSheetList) -> Unit {
    override suspend fun invoke(list: BottomSheetList) {
        with(activity) {
            list.content.forEachIndexed { index, event ->
                val tag = "LiveBottomSheetDialog#$index"
                val shown = supportFragmentManager.findFragmentByTag(tag) as? LiveBottomSheetDialog
                // The dialog at this index already shows this sheet
                if (shown?.compareTo(event) == 0) return@forEachIndexed
                // Runs before the CloseEvent check, so a close still reaches the old dialog but
                // shows no new one.
                shown?.dismiss()
                if (event is LiveRoomEvent.CloseEvent) return@forEachIndexed
                LiveBottomSheetDialog().also {
                    // The index, the same one used in the tag (index 2 pairs with
                    // "LiveBottomSheetDialog#2"), and the event the sheet shows.
                    it.arguments = bundleOf("bottom_sheet#index" to index)
                    it.event = event
                }.show(supportFragmentManager, tag)
            }
        }
    }
}
