package l8

/** What the compere panel shows: the room's compere state as the controller last reported it. */
data class CompereState(
    val compere: com.app.hero.ui.page.live.utils.CompereState
)
