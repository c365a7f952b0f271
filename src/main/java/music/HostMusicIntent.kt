package music

import android.net.Uri

/** What the host background music screen asks its view model to do. */
sealed interface HostMusicIntent {
    class SetCategory(val category: Int) : HostMusicIntent

    object Sync : HostMusicIntent

    class RemoveSong(val id: String) : HostMusicIntent

    class Favorite(val song: MusicItem) : HostMusicIntent

    class PlaySong(val song: MusicItem) : HostMusicIntent

    class AddSongs(val songs: List<MusicItem>) : HostMusicIntent

    class EnableSongs(val songs: List<MusicItem>) : HostMusicIntent

    class DisableSongs(val songs: List<MusicItem>) : HostMusicIntent

    object ClearSongs : HostMusicIntent

    object RefreshLocalSongs : HostMusicIntent

    /** Imports the audio file at [uri]; [onDone] runs once it is imported. */
    class Import(val uri: Uri, val onDone: () -> Unit) : HostMusicIntent

    class UseSong(val song: MusicItem, val onDone: () -> Unit) : HostMusicIntent

    class Search(val query: String) : HostMusicIntent
}
