package com.app.hero.ui.page.live.utils

interface LiveItem {
    val type: LiveItemType
}
