package music

import app.model.BgMusicItem
import history.HistoryEntry
import localmusic.Song

/**
 * Every variant has a flag defaulting to 0. TrackItem and SongItem group variants by the type of
 * music they wrap, so callers read music without casting.
 */
sealed interface MusicItem {
    val flag: Int

    data class BGM(override val music: BgMusicItem, override val flag: Int = 0) : TrackItem

    data class Record(override val music: BgMusicItem, override val flag: Int = 0) : TrackItem

    data class Local(val music: Song, override val flag: Int = 0) : MusicItem

    data class History(val music: HistoryEntry, override val flag: Int = 0) : MusicItem

    data class Recommended(override val music: MusicData.Entry, override val flag: Int = 0) : SongItem

    data class Favorite(override val music: MusicData.Entry, override val flag: Int = 0) : SongItem

    sealed interface TrackItem : MusicItem {
        val music: BgMusicItem
    }

    sealed interface SongItem : MusicItem {
        val music: MusicData.Entry
    }
}
