package com.app.hero.ui.page.live.priority

/** What the priority screen asks of [PriorityViewModel]. */
sealed interface GoogleBillingHelper {
    /** A row of the user [id] was shown: load that user's preview. */
    class PriorityRequest(val id: Long) : GoogleBillingHelper
}
