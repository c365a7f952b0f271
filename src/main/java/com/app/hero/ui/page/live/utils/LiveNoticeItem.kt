package com.app.hero.ui.page.live.utils

import json.JsonField

/**
 * A room notice a message carries: of [type] 1 it links to the page at [url], which is opened
 * for the user.
 */
data class LiveNoticeItem(
    @field:JsonField("type")
    val type: Int? = null,
    @field:JsonField("url")
    val url: String = "",
) : LiveUtilsModels
