package com.app.hero.ui.page.live.utils

/**
 * The compere's (host's) background music controls of a live room, as the compere panel uses them.
 * The await calls suspend until the room's player has done the step.
 */
interface CompereController {
    /** The background music state the compere panel starts from. */
    fun currentCompere(): CompereState

    /** Plays the ambient tone [id]. */
    suspend fun awaitPlayAt(id: Int)

    /** Plays the background song [id] with the default options (not forced when already playing). */
    fun playBgmWithDefaults(id: String)

    /** Shows the featured background music list. */
    fun showFeatured()

    /** Removes the song [id] from the compere's playlist. */
    fun removeById(id: String)

    suspend fun awaitStart()

    suspend fun awaitPause()

    suspend fun awaitStop()

    suspend fun awaitNext()
}
