package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveController
import com.app.hero.ui.page.live.utils.OkeLiveSdk

/**
 * The room controller of a live view model: the process-wide room SDK instance, the same one
 * HostMusicIntent hands to the view model when it is built.
 */
fun LiveViewModel.getLiveController(): LiveController = OkeLiveSdk.getInstance()

@JvmName("liveControllerOf")
internal fun getLiveController(model: LiveViewModel): LiveController = model.getLiveController()

internal fun showDialog(model: LiveViewModel, config: dialog.DialogConfig) = model.showDialog(config)

internal fun callSyncCurrentSong(model: LiveViewModel) = model.syncCurrentSong(true)

internal fun callRefreshStatus(model: LiveViewModel) = model.refreshState()

/** The room owner's user id, 0 while unknown. */
internal fun getOwnerId(model: LiveViewModel): Long = model.getRoomInfoFlow().value.creatorUserId?.toLongOrNull() ?: 0L
