package com.app.hero.ui.page.live.utils

/**
 * The numbers of a room's lucky bubble: which bubble ([count]) of which kind ([level]), how long it
 * shows ([ratio]) and its show and touch animations and sounds ([total], [limit], [min], [max]).
 */
interface RoomConfig {
    val count: Int?
    val level: Int?
    val ratio: Float?
    val total: Int?
    val limit: Int?
    val min: Int?
    val max: Int?
}
