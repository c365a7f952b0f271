/*
 * Runs a show and hide cycle for the room ad point. It stores the info, keeps it up for its show
 * duration or until the current song arrives, hides it, then decides whether to show it again.
 * Each pass rereads roomAdPointInfo from viewState, so clearing it or its durations ends the loop.
 */
package com.app.hero.ui.page.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.selects.onTimeout

/**
 * 按展示时长与播放状态循环更新 roomAdPointInfo 的显示状态
 */
internal class RoomTimeoutLoop(
    private val model: LiveViewModel,
    private val scope: CoroutineScope,
) {
    suspend fun invoke(info: RoomAdPointInfo) {
        model.viewState.update { it.copy(roomAdPointInfo = info) }
        while (scope.isActive) {
            val roomAdPointInfo = model.viewState.value.roomAdPointInfo ?: return
            val showDurationMillis = roomAdPointInfo.getShowDurationMillis() ?: return
            // Whichever finishes first ends the visible phase: the fetched current song, or the
            // show duration elapsing, which also cancels the fetch.
            select<Unit> {
                val currentSongDeferred = scope.async {
                    CurrentSongFetcher(model).invoke(this)
                }
                currentSongDeferred.onAwait {
                    SongNoOpAction().invoke(it)
                }
                onTimeout(showDurationMillis) {
                    currentSongDeferred.cancel()
                    NoOpDelayAction().invoke()
                }
            }
            // Only isVisible changes here; copying keeps the rest of the info intact.
            model.viewState.update { it.copy(roomAdPointInfo = it.roomAdPointInfo?.copy(isVisible = false)) }
            val roomAdPointInfo2 = model.viewState.value.roomAdPointInfo ?: return
            val showIntervalMillis = roomAdPointInfo2.getShowIntervalMillis() ?: return
            val isPlaying = PlaybackHelper.isPlaying(getLiveController(model))
            val hasSong = select<Boolean> {
                // While playing, it waits for LiveSongStarter with no timeout, and PlaybackGuard
                // makes the result true. Otherwise it waits showIntervalMillis, then shows the
                // info again only if playback is still stopped.
                if (isPlaying) {
                    val roomLiveDeferred = scope.async {
                        LiveSongStarter(model).invoke()
                    }
                    roomLiveDeferred.onAwait {
                        PlaybackGuard().invoke(it)
                    }
                } else {
                    onTimeout(showIntervalMillis) {
                        PlaybackCheckAction(model).invoke()
                    }
                }
            }
            model.viewState.update { it.copy(roomAdPointInfo = it.roomAdPointInfo?.copy(isVisible = hasSong)) }
        }
    }
}
