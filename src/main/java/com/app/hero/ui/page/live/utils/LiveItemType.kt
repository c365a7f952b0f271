/*
 * The kinds a LiveItem reports through its `type`: gifts and lucky bubbles.
 */
package com.app.hero.ui.page.live.utils

enum class LiveItemType {
    Gift,
    LuckyBubble;
}
