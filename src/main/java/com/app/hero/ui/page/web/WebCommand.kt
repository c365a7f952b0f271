package com.app.hero.ui.page.web

/** A command for the app with the arguments that came with it, in order. */
data class WebCommand(
    val commandName: CommandName,
    val args: List<String> = emptyList(),
) {
    val command: CommandName get() = commandName
}
