/*
 * Fetches a KTV room's lead-song record and downloads files. fetchLeadSongInfo chains three cold
 * flows: GuideSongFlow turns a URL into a response, RecordFlow parses it into a GuideSongRecord
 * and closes the body, and SongInfoFlow applies mapRecord, all on the IO dispatcher. download maps
 * fetchFile's states; fetchFile renames the finished shadow file into place and then encrypts it.
 * cancelTag stops a download by the tag it was started with.
 */
package app.ktv.guide

import app.download.DownloadHandler
import app.download.DownloadParam
import app.download.DownloadState
import app.download2.AppInfo
import app.network.ApiEndpoint
import app.network.UrlConfig.getOptimisedUrl
import app.query.Cacheable
import app.query.QueryParams
import app.query.build
import app.util.FileCipher
import com.app.hero.model.BaseModel
import com.app.hero.model.CachedModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.repository.RemoteRepository.RequestMode
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import download.FileDownloadState
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import com.google.gson.annotations.SerializedName

class GuideSongLoader : AppInfo() {
    /**
     * version and isSetPublicGalnoTec are nullable but default to 0 and 1, not null.
     */
    data class GuideSongRecord(
        @SerializedName("a") val url: String = "",
        @SerializedName("f") val total: Long = 0L,
        @SerializedName("vr") val version: Long? = 0L,
        @SerializedName("i") val isSetPublicGalnoTec: Int? = 1,
        /** The lead song's state on the server, reported to the room as its download status. */
        @SerializedName("s") val status: Int = 0,
    ) : CachedModel()

    /**
     * Hands the parameters to startDownload and returns its state flow; tag is the key that
     * cancelTag later uses to stop this download.
     */
    fun fetchFile(scope: CoroutineScope, url: String, path: String, name: String, tag: Any): Flow<DownloadState> {
        // Moves the finished shadow file into place, then processes the real file
        val renamer = object : DownloadHandler {
            // Renaming must come first, because the cipher works on the real file's path, not the
            // shadow's.
            override fun renameShadow(shadow: File, real: File) {
                shadow.renameTo(real)
                FileCipher.encryptFile(real.absolutePath)
            }
        }
        /**
         * Arguments are positional, and name and path are both strings, so swapping them would
         * still compile.
         */
        val param = DownloadParam(
            url,
            name,
            path,
            renamer,
            scope,
            tag
        )
        return startDownload(param)
    }

