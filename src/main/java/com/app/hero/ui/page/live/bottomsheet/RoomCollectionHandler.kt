/*
 * Chooses between cancelling and confirming attention for a member.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.ui.page.live.LiveMember
import kotlinx.coroutines.CoroutineScope

internal class RoomCollectionHandler(
    private val flag: Boolean,
    private val member: LiveMember,
    private val model: LiveBottomSheetViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Cancelling needs both flag true and isAttention true. For example, flag false with
        // isAttention true still goes to confirmAttentionStatic.
        if (flag && member.isAttention) {
            model.invokeCancelAttention(member)
        } else {
            model.confirmAttentionStatic(member)
        }
    }
}
