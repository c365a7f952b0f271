/*
 * Declares the live page's intents as plain holders with no behaviour of their own: a handler
 * receives one, checks its type and reads its fields. Objects are single instances compared by
 * identity, while the classes are not data classes, so two instances with equal fields are still
 * unequal.
 */
package app.live.event

import com.app.hero.model.SongItem
import com.app.hero.model.UserInfo
import settings.RoomSettings

/**
 * User intents of the live page. Object intents take no parameters; the classes carry what their
 * handler needs. Handlers match only the intents they own, so this is not sealed.
 */
interface LiveIntent {
    class Enter(val roomId: Int) : LiveIntent

    class SendMsg(val msg: String) : LiveIntent

    class ShowToast(val text: String) : LiveIntent

    class UpdateRoomSettings(val settings: RoomSettings) : LiveIntent

    object MicAction : LiveIntent

    class TagUser(val user: UserInfo) : LiveIntent

    /**
     * The lambda is only carried here; the handler that takes this intent decides whether and when
     * to call it.
     */
    class ShowCallback(val callback: () -> Unit) : LiveIntent

    class ShowSong(val song: SongItem) : LiveIntent

    class LoadUser(val userId: Long) : LiveIntent

    /**
     * entry is typed Any, so its handler has to check the type before using it.
     */
    class ShowEntry(val entry: Any) : LiveIntent

    class SelectSong(val song: SongItem, val position: Int) : LiveIntent

    class Attention(val value: String) : LiveIntent

    /**
     * Open so that TuningActionUpdate passes an is-Action check; in a when, a TuningActionUpdate
     * branch must come before the Action branch or Action takes it.
     */
    open class Action(val action: LiveRoomAction) : LiveIntent

    /**
     * A tuning change is an Action, so handlers of Action apply it.
     */
    class TuningActionUpdate(action: LiveRoomAction.TuningAction) : Action(action)

    class SelectIndex(val index: Int) : LiveIntent

    object Refresh : LiveIntent

    object Retry : LiveIntent

    object LoadExtra : LiveIntent

    object Agree : LiveIntent

    object NextMessage : LiveIntent

    object DismissNotice : LiveIntent

    object UpdateProgress : LiveIntent

    object PasswordVerified : LiveIntent

    object Reconnect : LiveIntent

    object ClearBanner : LiveIntent

    object CancelJob : LiveIntent

    object Unlock : LiveIntent

    object Load : LiveIntent

    object LoadTuning : LiveIntent

    object ShowLoading : LiveIntent

    object ShowError : LiveIntent

    object ShowEmpty : LiveIntent

    object ClearLoading : LiveIntent

    object ClearError : LiveIntent

    object ClearPlaceholder : LiveIntent

    object Bottom : LiveIntent

    object LmStart : LiveIntent

    object LmUserClicked : LiveIntent

    object TuningTap : LiveIntent

    object CompereTap : LiveIntent

    object CancelAlert : LiveIntent

    object MicOff : LiveIntent

    object ObserveSong : LiveIntent

    object ObserveGift : LiveIntent

    object ObserveRoom : LiveIntent

    object Gift : LiveIntent

    object More : LiveIntent
}
