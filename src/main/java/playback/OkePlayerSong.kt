package playback

import com.app.hero.ui.page.live.utils.RoomSong

/** A song the room streams through OkePlayer (RTMP) rather than the engine's own song track. */
fun isOkePlayerSong(song: RoomSong): Boolean = song.useRTMP == 1
