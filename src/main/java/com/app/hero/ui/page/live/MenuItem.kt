package com.app.hero.ui.page.live

/**
 * One entry of the room's bottom-sheet menu: cmd is a command name or, failing that, a url to
 * open; title and icon are what the grid shows.
 */
data class MenuItem(val cmd: String, val title: String, val icon: String?)
