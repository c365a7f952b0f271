package com.app.hero.ui.page.live.compere.hostMusic

import app.live.LiveManager
import download.DownloadRepository
import download.LocalMusicRepository

/** The host's background songs on this device, as the room's manager hands them to the music lists. */
fun LiveManager.downloadRepository(): DownloadRepository = LocalMusicRepository
