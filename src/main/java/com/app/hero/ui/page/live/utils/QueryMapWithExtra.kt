package com.app.hero.ui.page.live.utils

import app.download2.AppInfo
import app.query.QueryParams
import kotlin.jvm.internal.Lambda

internal class QueryMapWithExtra(private val first: Long, private val second: Int) :
    Lambda<Unit>(1), (QueryParams) -> Unit {

    override fun invoke(query: QueryParams) {
        query.add("a", first)
        query.add("b", second)
        // AppInfo.current() is read on every invoke, so each query gets the value current at that
        // moment.
        query.add("c", AppInfo.current())
    }
}
