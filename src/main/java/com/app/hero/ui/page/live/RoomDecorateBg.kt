/*
 * Holds a room background's url and alpha, stored under the Gson keys "a" and "b".
 */
package com.app.hero.ui.page.live

import com.google.gson.annotations.SerializedName

data class RoomDecorateBg(
    @SerializedName("a") val url: String = "",   // "a"
    @SerializedName("b") val alpha: Int = 0,     // "b"
)
