/*
 * Wraps a flow of keys so that collecting it yields DecorateInfo.Data, with one converted value
 * for each source key.
 */
package decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 对Flow中的每个值做Key类型转换
 */
@Suppress("UNCHECKED_CAST")
public class KeyMappingFlow<Key : Any?>(
    private val source: Flow<Key?>,
    private val repository: RemoteRepository,
) : Flow<DecorateInfo.Data> {
    override suspend fun collect(collector: FlowCollector<DecorateInfo.Data>) {
        // Each collect call builds a fresh KeyMappingCollector and collects the source again.
        source.collect(KeyMappingCollector(collector, repository))
    }
}
