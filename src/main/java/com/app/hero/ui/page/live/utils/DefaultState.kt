/*
 * Holds a private lambda that calls RoomMsgSet() each time it runs.
 */
package com.app.hero.ui.page.live.utils

private val DefaultState = {
    RoomMsgSet()
}
