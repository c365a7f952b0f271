package com.app.hero.ui.page.live.utils

/**
 * An action the room's server sends: its kind (2 is a control event), the action (3 waits for
 * the room's lock) and the prompt text it brings to the room screen.
 */
class LiveActionEvent(
    private val type: Int,
    val action: Int,
    val message: String,
) {
    fun getType(): Int = type
}
