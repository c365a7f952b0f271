package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.QueryParams
import app.query.RequestParams
import response.ApiResponse

class FetchCollector(
    private val collector: FlowCollector<ApiResponse>,
    private val encrypt: Boolean,
    private val repository: RemoteRepository,
    private val path: String,
    private val version: Int?,
    private val cacheEnabled: Boolean?
) : FlowCollector<RequestParams> {
    override suspend fun emit(value: RequestParams) {
        // Unencrypted query maps are sent as query parameters; everything else as an encoded body.
        val response = if (!encrypt && value is QueryParams) {
            repository.api().query(path, value)
        } else {
            // Encryption runs on the encoded payload, so encrypted QueryParams also take this body
            // path.
            var payload = repository.encode<RequestParams>(value)
            if (encrypt) {
                payload = repository.encrypt(payload)
            }
            // Without a version, the method comes from the per-path lookup, and anything except
            // post uses request.
            if (version == null) {
                if (repository.methodFor(path) == RemoteRepository.Method.post()) {
                    repository.api().post(path, payload)
                } else {
                    repository.api().request(path, payload)
                }
            } else {
                // A null cacheEnabled is treated as false.
                repository.api().requestVersioned(path, payload, version, true == cacheEnabled)
            }
        }
        collector.emit(response)
    }
}
