package com.app.hero.ui.page.live

import app.ids.awaitOrNull
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LiveSongEvent
import com.app.hero.ui.page.live.utils.SongListEvents
import dialog.PromptDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mvvm.mutableState
import app.log.a_2

class LiveViewModel : LiveMviViewModel() {

    private val recentKeys by lazy { ArrayList<String>() }

    private val roomErrorHandler: suspend (Throwable) -> Unit = { error ->
        handleError(error, true)
    }

    fun playSongLive(item: SongItem) {
        mainScope.launch {
            // Items that are not SongLive are ignored.
            val live = item as? SongLive ?: return@launch
            getLiveController().loadSongLive(live)
            // Entries are sent one after another with a short gap.
            for (entry in live.entries) {
                // The gap comes before each entry, including the first, so 5 entries take about 1
                // s.
                delay(200L)
                sendIntent(LiveIntent.ShowEntry(entry))
            }
        }
    }

    private suspend fun collectSongEvents(events: Flow<LiveSongEvent>) {
        events.collect { event ->
            if (event is SongListEvents.Select) {
                sendIntent(LiveIntent.SelectSong(event.song, event.position))
            } else if (event == LiveSongEvent.DeleteRequest) {
                showDialog(
                    PromptDialog(
                        R.string.dia_prompt_str,
                        R.string.be_manager_del_song,
                        confirmText = R.string.dia_ok_str
                    )
                )
            }
        }
    }

    fun saveRoomEnterHistory(delaySeconds: Int) {
        mainScope.launch {
            // Int times Long gives a Long, so large values cannot overflow Int. For example, 5
            // becomes 5000 ms. Zero or negative values do not wait.
            delay(delaySeconds * 1000L)
            // A failed save is only logged and is not retried.
            repository.saveRoomEnterHistory(roomId, enterType).exceptionOrNull()?.let {
                a_2.a.d(it, "saveRoomEnterHistory")
            }
        }
    }

    private suspend fun CoroutineScope.runBoolean(currentSong: LiveCurrentSong?) {
        val state = mutableState()
        // A null song clears both the sing content and the stage info.
        if (currentSong == null) {
            state.update { oldState ->
                oldState.copy(
                    singContent = LiveSingContent.NoContent,
                    stageInfo = null
                )
            }
            return
        }
        val figurePayload = currentSong.getFigure()
        // The stage request starts only when no current song is set. It runs alongside the figure
        // display, so the fetch overlaps the 3.6 s wait.
        val stageDeferred = if (currentSong.getCurrentSong() != null) {
            null
        } else {
            async {
                repository.stageFlow(buildStageRequest(currentSong)).first()
            }
        }
        if (figurePayload != null) {
            state.update { oldState ->
                oldState.copy(
                    singContent = LiveSingContent.FigureShow(
                        payload = figurePayload,
                        currentSong = currentSong
                    )
                )
            }
            // Keep the figure on screen for a while before switching to the song view.
            figureJob = launch {
                delay(3600L)
            }
            try {
                // If the wait throws an exception, it is logged and the switch to the song view
                // still happens.
                figureJob?.join()
            } catch (e: Exception) {
                a_2.a.d(e, "runBoolean JobCancellationException: FigureShow")
            }
        }

        figureJob = null

        val liveControl = getLiveController()
        // The song view is set before the stage result is awaited, so a slow stage request does
        // not hold it back.
        state.update { oldState ->
            oldState.copy(
                singContent = LiveSingContent.SongState(
                    playerState = liveControl.observeCurrentSong(),
                    lmState = liveControl.getLmState()
                )
            )
        }
        if (stageDeferred != null) {
            // The stage info is only updated when a non-null stage comes back.
            stageDeferred.awaitOrNull { }?.let { stage ->
                state.update { oldState ->
                    oldState.copy(stageInfo = stage)
                }
            }
        }
    }

    private fun CoroutineScope.currentSongAsync(): Deferred<LiveCurrentSong> = async {
        getLiveController().awaitCurrentSong(true)
    }

}
