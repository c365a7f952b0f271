/*
 * Maps the song through LiveRoomMapper, runs loadSongResources with the downloader, and reports
 * success or failure to the callback.
 */
package com.app.hero.ui.page.live.utils

import app.download2.ResourceDownloader
import com.app.hero.ui.page.live.LiveRoomMapper
import model.Song
import kotlinx.coroutines.CoroutineScope

/**
 * 歌曲准备任务
 */
internal class SongAiqaCallback(
	private val callback: (Boolean) -> Unit,
	private val song: Song,
	private val downloader: ResourceDownloader
) {
	suspend operator fun invoke(scope: CoroutineScope) {
		// Errors from mapping or loading, including cancellation, become false instead of
		// propagating.
		val result = runCatching {
			with(with(LiveRoomMapper) { song.toSongAIQA() }) { scope.loadSongResources(downloader) }
		}
		callback(result.isSuccess)
	}
}
