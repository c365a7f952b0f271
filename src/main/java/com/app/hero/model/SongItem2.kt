/*
 * Fields of a song entry; by default only kind 5 counts as active.
 */
package com.app.hero.model

interface SongItem2 {
    val id: String
    val name: String
    val kind: Int
    val position: Int

    val url: String
    val isActive: Boolean
        get() = 5 == kind
}
