/*
 * Turns a seed flow into a flow of response bodies: collecting it hands every seed value to a
 * FetchCollector built from the stored path, page index, encryption flag and cancellation flag.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

class FetchFlow3(
    private val seed: Flow<Any?>,
    private val encrypt: Boolean,
    private val repo: RemoteRepository,
    private val path: String,
    private val pageIndex: Int?,
    private val canceledByManager: Boolean?,
) : Flow<ResponseBody> {
	override suspend fun collect(collector: FlowCollector<ResponseBody>) {
		seed.collect(
			FetchCollector(
				collector,
				encrypt,
				repo,
				path,
				pageIndex,
				canceledByManager
			)
		)
	}
}
