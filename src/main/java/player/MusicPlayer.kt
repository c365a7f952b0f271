/*
 * Single app-wide player that keeps a playlist with an index into it, asks the server for each
 * song's audio URL on a background executor, and plays that URL on the MediaPlayer owned by
 * PlayerManager. playAt is the hub: it notifies song listeners, bumps requestSerial, resets the
 * media, enters PREPARING and starts fetchUrl. The fetch result is posted to the main thread into
 * startUrl, and onPrepared or onFailed then settles the state. Every state change goes through
 * setState, which also starts and stops the one-second progress tick.
 */
package player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import app.api.EventBus
import app.api.RecordApi
import app.network.ServerHost
import app.player.PlayInfo
import app.listener.TabListener
import app.listener.SongChangeListener
import song.RandomSong
import java.util.concurrent.Executors

/**
 * The app's music player: a playlist of recordings played one after another on
 * [PlayerManager]'s MediaPlayer. A song's audio URL is asked from the server by its record id.
 * States: [STATE_IDLE], [STATE_PAUSED], [STATE_PLAYING], [STATE_COMPLETED] and [STATE_PREPARING]
 * (while the URL loads). Every state change is posted on [EventBus] as [STATE_CHANGED_EVENT] and
 * told to the registered listeners.
 */
class MusicPlayer private constructor() : MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    interface PlaybackListener : playback.PlaybackListener

    @JvmField
    var shareSongId: String? = null

    @JvmField
    var shareUserId: String? = null

    @JvmField
    var currentUserId: String? = null

    @JvmField
    var currentOwnerId: String? = null

    @JvmField
    var currentAlbumId: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val playList = ArrayList<RandomSong>()
    /**
     * -1 means there is no current song, and getCurrentSong then returns null through getOrNull.
     */
    private var index = -1
    private var player: MediaPlayer? = null
    private var state = STATE_IDLE
    /**
     * Read by onPrepared: when false, a prepared song waits in PAUSED instead of starting. pause
     * during PREPARING clears it, and each new play sets it again.
     */
    private var startWhenPrepared = true
    private var inBackground = false
    private var recId: String? = null
    /**
     * Bumped on each new request, and fetch results carrying an older number are dropped. Example:
     * playAt of song A takes serial 5, the user then plays B with serial 6, and A's late URL sees
     * 5 != 6 and is ignored.
     */
    private var requestSerial = 0
    private var appContext: Context? = null

    /**
     * One listener per named slot: setting a slot replaces its previous listener, and the map's
     * insertion order is the dispatch order.
     */
    private val listeners = LinkedHashMap<String, playback.PlaybackListener>()
    private var songChangeListener: SongChangeListener? = null
    private var tabListener: TabListener? = null

    /**
     * Re-posts itself every 1000 ms while the state is PLAYING and stops on its first run after
     * the state leaves PLAYING. setState removes any pending run first, so only one chain ever
     * exists.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            if (state == STATE_PLAYING) {
                val position = getCurrentPosition()
                forEachListener { it.onPlaybackProgress(position) }
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Reuses the cached MediaPlayer unless PlayerManager has released it. Otherwise getPlayer
     * creates a fresh instance, which has no callbacks yet, so they are attached again here.
     */
    private fun player(): MediaPlayer {
        val manager = PlayerManager.getInstance()
        val current = player
        if (current != null && !manager.isReleased) return current
        val mp: MediaPlayer = manager.player
        mp.setOnPreparedListener(this)
        mp.setOnCompletionListener(this)
        mp.setOnErrorListener(this)
        player = mp
        return mp
    }

    /**
     * Only in these states is a data source prepared, so duration, position and seek touch the
     * MediaPlayer only then and return 0 or do nothing otherwise.
     */
    private fun hasMedia() = state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_COMPLETED

    // ---- playlist ----

    fun getCurrentSong(): RandomSong? = playList.getOrNull(index)

    /**
     * Prefers the current song's record id, then its song id, then the id given to setRecId.
     */
    fun getCurrentSongId(): String? = getCurrentSong()?.let { it.id ?: it.songId } ?: recId

    fun getPlayListSize(): Int = playList.size

    /** A copy of the playlist, in play order. */
    fun getPlayList(): List<RandomSong> = ArrayList(playList)

    fun setPlayList(songs: List<RandomSong>?) {
        val current = getCurrentSong()
        playList.clear()
        // Null entries are dropped. The previous current song is found again by indexOf, so by
        // RandomSong's equals; if it is absent, the index becomes -1 while any loaded media keeps
        // playing.
        songs?.filterNotNullTo(playList)
        index = if (current != null) playList.indexOf(current) else -1
        forEachListener { it.onPlaylistChanged() }
    }

    fun containsSong(songId: String?): Boolean =
        songId != null && playList.any { it.id == songId || it.songId == songId }

    /** Adds the recording [songId] to the end of the playlist. */
    fun addSong(songId: String?) {
        // A song already present under either id is not added twice.
        if (songId == null || containsSong(songId)) return
        playList.add(RandomSong().apply { setId(songId) })
        forEachListener { it.onPlaylistChanged() }
    }

    /** Keeps the playlist's record ids, restored when the player next has no list. */
    fun savePlayList() {
        val context = appContext ?: return
        // Songs with neither id are left out, and the rest are joined with commas, as in "a,b,c".
        val ids = playList.mapNotNull { it.id ?: it.songId }.joinToString(",")
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_PLAYLIST, ids).apply()
    }

    private fun restorePlayList() {
        val context = appContext ?: return
        // Only fills an empty list, so a live playlist is never overwritten. Restored songs carry
        // just an id, and the index is left as it was.
        if (playList.isNotEmpty()) return
        val ids = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PLAYLIST, null)
        ids?.split(',')?.filter { it.isNotEmpty() }?.forEach { id -> playList.add(RandomSong().apply { setId(id) }) }
    }

    fun clearPlaylist() {
        // stop runs first so the media and any pending fetch end before the list they belong to is
        // emptied.
        stop()
        playList.clear()
        index = -1
        forEachListener { it.onPlaylistChanged() }
    }

    fun updateSongInfo(songName: String?, singer: String?) {
        getCurrentSong()?.let {
            it.setSongName(songName)
            it.setSinger(singer)
        }
    }

    fun setSource(source: Int) {
        getCurrentSong()?.setSource(source)
    }

    fun setRecordInfo(recordId: String?, songId: String?, type: Int) {
        getCurrentSong()?.let {
            it.setId(recordId)
            it.setSongId(songId)
            it.setType(type)
        }
    }

    fun setRecId(id: String?) {
        recId = id
    }

    // ---- playing ----

    fun play(song: RandomSong?) {
        song ?: return
        // A song already in the list is played in place; otherwise it is appended and played from
        // the end.
        val at = playList.indexOf(song)
        if (at >= 0) {
            playAt(at)
        } else {
            playList.add(song)
            playAt(playList.size - 1)
        }
    }

    /** Plays a single audio URL outside the playlist. */
    fun play(url: String?) {
        if (url.isNullOrEmpty()) return
        // Invalidates any fetch in flight and drops the playlist position, so a later playNext
        // starts from the first song, since (-1 + 1) % size is 0.
        requestSerial++
        index = -1
        startWhenPrepared = true
        startUrl(url)
    }

    fun playSong(song: RandomSong?) = play(song)

    @JvmOverloads
    fun play(activity: Activity?, songs: List<RandomSong>?, position: Int = 0) {
        activity?.let { appContext = it.applicationContext }
        setPlayList(songs)
        // The position is clamped: 7 with three songs plays index 2, and -1 plays index 0.
        if (playList.isNotEmpty()) playAt(position.coerceIn(0, playList.size - 1))
    }

    fun playAll(activity: Activity?, songs: List<RandomSong>?) = play(activity, songs, 0)

    /** Plays [songs] from the start and, when [openPlayer] is set, opens the player screen. */
    fun playList(activity: Activity?, songs: List<RandomSong>?, openPlayer: Boolean) {
        play(activity, songs, 0)
        if (openPlayer) openPlayer(activity)
    }

    fun playAndOpen(activity: Activity?, songs: List<RandomSong>?, position: Int) {
        play(activity, songs, position)
        openPlayer(activity)
    }

    private fun openPlayer(activity: Activity?) {
        activity ?: return
        val intent = Intent().setClassName(activity, PLAYER_ACTIVITY)
        getCurrentSongId()?.let { intent.putExtra("rec_id", it) }
        activity.startActivity(intent)
    }

    fun playNext() {
        if (playList.isEmpty()) return
        // Wraps around: index 2 of 3 goes to 0, and an index of -1 also goes to 0.
        playAt((index + 1) % playList.size)
    }

    fun playPrevious() {
        if (playList.isEmpty()) return
        // From the first song, or when there is no current song, this goes to the last one.
        playAt(if (index <= 0) playList.size - 1 else index - 1)
    }

    private fun playAt(position: Int) {
        val song = playList.getOrNull(position) ?: return
        // Replaying the current index skips the change notifications but still fetches the URL
        // again.
        val changed = position != index
        index = position
        if (changed) {
            // A listener of the playback package's subtype also gets the song object, after the
            // id-and-type call.
            songChangeListener?.let { listener ->
                listener.onSongChanged(song.id ?: song.songId, CHANGE_PLAYING_SONG)
                if (listener is playback.SongChangeListener) listener.onSongChanged(song)
            }
            forEachListener { it.onSongChanged(song) }
        }
        val recordId = song.id ?: song.songId
        // With no id there is nothing to fetch, so the song fails at once: the state goes to IDLE
        // and listeners get onPlaybackError.
        if (recordId.isNullOrEmpty()) {
            onFailed()
            return
        }
        // The serial is taken before the fetch so that its result can be matched against later
        // requests.
        val serial = ++requestSerial
        stopMedia()
        startWhenPrepared = true
        setState(STATE_PREPARING)
        fetchUrl(recordId, serial, retried = false)
    }

    private fun fetchUrl(recordId: String, serial: Int, retried: Boolean) {
        // When there is no current user, an empty id is sent.
        val uid = currentUserId ?: ""
        // The executor has a single thread, so fetches run one after another in request order.
        executor.execute {
            val url: String? = try {
                // mp3Url is preferred over mediaUrl, an empty string counts as missing, and any
                // exception counts as no URL.
                RecordApi().getPlayInfo(recordId, uid)?.let { info: PlayInfo ->
                    info.mp3Url?.takeIf { it.isNotEmpty() } ?: info.mediaUrl?.takeIf { it.isNotEmpty() }
                }
            } catch (e: Exception) {
                null
            }
            mainHandler.post {
                // A newer play, stop or URL play has bumped the serial since this fetch began, so
                // the result belongs to a song that is no longer wanted.
                if (serial != requestSerial) return@post
                when {
                    url != null -> startUrl(url)
                    // After the first failure, listeners are told and the fetch is retried once
                    // with the same serial; a second failure goes to onFailed.
                    !retried -> {
                        forEachListener { it.onPlaybackRetry() }
                        fetchUrl(recordId, serial, retried = true)
                    }
                    else -> onFailed()
                }
            }
        }
    }

    private fun startUrl(url: String) {
        val mp = player()
        try {
            mp.reset()
            mp.setDataSource(ServerHost.apply(url))
            // For a playlist song the state is already PREPARING, so this only changes it for a
            // URL play.
            setState(STATE_PREPARING)
            mp.prepareAsync()
        } catch (e: Exception) {
            onFailed()
        }
    }

    private fun onFailed() {
        stopMedia()
        setState(STATE_IDLE)
        forEachListener { it.onPlaybackError() }
    }

    private fun stopMedia() {
        val mp = player
        // The player of a released manager must not be touched, so nothing is reset then.
        if (mp != null && !PlayerManager.getInstance().isReleased) {
            try {
                mp.reset()
            } catch (e: IllegalStateException) {
                // The cached reference is dropped so that the next player() call takes the player
                // from PlayerManager again and attaches the callbacks anew.
                player = null
            }
        }
    }

    fun pause() {
        when (state) {
            STATE_PLAYING -> {
                player().pause()
                setState(STATE_PAUSED)
            }
            // While the URL or the media is still loading, pausing only stops it from starting
            // once prepared.
            STATE_PREPARING -> startWhenPrepared = false
        }
    }

    fun pausePlaylist() = pause()

    fun pauseAlbum() = pause()

    fun resume() {
        when (state) {
            // From COMPLETED, start plays the finished media again from its beginning on the same
            // MediaPlayer.
            STATE_PAUSED, STATE_COMPLETED -> {
                player().start()
                setState(STATE_PLAYING)
            }
            STATE_PREPARING -> startWhenPrepared = true
            // With nothing loaded, the current song is fetched and played again from scratch.
            STATE_IDLE -> if (index >= 0) playAt(index)
        }
    }

    fun togglePlayState() {
        if (state == STATE_PLAYING) pause() else resume()
    }

    fun stop() {
        // Bumping the serial here drops the result of any fetch still running.
        requestSerial++
        stopMedia()
        setState(STATE_IDLE)
        forEachListener { it.onPlayerStopped() }
    }

    fun reset() {
        stop()
        // Unlike stop, this also forgets the position, while the playlist itself stays.
        index = -1
    }

    /** Stops playback for good, as when the app exits. */
    fun stopPlayback() {
        // The list is saved while it is intact, and the manager is released only after reset so
        // that the reset still runs on a live player.
        savePlayList()
        reset()
        PlayerManager.getInstance().release()
        player = null
    }

    fun seekTo(positionMs: Int) {
        if (hasMedia()) player().seekTo(positionMs)
    }

    fun getDuration(): Int = if (hasMedia()) player().duration else 0

    fun getCurrentPosition(): Int = if (hasMedia()) player().currentPosition else 0

    fun getState(): Int = state

    fun getPlayState(): Int = state

    fun isPlaying(): Boolean = state == STATE_PLAYING

    /** Brings the state back in line with the MediaPlayer after it was changed elsewhere. */
    fun syncPlayState() {
        val mp = player
        when {
            // A missing or released player can only mean IDLE. Otherwise PLAYING and PAUSED follow
            // the MediaPlayer's isPlaying flag.
            mp == null || PlayerManager.getInstance().isReleased -> if (state != STATE_IDLE) setState(STATE_IDLE)
            state == STATE_PLAYING && !mp.isPlaying -> setState(STATE_PAUSED)
            state == STATE_PAUSED && mp.isPlaying -> setState(STATE_PLAYING)
        }
    }

    fun refreshState() {
        syncPlayState()
        // Unlike setState, this tells listeners even when nothing changed.
        forEachListener { it.onPlayStateChanged(state == STATE_PLAYING) }
    }

    // ---- listeners ----

    fun setPlaybackListener(listener: playback.PlaybackListener?) = setListener("playback", listener)

    fun setPlayListener(listener: playback.PlaybackListener?) = setListener("play", listener)

    fun setActivityListener(listener: playback.PlaybackListener?) = setListener("activity", listener)

    fun setListener(listener: playback.PlaybackListener?) = setListener("default", listener)

    private fun setListener(slot: String, listener: playback.PlaybackListener?) {
        if (listener == null) listeners.remove(slot) else listeners[slot] = listener
    }

    fun setSongChangeListener(listener: SongChangeListener?) {
        songChangeListener = listener
    }

    fun setTabListener(listener: TabListener?) {
        tabListener = listener
    }

    private inline fun forEachListener(action: (playback.PlaybackListener) -> Unit) {
        // Iterates over a copy so that a listener may set or clear slots while it is being called.
        listeners.values.toList().forEach(action)
    }

    private fun setState(newState: Int) {
        // A call with the same state does nothing, so listeners and the event bus see only real
        // changes.
        if (state == newState) return
        state = newState
        mainHandler.removeCallbacks(progressTick)
        if (newState == STATE_PLAYING) mainHandler.post(progressTick)
        // The tab listener gets the raw state number together with the current user id.
        tabListener?.onTabChanged(newState, currentUserId)
        forEachListener { it.onPlayStateChanged(newState == STATE_PLAYING) }
        EventBus.getInstance().post(STATE_CHANGED_EVENT, null)
    }

    // ---- app foreground and background ----

    fun setInBackground(inBackground: Boolean) {
        this.inBackground = inBackground
    }

    fun onActivityResumed(activity: Activity) {
        appContext = activity.applicationContext
        inBackground = false
        // appContext is set first because restorePlayList returns early without it.
        restorePlayList()
        syncPlayState()
    }

    /** In the background an idle player is freed and the playlist kept. */
    fun onEnterBackground() {
        savePlayList()
        // Only an idle player is freed, so playback goes on in the background.
        // PlayerManager.release also clears the manager's player, and the next player() call
        // creates a new one.
        if (state == STATE_IDLE && player != null) {
            PlayerManager.getInstance().release()
            player = null
        }
    }

    // ---- MediaPlayer callbacks ----

    override fun onPrepared(mp: MediaPlayer) {
        // startWhenPrepared may have been cleared by pause during preparation.
        if (startWhenPrepared) {
            mp.start()
            setState(STATE_PLAYING)
        } else {
            setState(STATE_PAUSED)
        }
        forEachListener { it.onPlayerReady() }
    }

    override fun onCompletion(mp: MediaPlayer) {
        setState(STATE_COMPLETED)
        forEachListener { it.onPlaybackComplete() }
        // With two or more songs and a current index, play moves on to the next song and wraps at
        // the end. A single song or a URL play stops at COMPLETED, and in the background that ends
        // playback and frees the player.
        if (playList.size > 1 && index >= 0) {
            playNext()
        } else if (inBackground) {
            stopPlayback()
        }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion. onFailed is posted to run on the main thread.
        mainHandler.post { onFailed() }
        return true
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_PAUSED = 1
        const val STATE_PLAYING = 2
        const val STATE_COMPLETED = 3
        const val STATE_PREPARING = 4

        /** Name of the event posted on [EventBus] when the play state changes. */
        const val STATE_CHANGED_EVENT = "MusicPlayerStateChanged"

        @JvmField
        val playerStateEvent = STATE_CHANGED_EVENT

        /** Kind of song change told to [SongChangeListener]s: another song is now playing. */
        const val CHANGE_PLAYING_SONG = 4

        private const val PREFS = "music_player"
        private const val KEY_PLAYLIST = "playlist_ids"
        private const val PLAYER_ACTIVITY = "com.app.hero.ui.onlineplayer.OnlinePlayerActivity"

        /**
         * One executor shared by every URL fetch of the player.
         */
        private val executor = Executors.newSingleThreadExecutor()
        private var shared: MusicPlayer? = null

        /**
         * Created lazily on first use. The method is synchronized so that two threads cannot build
         * two players.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): MusicPlayer = shared ?: MusicPlayer().also { shared = it }

        @get:JvmName("instance")
        val instance: MusicPlayer
            get() = getInstance()
    }
}
