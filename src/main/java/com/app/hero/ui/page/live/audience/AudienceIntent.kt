package com.app.hero.ui.page.live.audience

import com.app.hero.model.TrackInfo

/** What the audience screens ask of [AudienceViewModel]. */
sealed interface AudienceIntent {
    /** The user picked [menu] in the action menu of [item], the row at [index] of [lastIndex]. */
    data class LiveWebIntent(val menu: AudioMixer, val item: TrackInfo, val index: Int, val lastIndex: Int) : AudienceIntent

    /** The user tapped the user [userId]. */
    data class LiveEvent(val userId: Long) : AudienceIntent
}
