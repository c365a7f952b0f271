package decorate

import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.Cacheable
import resource.ResourceCloser
import response.ApiResponse

/**
 * 将网络响应解析为模型
 */
public class ResponseCollector(
    private val collector: FlowCollector<DecorateInfo.Data>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : FlowCollector<ApiResponse> {
    override suspend fun emit(response: ApiResponse) {
        // finally closes the response even if decorate throws; the exception then propagates and
        // nothing is emitted.
        val decorate = try {
            val decorated = repository.decorate(
                response,
                config,
                DecorateInfo.Data::class.java
            )
            if (decorated is CachedModel && response is Cacheable) {
                decorated.setCached(true)
            }
            decorated
        } finally {
            // Skipped only when the target type is ApiResponse, since the response itself would
            // then be emitted.
            if (DecorateInfo.Data::class.java != ApiResponse::class.java) {
                ResourceCloser.safeClose(response)
            }
        }
        collector.emit(decorate)
    }
}
