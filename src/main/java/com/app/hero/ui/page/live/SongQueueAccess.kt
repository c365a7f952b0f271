package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveActionEvent

/** The view model's pending song messages and their processing, as SongQueueCollector reaches them. */
internal fun getPendingList(model: LiveViewModel): MutableList<String> = model.pendingMessages()

internal suspend fun callProcessMessageQueue(model: LiveViewModel) = model.runMessageQueue()

/** The queued song message of a room action event. */
internal val LiveActionEvent.song: String get() = message
