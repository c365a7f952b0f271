package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.OkeLiveController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The room owner's user id as the room info names it, each time it changes; null while unknown. */
fun OkeLiveController.observeOwner(): Flow<Any?> =
    observeLiveInfo().map { it.creatorUserId }.distinctUntilChanged()
