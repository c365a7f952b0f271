/*
 * Sets the complete song list as the host player's playlist, then stores the same songs as
 * entities in the same order.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import music.MusicItem

/**
 * 同步歌单：
 * - 完整歌单 → 写入主持人播放器 + 持久化
 */
class HostMusicSyncAction internal constructor(
    private val model: HostMusicViewModel,
    private val songs: List<MusicItem>
) {

    suspend operator fun invoke() {
        model.compereController.setPlaylist(songs.map(model::toBgMusicItem))
        // The write runs only after setPlaylist returns, so a failure there skips storage.
        model.entityStore.writeAll(songs.map(model::toEntity))
    }
}
