/*
 * Holds seven fixed values and, when invoked on a QueryParams, writes them under the keys a
 * through g, so an instance can be passed wherever a (QueryParams) -> Unit setter is expected.
 */
package com.app.hero.ui.page.live.utils

import app.query.QueryParams

private class QueryParamsBuilder(
    private val valueA: Int,
    private val valueB: Int,
    private val valueC: Long,
    private val valueD: Int,
    private val valueE: String,
    private val valueF: Int,
    private val valueG: Long,
) : (QueryParams) -> Unit {
    fun fillQueryMap(queryMap: QueryParams) {
        queryMap.setParam("a", valueA)
        queryMap.setParam("b", valueB)
        queryMap.setParam("c", valueC)
        queryMap.setParam("d", valueD)
        queryMap.setParam("e", valueE)
        queryMap.setParam("f", valueF)
        queryMap.setParam("g", valueG)
    }

    override fun invoke(queryMap: QueryParams) {
        fillQueryMap(queryMap)
    }
}
