package com.app.hero.ui.page.live

import json.JsonField

/**
 * Read from keys "b" and "c". Absent fields become empty strings.
 */
data class RoomAdPic(
    @JsonField("b")
    private val path: String = "",
    @JsonField("c")
    private val order: String = ""
) {
    fun getOrder() = order

    fun getPath(): String = path

    override fun toString(): String {
        return "RoomADPic(path=$path, order=$order)"
    }
}
