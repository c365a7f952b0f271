/*
 * Exposes ApiService.get as a callable, and invoking it forwards the query and params unchanged.
 */
package com.app.hero.ui.page.live

import app.query.ApiService

class RemoteGetReference(private val service: ApiService) {
    suspend operator fun invoke(query: String, params: Map<String, Any?>) =
            service.get(query, params)
}
