/*
 * Wraps the repository's delBlacklist as a two-string function, passing both arguments through
 * unchanged and returning its Flow of Room.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.model.Room
import kotlinx.coroutines.flow.Flow
import repository.BlacklistRepository

internal class RemoveBlacklistRef(receiver: BlacklistRepository) : (String, String) -> Flow<Room> {
    private val receiver = receiver

    override fun invoke(p1: String, p2: String): Flow<Room> = receiver.delBlacklist(p1, p2)
}
