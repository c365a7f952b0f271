/*
 * A closed set of navigation events, so a when over NavigationEvent can cover every case without
 * else.
 */
package decorate

import com.app.hero.ui.page.web.WebCommand

sealed interface NavigationEvent{
    class WebCommandEvent(val webCommand: WebCommand) : NavigationEvent
    object CloseEvent : NavigationEvent

    class OpenUrlEvent(val url: String?,val version:Int?) : NavigationEvent

    object ReloadEvent : NavigationEvent
}
