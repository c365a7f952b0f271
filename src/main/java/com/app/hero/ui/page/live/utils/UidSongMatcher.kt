/*
 * A predicate that accepts a RoomSong whose uid equals the given uid.
 */
package com.app.hero.ui.page.live.utils

internal class UidSongMatcher(private val uid: Long) : (RoomSong) -> Boolean {
    override fun invoke(it: RoomSong): Boolean {
        return it.uid == uid
    }
}
