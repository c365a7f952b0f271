/*
 * Mutable holder for one screen's state, starting with empty texts and tasks, lastUpdate -1, null
 * card and detail, and both flags false.
 */
package com.app.hero.ui.live.kt

class ComplementListState {
    var title = ""
    var subtitle = ""
    var buttonTitle = ""
    var footer = ""
    var tasks : List<TaskItem> = ArrayList()
    var hint = ""
    var lastUpdate :Long = -1
    var cardInfo : ComplementCardInfo? = null
    var detail : ComplementInfo? = null
    var loaded = false
    var enabled = false
}
