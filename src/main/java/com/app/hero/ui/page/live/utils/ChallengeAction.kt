/*
 * Actions the challenge controller accepts: go back, switch HD, or close.
 */
package com.app.hero.ui.page.live.utils

sealed interface ChallengeAction {
    object BackAction : ChallengeAction

    class HdAction(val hd: Boolean) : ChallengeAction

    object CloseAction : ChallengeAction
}
