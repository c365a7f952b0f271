/*
 * Removes one song from the host player by the id the view model derives for it, then shows a
 * fixed string resource as a message.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import com.app.hero.ui.R
import music.MusicItem

/**
 * 移除歌曲并提示：
 * - 从主持人播放器里按 uniqueId 删除对应歌曲
 * - 显示提示消息
 */
class HostMusicHintAction internal constructor(
    private val model: HostMusicViewModel,
    private val song: MusicItem
) {

    suspend operator fun invoke() {
        // 本地按 uniqueId 删除
        model.compereController.removeById(model.uniqueIdOf(song))
        // The message is shown only after removeById returns, so if the removal throws, no message
        // appears.
        model.showMessage(model.getStringRes(R.string.live_host_music_19))
    }
}
