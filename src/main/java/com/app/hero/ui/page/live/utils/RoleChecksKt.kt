/*
 * Extension predicates, each true only when the receiver equals one particular LinkRole value.
 */
package com.app.hero.ui.page.live.utils

fun LinkRole.isInitiator(): Boolean {
    return this == LinkRole.Initiator
}

fun LinkRole.isParticipator(): Boolean {
    return this == LinkRole.Participator
}

fun LinkRole.isRequester(): Boolean {
    return this == LinkRole.Requester
}
