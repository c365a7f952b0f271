/*
 * Turns each request address into a ResponseBody by choosing one repository API call based on
 * which of queryParams and id are present.
 */
package decorate

import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.flow.FlowCollector
import app.query.QueryParams
import okhttp3.ResponseBody

/**
 * 将请求地址映射为网络响应
 */
public class RequestCollector(
    private val collector: FlowCollector<ResponseBody>,
    private val queryParams: QueryParams?,
    private val id: Int?,
    private val repository: RemoteRepository,
    private val flag: Boolean?
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // When both are present, this branch wins. The flag counts as true only when it is exactly
        // true, so null behaves like false.
        val apiResponse = if (queryParams != null && id != null) {
            repository.api.queryWithParams(value, queryParams, id, flag == true)
        } else if (queryParams != null) {
            // With params alone, the repository's method for this address picks streaming or a
            // plain get.
            when (repository.methodFor(value)) {
                RemoteRepository.Method.STREAMING -> repository.api.streaming(
                    value, queryParams
                )
                else -> repository.api.get(value, queryParams)
            }
        } else if (id != null) {
            repository.api.queryById(value, id, flag == true)
        } else repository.api.query(value)
        collector.emit(apiResponse)
    }
}
