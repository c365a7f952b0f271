package com.app.hero.ui.page.web

/**
 * Names of the commands that the room menu and web pages send to the app. The wrapped string is
 * the cmd text that a menu item carries. LiveRoomFragment hands the nine menu commands and collect
 * to LiveBottomSheetViewModel.handleWebCommand, so each menu command is one that it handles: blank
 * does nothing, and sync and showMessage send actions that no code reads, so those three are left
 * out; target and refresh stay, as loadChatList names them.
 */
@JvmInline
value class CommandName private constructor(val value: String) {
    companion object {
        /** The stop action to the room page. */
        fun firstMenuCommand() = CommandName("stop")
        /** The room's target to the room page; loadChatList offers it to everyone but managers. */
        fun secondMenuCommand() = CommandName("target")
        /** The chat refresh to the room page; loadChatList offers it to managers only. */
        fun thirdMenuCommand() = CommandName("refresh")
        /** A second sheet of the link-mic panel. */
        fun fourthMenuCommand() = CommandName("panel")
        /** A second sheet of the volume sliders: music, gift sound, reward. */
        fun fifthMenuCommand() = CommandName("volume")
        /** The room's web page (GetRoomInfo's webPageUrl) in the browse screen. */
        fun sixthMenuCommand() = CommandName("web")
        /** Switches the room engine's high definition on or off. */
        fun seventhMenuCommand() = CommandName("switchMode")
        /** A second sheet of the room's font-size slider. */
        fun eighthMenuCommand() = CommandName("page")
        /** The room's id to the room page, after collect as in handleWebCommand. */
        fun lastMenuCommand() = CommandName("roomDetail")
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
