/*
 * Parses each network response into DecorateInfo.Data through the repository and then emits it.
 * Closing happens in finally, so a parse failure still releases the body before the exception
 * propagates. In that case nothing is emitted.
 */
package decorate

import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.Cacheable
import resource.ResourceCloser
import okhttp3.ResponseBody

/**
 * 将网络响应解析为模型
 */
public class ResponseCollector(
    private val collector: FlowCollector<DecorateInfo.Data>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig
) : FlowCollector<ResponseBody> {
    override suspend fun emit(response: ResponseBody) {
        val decorate = try {
            // The decorate call receives the target class so the repository knows which model type
            // to build.
            val decorated = repository.decorate(
                response,
                config,
                DecorateInfo.Data::class.java
            )
            // Both conditions must hold, for example a CachedModel parsed from a non-Cacheable
            // response stays unmarked.
            if (decorated is CachedModel && response is Cacheable) {
                decorated.setCached(true)
            }
            decorated
        } finally {
            // Skipped only when the target type is ResponseBody, since the response itself would
            // then be emitted.
            if (DecorateInfo.Data::class.java != ResponseBody::class.java) {
                ResourceCloser.safeClose(response)
            }
        }
        // Downstream receives the model only after its source body has been closed.
        collector.emit(decorate)
    }
}
