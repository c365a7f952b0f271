package com.app.hero.ui.page.live

import app.query.g_2

/**
 * Wraps service.b so its invoke can serve as FetchCollector's getFn.
 */
class RemoteGetReference(private val service: g_2) {
    suspend operator fun invoke(query: String, params: Map<String, Any?>) =
            service.get(query, params)
}
