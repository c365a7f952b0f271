/*
 * Plays an RTMP room song link through an ExoPlayer that reads FLV. startStream builds a player,
 * starts it and keeps it only if every step succeeds; stopStream releases it. setVolume stores the
 * level so a later start reuses it. positionSeconds reads the current position, and calls that
 * configure or release the player run on the main thread.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class RtmpStreamController(uri: Uri) : RoomSongLink(uri) {
    private var player: androidx.media3.exoplayer.ExoPlayer? = null
    /**
     * Kept even with no player, so startStream applies the last level set; it starts at full
     * volume, 1f.
     */
    var volume: Float = 1f
        private set

    suspend fun stopStream() {
        try {
            withContext(Dispatchers.Main.immediate) {
                player?.release()
            }
            // Cleared only after release returns; if release throws, the field keeps the old
            // player and the error is only logged.
            player = null
            Timber.i("rtmp stream stopped")
        } catch (e: Exception) {
            Timber.e(e, "Error stopping rtmp stream")
        }
    }

    fun setVolume(value: Float) {
        volume = value
        player?.setVolume(value)
    }

    suspend fun startStream(context: Context) {
        // Holds the player built in this call so the catch block can release it, even if it never
        // reached the player field.
        var built: androidx.media3.exoplayer.ExoPlayer? = null
        try {
            val mediaSource = androidx.media3.exoplayer.source.ProgressiveMediaSource.Factory(c1.a_2.a_3(), androidx.media3.extractor.flv.FlvExtractor.FACTORY)
                .createMediaSource(androidx.media3.common.MediaItem.fromUri(uri))
            val newPlayer = androidx.media3.exoplayer.ExoPlayer.Builder(context).build()
            built = newPlayer
            withContext(Dispatchers.Main.immediate) {
                newPlayer.setMediaSource(mediaSource)
                newPlayer.prepare()
                newPlayer.setVolume(volume)
                newPlayer.playWhenReady = true
            }
            // Stored only after configuration succeeds, so a failure never leaves a half-set
            // player in the field.
            player = newPlayer
            Timber.i("RTMP started")
        } catch (e: Exception) {
            Timber.e(e, "Error starting rtmp stream")
            // Releases both the new player and any player stored before this call, so no player
            // remains after a failure.
            built?.release()
            player?.release()
            player = null
        }
    }

    /**
     * Returns the current playback position in seconds, or null if there is no player.
     */
    val positionSeconds: Float?
        get() = player?.let { it.currentPosition / 1000f }
}
