package util

import app.coroutine.StorageHelper
import com.app.hero.model.SongItem

/**
 * Where a song's downloaded audio is kept: its file name (the song id with the kind's prefix, as
 * the engine names songs) and the folder of song files.
 */
object BaseBindingActivity {

    /** "a_q_" + id for a question song (kind 8), else "s_" + id. */
    fun primaryTag(song: SongItem): String =
        (if (song.songType == 8) "a_q_" else "s_") + song.songId

    fun backupTag(song: SongItem): String = StorageHelper.filesPath("song")
}
