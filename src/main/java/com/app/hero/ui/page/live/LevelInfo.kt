package com.app.hero.ui.page.live

/**
 * A user level as the server configures it: the level, its icon, and the images of the frame
 * drawn around a user of that level (edges and corners).
 */
data class LevelInfo(
    val level: Int = 0,
    val levelIcon: String? = null,
    val topUrl: String? = null,
    val topLeftUrl: String? = null,
    val topRightUrl: String? = null,
    val bottomUrl: String? = null,
    val bottomLeftUrl: String? = null,
    val bottomRightUrl: String? = null,
    val leftUrl: String? = null,
    val rightUrl: String? = null,
    /** Height of the level icon in the user's name row. */
    val levelIconH: Int = 0,
    /** The level's title and the entrance effect shown when a user of this level enters a room. */
    val title: String = "",
    val effectUrl: String = "",
    /** A hidden level shows no entrance effect. */
    val isHidden: Boolean = false,
) {
    companion object {
        private val EMPTY = LevelInfo()

        /** The level with no icon and no frame, for users whose level is not configured. */
        @JvmStatic
        fun getEmpty(): LevelInfo = EMPTY

        @get:JvmName("emptyLevel")
        val empty: LevelInfo get() = EMPTY
    }
}
