/*
 * Function object that sets "userId" and "roomId" on a QueryParams from its constructor values;
 * invoking it simply calls applyQuery.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams

internal class UserRoomQuery(
    private val userId: String,
    private val roomId: Int
) : (QueryParams) -> Unit {
    fun applyQuery(queryParams: QueryParams) {
        queryParams.setParam("userId", userId)
        queryParams.setParam("roomId", roomId)
    }

    override fun invoke(queryParams: QueryParams) {
        applyQuery(queryParams)
    }
}
