package com.app.hero.ui.page.live.utils

interface LiveItem {
    val type: LiveItemType

    /** A named resource (a sound or an animation at [url]) the room hands to its pages. */
    data class Resource(val name: String, val url: String)
}
