/*
 * Builds the background music player for a room by passing every argument to BgMusicPresenter, so
 * callers see only the BgMusicPlayer type.
 */
package com.app.hero.ui.page.live.utils

import app.chat.data.ChatRecordStore
import com.welrafen.okelive.OkeLive
import kotlinx.coroutines.CoroutineScope
import music.BaseRepository

fun create(
    roomId: Int,
    bgMusicDao: ChatRecordStore,
    scope: CoroutineScope,
    liveSdk: OkeLive,
    repository: BaseRepository,
): BgMusicPlayer {
    return BgMusicPresenter(
        roomId = roomId,
        bgMusicDao = bgMusicDao,
        scope = scope,
        liveSdk = liveSdk,
        repository = repository
    )
}
