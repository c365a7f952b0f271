package com.app.hero.ui.page.live.utils

import com.app.hero.model.Live
import com.app.hero.ui.page.live.LiveInfo
import com.app.hero.ui.page.live.LiveRoomMapper
import java.util.concurrent.CopyOnWriteArrayList
import session.CarAnimation
import songcache.SongCachePaths

/** The signed-in user's car in the room; its entrance window is not known from the room state alone. */
val LiveInfo.carInfo: CarAnimation.Car?
    get() = userCarId?.takeIf { it.isNotEmpty() }?.let { CarAnimation.Car(it) }

/** A car counts once its entrance window is known. */
fun CarAnimation.Car.isValid(): Boolean = carId.isNotEmpty() && endTime > startTime

fun CarAnimation.Car.timestamp(): Long = startTime

fun CarAnimation.Car.duration(): Long = endTime - startTime

/** How far (ms) the entrance has run now, or null outside its window. */
fun CarAnimation.Car.progress(): Long? =
    (System.currentTimeMillis() - startTime).takeIf { isValid() && it in 0..duration() }

/** The room state once [song] starts: the room and block state the live connection reports. */
fun LiveInfo.from(live: Live, song: RoomSong): LiveInfo =
    copy(roomId = if (live.roomId != 0) live.roomId else roomId, isBlockedOrSilenced = live.isBlockOrSilence)

/** A room song as the player takes it: the cached download it plays from. */
class Track(val songId: String, val path: String)

fun LiveRoomMapper.toTrack(song: RoomSong) = Track(song.songId, SongCachePaths.cachedPath(song))

/** Prepares tracks for playing: plain (not encrypted) cached songs play straight from their file. */
object PlayerService {
    fun prepare(track: Track): String = track.path
}

/** Brings the player in line with its published state: a song marked playing is resumed. */
suspend fun BgMusicPlayer.sync() {
    if (playState.value.isPlaying) resumeBGM()
}

/** Picks the pending users a notice goes to, by the room's sampling rules. */
class PlaybackTracker(private val rules: RandomSampleRules = RandomSampleRules()) {
    fun pickRandomSubset(ids: List<Long?>?): String =
        rules.pickRandomSubset(ids.orEmpty().filterNotNull()).orEmpty()
}

/** Runs the room's script on [channels] audio channels (two in a dual-channel room) for [sdk]. */
class LiveScriptScheduler(val channels: Int, val sdk: OkeLiveSdk)

/** The script engine of the room: holds the schedulers the SDK registers. */
class ScriptEngine {
    val schedulers = CopyOnWriteArrayList<LiveScriptScheduler>()

    fun addScheduler(scheduler: LiveScriptScheduler) {
        schedulers += scheduler
    }
}
