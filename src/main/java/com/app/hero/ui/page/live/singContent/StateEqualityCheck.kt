/*
 * Treats two view states as equal when their liveDuration and livePosition both compare equal with
 * ==, ignoring other fields.
 */
package com.app.hero.ui.page.live.singContent

import com.app.hero.ui.page.live.LiveViewState

object StateEqualityCheck : (LiveViewState, LiveViewState) -> Boolean {

    override fun invoke(old: LiveViewState, new: LiveViewState): Boolean =
        old.liveDuration == new.liveDuration && old.livePosition == new.livePosition
}
