/*
 * Wraps a flow of request addresses so that each emitted address becomes one ResponseBody. Every
 * request is built from the fixed params, id, repository and flag given here.
 */
package decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.query.QueryParams
import okhttp3.ResponseBody

/**
 * 请求地址Flow映射为网络响应Flow
 */
@Suppress("UNCHECKED_CAST")
public class StreamingRequestFlow(
    private val source: Flow<String>,
    private val queryParams: QueryParams?,
    private val id: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : Flow<ResponseBody> {
    override suspend fun collect(collector: FlowCollector<ResponseBody>) {
        // A new StreamingRequestCollector is made for each collection, and requests are issued one
        // at a time as addresses arrive.
        source.collect(StreamingRequestCollector(collector, queryParams, id, repository, flag))
    }
}
