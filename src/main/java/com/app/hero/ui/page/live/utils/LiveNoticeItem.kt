package com.app.hero.ui.page.live.utils

import com.google.gson.annotations.SerializedName

/**
 * A room notice a message carries: of [type] 1 it links to the page at [url], which is opened
 * for the user.
 */
data class LiveNoticeItem(
    @field:SerializedName("type")
    val type: Int? = null,
    @field:SerializedName("url")
    val url: String = "",
) : LiveUtilsModels
