package app.bgmusic

import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.SystemClock
import app.network.ServerHost
import app.util.StorageUtil
import java.io.File

/**
 * The room song's clock and local player. Loaded with a song (by id, from the time its singing
 * began), it tells how far the song has got; started with a song URL, it plays the song from the
 * stream's position and reports the player's own position and length.
 */
class KtvMusicPlayer {

    /** Queue id of the song loaded, or -1 when none. */
    var songIid: Long = -1
        private set

    private var startedAt = 0L
    private var loadedDuration = 0L
    private var player: MediaPlayer? = null

    /** Length of the song in ms, or 0 while unknown. */
    val duration: Long
        get() = player?.takeIf { prepared }?.duration?.toLong() ?: loadedDuration

    private var prepared = false

    /**
     * Takes the song [songId] of queue entry [iid] whose singing began at [startTime] (ms since the
     * epoch); [source] 1 is a song kept on this device, whose length is then read from its file.
     */
    fun load(songId: String?, iid: Long, source: Int, startTime: Long) {
        songIid = iid
        startedAt = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - startTime).coerceAtLeast(0L)
        loadedDuration = if (source == 1 && songId != null) readDuration(StorageUtil.PathEncoder.builder.getMp3Base(songId)) else 0L
    }

    /**
     * Plays [songUrl] from [streamPos] ms, the room stream's position. [track] picks the audio
     * track of a multi-track file (1 the first, 2 the second); 0 leaves the file's default.
     */
    fun startSong(songUrl: String, songMid: String?, track: Int, streamPos: Long) {
        release()
        prepared = false
        val mp = MediaPlayer()
        player = mp
        mp.setOnPreparedListener {
            prepared = true
            if (track > 0) selectAudioTrack(it, track)
            if (streamPos > 0) it.seekTo(streamPos.toInt())
            it.start()
        }
        mp.setOnErrorListener { _, _, _ ->
            prepared = false
            true
        }
        try {
            mp.setDataSource(ServerHost.apply(songUrl))
            mp.prepareAsync()
            startedAt = SystemClock.elapsedRealtime() - streamPos
        } catch (e: Exception) {
            e.printStackTrace()
            release()
        }
    }

    /** Position in the song in ms: the player's while it plays, else the time since singing began. */
    fun getCurrentPosition(): Long {
        val mp = player
        if (mp != null && prepared) return mp.currentPosition.toLong()
        if (startedAt == 0L) return 0L
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        return if (loadedDuration > 0) elapsed.coerceIn(0L, loadedDuration) else elapsed.coerceAtLeast(0L)
    }

    fun release() {
        player?.let {
            try {
                if (prepared && it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
                // already stopped
            }
            it.release()
        }
        player = null
        prepared = false
    }

    private fun selectAudioTrack(mp: MediaPlayer, track: Int) {
        val audio = mp.trackInfo.withIndex()
            .filter { it.value.trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO }
            .map { it.index }
        audio.getOrNull(track - 1)?.let { mp.selectTrack(it) }
    }

    private fun readDuration(path: String): Long {
        if (!File(path).isFile) return 0L
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }
}
