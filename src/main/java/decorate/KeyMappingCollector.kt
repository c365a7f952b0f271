/*
 * Adapts a downstream collector of DecorateInfo.Data so that each incoming key is first converted
 * by the repository.
 */
package decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * Key类型转换
 */
public class KeyMappingCollector<Key : Any?>(
    private val collector: FlowCollector<DecorateInfo.Data>,
    private val repository: RemoteRepository
) : FlowCollector<Key?> {

    override suspend fun emit(value: Key?) {
        // Null keys are passed to convert as they are, and results are emitted in arrival order.
        collector.emit(repository.convert(value))
    }
}
