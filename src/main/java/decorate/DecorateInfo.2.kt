package decorate

import com.app.hero.model.BaseModel
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DecorateInfo {
    // Passes every value of [flow] through the repository before emitting it downstream.
    internal class RemoteFlowMapper(
        private val flow: Flow<BaseModel>,
        private val repository: RemoteRepository
    ) : Flow<BaseModel> {
        override suspend fun collect(collector: FlowCollector<BaseModel>) {
            // The wrapped flow is collected once per collect call, with a new MappingCollector
            // each time.
            flow.collect(MappingCollector(collector,repository))
        }
        private class MappingCollector(
            private val collector: FlowCollector<BaseModel>,
            private val repository: RemoteRepository
        ) : FlowCollector<BaseModel> {
            override suspend fun emit(value: BaseModel) {
                // Values pass through one at a time in upstream order, and downstream receives
                // only the repository's result.
                collector.emit(RemoteRepository.toModel(repository, value))
            }
        }
    }
}
