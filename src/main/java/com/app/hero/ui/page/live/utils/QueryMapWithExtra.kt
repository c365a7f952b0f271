package com.app.hero.ui.page.live.utils

import app.download2.AppInfo
import app.query.QueryParams
import kotlin.jvm.internal.Lambda

internal class QueryMapWithExtra(private val first: Long, private val second: Int) :
    Lambda<Unit>(1), (QueryParams) -> Unit {

    override fun invoke(query: QueryParams) {
        query.setParam("a", first)
        query.setParam("b", second)
        // AppInfo.version() is read on every invoke, so each query gets the value current at that
        // moment.
        query.setParam("c", AppInfo.version())
    }
}
