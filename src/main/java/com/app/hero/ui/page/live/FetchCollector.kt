/*
 * Turns each request-parameter value from upstream into one network call on a fixed path and emits
 * the response body downstream; encrypt, the parameter type, pageIndex and the repository's method
 * for the path pick which call is made.
 */
package com.app.hero.ui.page.live

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.QueryParams
import app.query.RequestParams
import okhttp3.ResponseBody

class FetchCollector<T>(
    private val downstream: FlowCollector<ResponseBody>,
    private val encrypt: Boolean,
    private val repo: RemoteRepository,
    private val path: String,
    private val pageIndex: Int?,
    private val allowCancel: Boolean?,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A value that is not a RequestParams throws ClassCastException here.
        val params = value as RequestParams
        when {
            // With encrypt set, even QueryParams are encoded into a body instead of going out as a
            // GET.
            !encrypt && params is QueryParams -> {
                downstream.emit(repo.apiService.get(path, params))
            }
            else -> {
                var body = repo.encodeBody(params)
                if (encrypt) {
                    body = repo.encryptBody(body)
                }
                val old = pageIndex
                when {
                    old == null -> {
                        if (repo.methodOf(path) == RemoteRepository.Method.PUT) {
                            downstream.emit(repo.apiService.put(path, body))
                        } else {
                            downstream.emit(repo.apiService.post(path, body))
                        }
                    }
                    else -> {
                        // A non-null pageIndex always uses postWithTimeout, whatever the path's
                        // method; a null allowCancel counts as false.
                        val snapshot = repo.apiService.postWithTimeout(path, body, old, allowCancel == true)
                        downstream.emit(snapshot)
                    }
                }
            }
        }
    }
}
