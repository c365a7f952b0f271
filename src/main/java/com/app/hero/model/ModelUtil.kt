/*
 * Small model extensions; reading initDone for the first time installs digest as the resource
 * digest supplier.
 */
package com.app.hero.model

import res.Res

val initDone: Unit = run {
    Res.digestSupplier = {
        digest(it)
    }
}

fun Iterable<UserInfo>.containsUid(userId: Long): Boolean {
    return any { it.uid == userId }
}

val GiftInfo?.hasPositiveId: Boolean
    get() {
        // A null, missing or non-numeric id counts as not positive, so "abc" gives false.
        val longId = this?.id?.toLongOrNull() ?: return false
        return longId > 0
    }

val SongItem2.displayId: String
    get() = if (kind == 3) "-1" else id
val LiveModel.hasRoom: Boolean get() = getRoomId() > 0
