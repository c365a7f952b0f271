/*
 * Fetches a song's play URL on a background thread and plays it through one reused AudioPlayer,
 * seeking to a saved start position once the player is prepared. songKey tags each request:
 * startSong sets it, release resets it to 0, and a fetched URL is played only while the key still
 * matches. A newer startSong or a release therefore discards stale results. Error and completion
 * callbacks tear the player down.
 */
package app.bgmusic

import app.player.ActivityStateListener
import app.player.AudioPlayer
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.JsonUtil
import org.json.JSONObject

class SongItem2 : ActivityStateListener {

    private var player: AudioPlayer? = null
    /**
     * Volatile because the caller's thread writes it and the fetch thread reads it.
     */
    @Volatile
    private var songKey: Long = 0
    private var position: Double = 0.0

    fun startSong(songId: String, key: Long, type: Int, position: Double) {
        songKey = key
        this.position = position

        // Run in background thread
        Thread {
            val networkManager = HttpClientUtil()
            try {
                val url = UrlConfig.getUrlForPath(ApiEndpoint.GET_KTV_MUSIC_PLAY_URL) + "?a=$songId&b=$type"

                val jsonObject = networkManager.sendGet(url)
                if (jsonObject.trim { it <= ' ' }.isNotEmpty()) {
                    val json = JSONObject(jsonObject)
                    // Only a response whose "o" field is present and equal to 0 is used, and the
                    // play URL is read from "a".
                    if (!json.isNull("o") && JsonUtil.getInt(json, "o") == 0) {
                        val playUrl = JsonUtil.getString(json, "a") ?: ""

                        // Ignore the result if another song was started in the meantime
                        synchronized(this) {
                            // release takes the same lock before resetting the key, so a release
                            // cannot be followed by playback of the request it was meant to
                            // cancel.
                            if (playUrl.isNotEmpty() && songKey == key) {
                                startPlayback(playUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun startPlayback(url: String) {
        if (player == null) {
            player = AudioPlayer(this)
        }
        // Stopping first makes a reused player drop the previous track before loading the new
        // source.
        player!!.stop()
        player!!.loadSource(url)
    }

    // Applies the pending start position once the player is ready, then starts playback
    override fun onPrepared() {
        if (player != null && position > 0) {
            // position is in seconds, so 12.5 becomes 12500 ms, and the seek happens only when the
            // duration is longer than that.
            val targetMs = (position * 1000).toInt()
            if (player!!.getDuration() > targetMs) {
                player!!.seekTo(targetMs)
            }
        }
        // Cleared so that a later prepare on the same player starts from the beginning.
        position = 0.0
        player?.start()
    }

    fun release() {
        synchronized(this) {
            songKey = 0L
            player?.stop()
            player?.release()
            player = null
        }
    }

    override fun onStart() {
    }

    override fun onError() {
        release()
    }

    override fun onCompletion() {
        release()
    }


    fun getSongKey(): Long {
        return songKey
    }

    fun getCurrentPosition(): Double {
        return (player?.onStart() ?: 0).toDouble() * 0.001
    }

    fun getDuration(): Double {
        // Player milliseconds become seconds, and with no player the result is 0.0.
        return (player?.getDuration() ?: 0).toDouble() * 0.001
    }
}
