/*
 * Room roles, each with a name-color string and a title resource; managers and owners share one
 * color, and only MemberRole is a member.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.R

sealed class UserRole(val keyColor: String, val title: Int) {

    object MemberRole : UserRole("0|0|255", R.string.member)

    object ManagerRole : UserRole("255|0|0", R.string.manager2)

    object OwnerRole : UserRole("255|0|0", R.string.owner)

    val isNotMember: Boolean
        get() = this !is MemberRole
}
