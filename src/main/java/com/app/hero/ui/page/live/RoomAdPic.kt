/*
 * Gson-mapped ad picture entry holding a path and an order string, each defaulting to empty when
 * absent.
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RoomAdPic(
    @SerializedName("b")
    private val path: String = "",
    @SerializedName("c")
    private val order: String = ""
) {
    fun getOrder() = order

    fun getPath(): String = path

    override fun toString(): String {
        return "RoomADPic(path=$path, order=$order)"
    }
}
