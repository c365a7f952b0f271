/*
 * Wraps six kinds of music entries in immutable data classes that share an Int flag of bit marks
 * for added and playing. markAdded and markPlaying change one bit and return a new copy through
 * withFlag, leaving the original unchanged.
 */
package music

import bean.MusicBean
import entity.HostBgMusic as HistoryEntry
import model.Song

sealed interface MusicItem {
    val flag: Int

    /** A copy with the added mark (flag bit [ADDED]) set or cleared. */
    fun markAdded(added: Boolean): MusicItem = withFlag(if (added) flag or ADDED else flag and ADDED.inv())

    /** A copy with the playing mark (flag bit [PLAYING]) set or cleared. */
    fun markPlaying(playing: Boolean): MusicItem = withFlag(if (playing) flag or PLAYING else flag and PLAYING.inv())

    /**
     * The when must name every variant, so a new subclass needs its own copy branch here.
     */
    private fun withFlag(value: Int): MusicItem = when (this) {
        is BGM -> copy(flag = value)
        is Record -> copy(flag = value)
        is Local -> copy(flag = value)
        is History -> copy(flag = value)
        is Recommended -> copy(flag = value)
        is Favorite -> copy(flag = value)
    }

    companion object {
        /**
         * Separate bits, so both marks can be set together. Flag 3 with markAdded(false) gives 3
         * and inv(1) = 2, leaving only PLAYING.
         */
        const val ADDED = 1
        const val PLAYING = 2
    }

    data class BGM(override val music: MusicBean, override val flag: Int = 0) : TrackItem

    data class Record(override val music: MusicBean, override val flag: Int = 0) : TrackItem

    data class Local(val music: Song, override val flag: Int = 0) : MusicItem

    data class History(val music: HistoryEntry, override val flag: Int = 0) : MusicItem

    data class Recommended(override val music: MusicData.Entry, override val flag: Int = 0) : SongItem

    data class Favorite(override val music: MusicData.Entry, override val flag: Int = 0) : SongItem

    /**
     * TrackItem and SongItem let callers read music from two variants each without a when.
     */
    sealed interface TrackItem : MusicItem {
        val music: MusicBean
    }

    sealed interface SongItem : MusicItem {
        val music: MusicData.Entry
    }
}
