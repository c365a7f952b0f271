package app.live.event

import com.app.hero.model.UserInfo

/**
 * One-off effects the live room view models send to their screen.
 */
sealed class LiveEffect {
    class Action(val action: LiveRoomAction) : LiveEffect()

    class StageBackground(val animId: Int) : LiveEffect()

    class TagUser(val user: UserInfo) : LiveEffect()
}
