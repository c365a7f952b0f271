/*
 * Lists the commands that can be sent to a live room screen as one interface, so a handler can
 * branch on the type. Objects stand for commands with no data, and classes carry their data, such
 * as a web message, room id, target or tuning update.
 */
package app.live.event

import app.live.gift3.BottomSheetUpdate
import com.app.hero.model.ActionTarget
import com.app.hero.ui.page.live.LiveMember
import com.app.hero.ui.page.web.WebMessage

interface LiveRoomAction {
    class ConfigState : LiveRoomAction {
        var text: String? = null
            private set
        var enabled: Boolean = false
            private set
    }

    class WebAction(val webParam: WebMessage) : LiveRoomAction

    /**
     * The room id is private, so code outside this class cannot read it.
     */
    class RoomIdAction(private val roomId: Int) : LiveRoomAction

    object ReloadAction : LiveRoomAction

    object StopAction : LiveRoomAction

    /**
     * The target is private, so code outside this class cannot read it.
     */
    class TargetAction(private val target: ActionTarget) : LiveRoomAction

    object PauseAction : LiveRoomAction

    object ResumeAction : LiveRoomAction

    object ShowMessageAction : LiveRoomAction

    object SyncAction : LiveRoomAction

    object RefreshChat : LiveRoomAction

    /** Open the gift panel, as the room's gift button does. */
    object GiftAction : LiveRoomAction

    class UserInfoAction : LiveRoomAction {
        var userInfo: LiveMember? = null
            private set
    }

    /**
     * Carries one tuning update of any type, the same kind that TuningsEvent delivers as a list.
     */
    class TuningAction(val tuning: BottomSheetUpdate<*>) : LiveRoomAction
}
