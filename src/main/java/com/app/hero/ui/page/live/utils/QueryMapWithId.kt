/*
 * Query-params callback that writes the two constructor values into parameters "a" and "b" each
 * time it is invoked.
 */
package com.app.hero.ui.page.live.utils

import app.query.QueryParams
import kotlin.jvm.internal.Lambda

internal class QueryMapWithId(private val first: Long, private val second: Int) :
    Lambda<Unit>(1), (QueryParams) -> Unit {

    override fun invoke(query: QueryParams) {
        query.setParam("a", first)
        query.setParam("b", second)
    }
}
