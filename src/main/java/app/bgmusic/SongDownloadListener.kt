/*
 * Receives a background-music item's download result and its fractional progress.
 */
package app.bgmusic

import app.model.BgMusicItem

interface SongDownloadListener {
    fun onSuccess(item: BgMusicItem)
    fun onProgress(item: BgMusicItem, progress: Float)
    fun onFail(item: BgMusicItem)
}
