package com.app.hero.ui.page.web

/**
 * Names of the commands that the room menu and web pages send to the app. The wrapped string is
 * the cmd text that a menu item carries.
 */
@JvmInline
value class CommandName private constructor(val value: String) {
    companion object {
        fun firstMenuCommand() = CommandName("firstMenuCommand")
        fun secondMenuCommand() = CommandName("secondMenuCommand")
        fun thirdMenuCommand() = CommandName("thirdMenuCommand")
        fun fourthMenuCommand() = CommandName("fourthMenuCommand")
        fun fifthMenuCommand() = CommandName("fifthMenuCommand")
        fun sixthMenuCommand() = CommandName("sixthMenuCommand")
        fun seventhMenuCommand() = CommandName("seventhMenuCommand")
        fun eighthMenuCommand() = CommandName("eighthMenuCommand")
        fun lastMenuCommand() = CommandName("lastMenuCommand")
        fun collect() = CommandName("collect")
        fun theme() = CommandName("theme")
        fun stage() = CommandName("stage")
        fun headDress() = CommandName("headDress")
        fun gift() = CommandName("gift")
        fun blank() = CommandName("blank")
        fun stop() = CommandName("stop")
        fun web() = CommandName("web")
        fun target() = CommandName("target")
        fun refresh() = CommandName("refresh")
        fun panel() = CommandName("panel")
        fun volume() = CommandName("volume")
        fun sync() = CommandName("sync")
        fun switchMode() = CommandName("switchMode")
        fun showMessage() = CommandName("showMessage")
        fun roomDetail() = CommandName("roomDetail")
        fun page() = CommandName("page")
    }
}
