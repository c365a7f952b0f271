/*
 * Fetches a song's SongAIQA record as a cold Flow. fetchSongAiqa builds parameters from the song
 * id, then chains stages: it sends the request with helpers inherited from ResourceDownloader,
 * parses the response into SongAIQA, closes the response, and post-processes the model.
 */
package app.jalnorix

import app.download2.ResourceDownloader
import app.network.ApiEndpoint
import app.network.UrlConfig
import app.query.Cacheable
import app.query.QueryParams
import app.query.RequestParams
import app.query.build
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.song.SongAIQA
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okhttp3.internal.closeQuietly
import okhttp3.ResponseBody

class JalnoRixQaRepository : ResourceDownloader() {

    fun fetchSongAiqa(songId: String): Flow<SongAIQA> {
        val url = UrlConfig.getUrl(ApiEndpoint.GET_ZZSONG_GAME_CONF_INFO)
        val params = build {
            setParam("a", songId)
        }
        // These locals decide how the request is sent. With encryptBody true and timeout null, the
        // params are serialized, encrypted and sent by put or post.
        val mode = RemoteRepository.RequestMode.AUTO
        val encryptBody = true
        val timeout: Int? = null
        val keepAlive: Boolean? = null
        // Send the request, parse the body into SongAIQA, then post-process on the dispatcher below
        return flowOf<RequestParams?>(params)
            .map { request ->
                if (!encryptBody && request is QueryParams) {
                    api.get(url, request)
                } else {
                    var body = toBytes(request)
                    if (encryptBody) {
                        body = encrypt(body)
                    }
                    if (timeout == null) {
                        // PUT is used only when methodOf reports PUT for this URL; any other
                        // result goes through post.
                        if (methodOf(url) == RemoteRepository.Method.PUT) {
                            api.put(url, body)
                        } else {
                            api.post(url, body)
                        }
                    } else {
                        // true == keepAlive turns a null keepAlive into false.
                        api.postWithTimeout(url, body, timeout, true == keepAlive)
                    }
                }
            }
            .map { response ->
                val result = try {
                    // The cast to Any lets the CachedModel check compile whatever SongAIQA's
                    // declared supertypes are.
                    parseResponse(response, mode, SongAIQA::class.java).also { parsed ->
                        // Bodies served from the cache mark the parsed model as cached
                        if ((parsed as Any) is CachedModel && response is Cacheable) {
                            (parsed as CachedModel).setFromCache(true)
                        }
                    }
                } finally {
                    // Runs even when parsing throws, handing the response to closeQuietly unless the
                    // target type is ResponseBody itself.
                    if (SongAIQA::class.java != ResponseBody::class.java as Class<*>) {
                        response.closeQuietly()
                    }
                }
                // The parsed value is yielded after the finally block, so closing the response
                // does not discard it.
                result
            }
            .map { postProcess(it) }
            .flowOn(Dispatchers.IO)
    }
}
