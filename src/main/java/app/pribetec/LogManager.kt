package app.pribetec

import app.log.AppLog
import app.util.DataCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/**
 * The app's analytics log, kept on the device: each event is a line of [LOG_FILE] with its
 * parameters. Room happenings are also posted to the room log through the [poster].
 */
class LogManager(private val poster: PribeTecPoster) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun logEvent(event: AnalyticsLogger.Event, params: AnalyticsBuilder.() -> Unit = {}) {
        val builder = AnalyticsBuilder().apply(params)
        write(event.id + builder.params.entries.joinToString(",", " {", "}") { "${it.key}=${it.value}" })
    }

    /** An event with one value, built only here. */
    fun log(event: AnalyticsLogger.Event, value: () -> Any?) {
        write(event.id + " " + value())
    }

    /** A room happening of this user in this room, under the event's code. */
    fun report(userId: Long, roomId: Int, event: RoomEvent) {
        write("room ${event.code} user=$userId room=$roomId")
        val info = roomInfo(event)
        scope.launch { poster.postLog(userId, roomId, event.code, info) }
    }

    private fun roomInfo(event: RoomEvent): RoomInfo = when (event) {
        is RoomEvent.EnterSuccess -> RoomInfo.RoomInfoIn(event.code, event.elapsedMs, "")
        is RoomEvent.Disconnected -> RoomInfo.RoomInfoIn(event.code, event.elapsedMs, "")
        is RoomEvent.Failed -> RoomInfo.RoomInfoIn(event.code, event.elapsedMs, "")
        is RoomEvent.SongAdded -> song(event.code, event.song)
        is RoomEvent.DeleteSong -> song(event.code, event.song)
        is RoomEvent.MoveSong -> song(event.code, event.song)
        is RoomEvent.GiveUp -> song(event.code, event.song)
        is RoomEvent.SongNext -> song(event.code, event.song)
        is RoomEvent.SpecifySing -> song(event.code, event.song)
        is RoomEvent.SpecifySingTimeout -> song(event.code, event.song)
        is RoomEvent.SingStarted -> song(event.code, event.song)
        is RoomEvent.SingStopped -> song(event.code, event.song)
    }

    private fun song(code: String, song: com.app.hero.model.LiveSong): RoomInfo =
        RoomInfo.RoomInfoSongA(code, song.songId, song.songTime.toDouble(), song.songType, song.iid)

    private fun write(line: String) {
        AppLog.info("analytics $line")
        synchronized(LOG_LOCK) {
            runCatching { File(DataCache.getDirPath("/log"), LOG_FILE).appendText("${System.currentTimeMillis()} $line\n") }
        }
    }

    companion object {
        /** The file in the app's log folder that holds one analytics event a line. */
        const val LOG_FILE = "analytics.log"
        private val LOG_LOCK = Any()
    }
}
