/*
 * Wraps a flow of response bodies so that collecting it yields parsed DecorateInfo.Data, sharing
 * one repository and request config across all responses.
 */
package decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import okhttp3.ResponseBody

/**
 * 网络响应Flow映射为模型Flow
 */
@Suppress("UNCHECKED_CAST")
public class ResponseFlow(
    private val source: Flow<ResponseBody>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : Flow<DecorateInfo.Data> {
    override suspend fun collect(collector: FlowCollector<DecorateInfo.Data>) {
        // Collecting this flow starts a new collection of the source.
        source.collect(ResponseCollector(collector, repository, config))
    }
}
