/*
 * Parses each network response into a UserDecorate through the repository and forwards it
 * downstream. The response is closed in a finally block whether parsing succeeds or throws.
 * Emission comes only after that close, so the body is released before downstream work runs. If
 * parsing throws, nothing is emitted and the exception propagates.
 */
package decorate

import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.Cacheable
import resource.ResourceCloser
import okhttp3.ResponseBody

/**
 * 将网络响应解析为UserDecorate
 */
public class ModelCollector(
    private val collector: FlowCollector<UserDecorate>,
    private val repository: RemoteRepository,
    private val config: RemoteRepository.RequestConfig,
) : FlowCollector<ResponseBody> {
    override suspend fun emit(response: ResponseBody) {
        val decorate = try {
            val decorated = repository.decorate(
                response,
                config,
                UserDecorate::class.java
            )
            // The cached mark is set only when the model is a CachedModel and the response is also
            // Cacheable.
            if (decorated is CachedModel && response is Cacheable) {
                decorated.setCached(true)
            }
            decorated
        } finally {
            // Skipped only if UserDecorate were ResponseBody itself, since the response would then
            // be emitted.
            if (UserDecorate::class.java != ResponseBody::class.java) {
                ResourceCloser.safeClose(response)
            }
        }
        // Emitting outside the try means a downstream failure cannot trigger a second close.
        collector.emit(decorate)
    }
}