    /**
     * Cold flow: nothing is requested until it is collected, and then one request runs per
     * upstream URL.
     */
    private inner class GuideSongFlow(
        private val upstream: Flow<String>,
        private val apiParams: QueryParams?,
        private val roomId: Int?,
        private val isEncoded: Boolean?
    ) : Flow<ResponseBody> {
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            upstream.collect(GuideSongCollector(collector, apiParams, roomId, isEncoded))
        }
    }

    private inner class GuideSongCollector(
        private val delegate: FlowCollector<ResponseBody>,
        private val apiParams: QueryParams?,
        private val roomId: Int?,
        private val isEncoded: Boolean?
    ) : FlowCollector<String> {
        /**
         * Picks the call by which inputs are set: both apiParams and roomId use getCached, only
         * apiParams uses streaming or get, only roomId uses fetchCached, and neither uses query; a
         * null isEncoded counts as false. fetchLeadSongInfo, for example, sets only apiParams.
         */
        override suspend fun emit(value: String) {
            val service = apiService
            val response = if (apiParams != null && roomId != null) {
                service.getCached(value, apiParams, roomId, isEncoded == true)
            } else if (apiParams != null) {
                val type = requestMethod(value)
                if (type == RemoteRepository.Method.STREAMING) {
                    service.streaming(value, apiParams)
                } else {
                    service.get(value, apiParams)
                }
            } else if (roomId != null) {
                service.fetchCached(value, roomId, isEncoded == true)
            } else {
                service.query(value)
            }
            // One response per URL, in upstream order; a failing call throws and ends the
            // collection.
            delegate.emit(response)
        }
    }

    private inner class RecordFlow(
        private val source: Flow<ResponseBody>,
        private val mode: RequestMode
    ) : Flow<GuideSongRecord> {
        override suspend fun collect(collector: FlowCollector<GuideSongRecord>) {
            source.collect(RecordCollector(collector, mode))
        }
    }

    private inner class RecordCollector(
        private val delegate: FlowCollector<GuideSongRecord>,
        private val mode: RequestMode
    ) : FlowCollector<ResponseBody> {
        override suspend fun emit(value: ResponseBody) {
            // The try/finally makes sure closeQuietly is called on the response even when parsing throws;
            // a thrown exception then skips the emit below.
            val model = try {
                val record = parseResponse(value, mode, GuideSongRecord::class.java)
                if (record is CachedModel) {
                    // Only a body that implements Cacheable marks the record as coming from cache.
                    if (value is Cacheable) {
                        record.setFromCache(true)
                    }
                }
                record
            } finally {
                // The raw body is only kept open when it is itself the requested type
                if (GuideSongRecord::class.java != ResponseBody::class.java) {
                    // The two classes always differ here, so every body is closed after parsing.
                    value.closeQuietly()
                }
            }
            // Runs after the finally block, so downstream sees the record only once its body is
            // closed.
            delegate.emit(model)
        }
    }

    private inner class SongInfoFlow(
        private val upstream: Flow<GuideSongRecord>
    ) : Flow<GuideSongRecord> {
        /**
         * Passes each record through mapRecord one at a time, keeping upstream order.
         */
        override suspend fun collect(collector: FlowCollector<GuideSongRecord>) {
            upstream.collect(SongInfoCollector(collector))
        }
    }

    private inner class SongInfoCollector(
        private val delegate: FlowCollector<GuideSongRecord>
    ) : FlowCollector<GuideSongRecord> {
        override suspend fun emit(value: GuideSongRecord) {
            delegate.emit(mapRecord(value))
        }
    }

    /**
     * Builds a cold flow that, once collected, requests this user's lead song in the room and
     * emits at most one mapped record.
     */
    fun fetchLeadSongInfo(userId: Long, songId: String, roomId: Int): Flow<GuideSongRecord> {
        val url = getOptimisedUrl(ApiEndpoint.KTV_ROOM_LEAD_SONG_INFO)
        val params = build {
            setParam("userId", userId)
            setParam("songId", songId)
            // recordId is always sent as 0 from this call.
            setParam("recordId", 0)
            setParam("roomId", roomId)
        }
        // Tells parseResponse to read the body as unencrypted.
        val mode = RequestMode.UNENCRYPTED
        // The innermost flow runs first: URL, request, parsing, then mapRecord; flowOn moves all
        // of it onto IO while the collector keeps its own context.
        return SongInfoFlow(
            upstream = RecordFlow(
                source = GuideSongFlow(
                    upstream = flowOf(url),
                    apiParams = params,
                    roomId = null,
                    isEncoded = null
                ),
                mode = mode
            )
        ).flowOn(Dispatchers.IO)
    }

    /** [fetchFile] as the room's file download states; the file lands at [path]/[name]. */
    fun download(scope: CoroutineScope, url: String, path: String, name: String, tag: Any): Flow<FileDownloadState> =
        fetchFile(scope, url, path, name, tag).mapNotNull { state ->
            when (state) {
                is DownloadState.Downloading -> FileDownloadState.Downloading(state.downloadSize, state.totalSize)
                is DownloadState.Succeeded -> FileDownloadState.Succeeded(File(path, name))
                is DownloadState.Error -> FileDownloadState.Error(state.throwable)
                // Every other download state maps to null and mapNotNull drops it, so collectors
                // only see these four kinds.
                DownloadState.Canceled -> FileDownloadState.Cancelled
                else -> null
            }
        }

    /**
     * Passes tag to cancelDownload; to stop a download, pass the same tag that was given to
     * fetchFile or download.
     */
    fun cancelTag(tag: Any) {
        cancelDownload(tag)
    }
}
