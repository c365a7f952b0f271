/*
 * Extends Analytics with a nullable state stream and a suspending page load.
 */
package app.paging

import kotlinx.coroutines.flow.StateFlow

interface StatefulSource<Key, Value : Any> : Analytics<Key, Value> {
    val state: StateFlow<ToastHelper?>

    suspend fun load(): LoadResult.Page
}
