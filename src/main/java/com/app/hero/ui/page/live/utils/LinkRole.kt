/*
 * Lists the roles a user can hold in a link, with None first.
 */
package com.app.hero.ui.page.live.utils

enum class LinkRole {
    None,
    Initiator,
    Requester,
    Participator
}
