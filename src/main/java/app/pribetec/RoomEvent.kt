package app.pribetec

import com.app.hero.model.LiveSong

/**
 * A room happening that LogManager reports with the user and room it concerns; [code] names it in
 * the log. Connection events carry the time since the previous one and the room's state summary.
 */
sealed class RoomEvent(val code: String) {
    class EnterSuccess(val elapsedMs: Long, val summary: Any?) : RoomEvent("enter_success")
    class Disconnected(val elapsedMs: Long, val summary: Any?) : RoomEvent("disconnected")
    class Failed(val elapsedMs: Long, val summary: Any?) : RoomEvent("enter_failed")

    class SongAdded(val song: LiveSong) : RoomEvent("song_add")
    class DeleteSong(val song: LiveSong) : RoomEvent("song_delete")
    class MoveSong(val song: LiveSong) : RoomEvent("song_move")
    class GiveUp(val song: LiveSong, val settings: Any?) : RoomEvent("song_give_up")
    /** The song ended; [endedBy] is the user who ended it, null when it ran out. */
    class SongNext(val song: LiveSong, val settings: Any?, val endedBy: Long?) : RoomEvent("song_next")
    class SpecifySing(val song: LiveSong) : RoomEvent("specify_sing")
    class SpecifySingTimeout(val song: LiveSong) : RoomEvent("specify_sing_timeout")
    class SingStarted(val song: LiveSong, val singer: Any?, val screenWidth: Int, val screenHeight: Int) : RoomEvent("sing_start")
    class SingStopped(val song: LiveSong, val singer: Any?) : RoomEvent("sing_stop")

    override fun toString(): String = code
}
