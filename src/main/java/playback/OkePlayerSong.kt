package playback

import app.ids.isSelf
import com.app.hero.ui.page.live.utils.RoomSong

/**
 * A song that this device's OkePlayer plays for the room: the singer's own song (the singer's
 * device plays and shares it, the others hear and receive it).
 */
fun isOkePlayerSong(song: RoomSong): Boolean = song.isSelf()
