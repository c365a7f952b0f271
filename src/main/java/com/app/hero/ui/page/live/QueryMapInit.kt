/*
 * Callable that fills a QueryParams with the int under key "b" and the string under "a".
 */
package com.app.hero.ui.page.live

import app.query.QueryParams

internal class QueryMapInit(
	private val intParam: Int,
	private val stringParam: String,
) : (QueryParams) -> Unit {
	override fun invoke(queryMap: QueryParams) {
		queryMap.add("b", intParam)
		queryMap.add("a", stringParam)
	}
}
