/*
 * Function object that sets "userId" and "version" on a QueryParams; invoke delegates to
 * applyQuery.
 */
package com.app.hero.ui.page.live

import app.query.QueryParams

internal class UserVersionQuery(
    private val userId: String,
    private val version: String?
) : (QueryParams) -> Unit {
    fun applyQuery(queryParams: QueryParams) {
        queryParams.setParam("userId", userId)
        // A null version is sent as an empty string.
        queryParams.setParam("version", version ?: "")
    }

    override fun invoke(queryParams: QueryParams) {
        applyQuery(queryParams)
    }
}
