/*
 * Function object that writes the stored userId into a QueryParams under "userId"; invoke
 * delegates to applyQuery.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams

internal class UserIdQuery(private val userId: String) : (QueryParams) -> Unit {
    fun applyQuery(queryParams: QueryParams) {
        queryParams.setParam("userId", userId)
    }

    override fun invoke(queryParams: QueryParams) {
        applyQuery(queryParams)
    }
}
