package com.app.hero.ui.page.live.song

import androidx.lifecycle.SavedStateHandle
import app.jalnorix.JalnoRixQaRepository
import app.mvvm.UiViewModel
import com.app.hero.ui.page.live.utils.LiveController

/**
 * The room's song book, shared by the room screen and the web song book: its messages (toasts,
 * alerts, loading) show on whichever of them is started. Built by DaggerLiveComponent with the
 * AI Q&A repository, the room controller and the screen's saved state.
 */
class LiveSongViewModel(
    repository: JalnoRixQaRepository,
    okeLive: LiveController,
    savedStateHandle: SavedStateHandle,
) : UiViewModel()
