package song

import app.ids.CurrentUser
import com.app.hero.model.LiveSong

/**
 * Whether the signed-in user requested this song.
 */
fun isSelf(song: LiveSong): Boolean = CurrentUser.isSelf(song.uid)
