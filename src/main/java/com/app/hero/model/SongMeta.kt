/*
 * Song category, title and volume; category 1 marks a backup song.
 */
package com.app.hero.model

interface SongMeta {
    val category: Int
    val title: String
    val volume: Float
}
