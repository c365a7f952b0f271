/*
 * Sends one room log event to the server and returns the parsed reply. postLog builds a form-style
 * parameter string from the user, room, app identity and whichever RoomInfo subtypes the info
 * value matches. For sing events it may attach bytes read from DataCache, and it always deletes
 * that cache entry. The request bytes are encrypted and posted through a single-item flow on
 * Dispatchers.IO, then parsed as PribeTecResult and wrapped in a Result.
 */
package app.pribetec

import app.download2.AppInfo
import app.download2.PribeTecResult
import app.network.HeroUrlEnum
import app.network.UrlConfig.getUrl
import app.query.Cacheable
import app.query.Log2
import app.query.QueryLegacy
import app.query.QueryParams
import app.query.RequestParams
import app.util.DataCache
import app.util.StorageUtil
import com.app.hero.model.CachedModel
import com.app.hero.model.getDisplayId
import com.app.hero.repository.PaySecretRepository
import com.app.hero.repository.RemoteRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import java.net.URLEncoder
import java.util.Locale
import timber.log.Timber

class PribeTecPoster : PaySecretRepository() {
    /**
     * Network and parse errors come back as Result.failure; only cancellation is thrown.
     */
    suspend fun postLog(
        userId: Long,
        roomId: Int,
        code: String,
        info: RoomInfo
    ): Result<PribeTecResult> {
        val si = AppInfo.Companion
        // Apart from url below, values are appended unencoded, so a code containing & or = would
        // split into extra fields.
        var params = "userId=" + userId + "&roomId=" + roomId + "&code=" + code + "&platform=" + si.platform() + "&channleId=" + si.channelId() + "&version=" + si.version() + "&type=" + info.type()
        var extraData: ByteArray? = null
        if (info is RoomInfo.RoomInfoIn) {
            // Only url is URL-encoded, because it can hold reserved characters such as & and =.
            params += "&inTime=" + info.inTime() + "&url=" + withContext(Dispatchers.IO) { URLEncoder.encode(info.url(), "UTF-8") }
        } else if (info is RoomInfo.RoomInfoSong) {
            var iid = 0L
            // The when is a statement rather than an expression, so any other RoomInfoSong subtype
            // keeps iid at 0.
            when (info) {
                is RoomInfo.RoomInfoSongA -> iid = info.iid
                is RoomInfo.RoomInfoSongB -> iid = info.iid
                is RoomInfo.RoomInfoSongC -> iid = info.iid
                is RoomInfo.RoomInfoSolo -> iid = info.iid
                is RoomInfo.RoomInfoSongD -> iid = info.iid
                is RoomInfo.RoomInfoSongE -> iid = info.iid
                is RoomInfo.RoomInfoSing -> iid = info.iid
            }
            // With iid 0 the iid field is left out, so a song with iid 7 adds "&iid=7" and an
            // unmatched subtype adds nothing.
            if (iid != 0L) params += "&iid=$iid"
            params += "&songId=" + info.getDisplayId() + "&songTime=" + info.songTime() + "&songType=" + info.songType()
            if (info is RoomInfo.RoomInfoSongUser) params += "&songUserId=" + info.songUserId
            // The Solo and Sing blocks sit inside this check, so their fields are sent only when
            // info is also a RoomInfoEar.
            if (info is RoomInfo.RoomInfoEar) {
                val infoEar = info
                params += "&has_ear=" + infoEar.hasEar() + "&erBack=" + infoEar.erBack()
                if (info is RoomInfo.RoomInfoSolo) {
                    val ltStr = info.lt()
                    // Two decimals with a dot separator, for example 3.14159 becomes "3.14".
                    val amountStr = String.format(Locale.US, "%.2f", info.amount())
                    val durationStr = String.format(Locale.US, "%.2f", info.duration())
                    // For example, amount 2.5 and duration 10 give "&am=2.50&tm=10.00".
                    params += "&lt=$ltStr&am=$amountStr&tm=$durationStr"
                }
                if (info is RoomInfo.RoomInfoSing) {
                    val singInfoEx = info
                    params += "&singTime=" + singInfoEx.singTime() + "&score=" + singInfoEx.score() + "&vocalCount=" + singInfoEx.vocalCount() + "&noVocalCount=" + singInfoEx.noVocalCount()
                    if (info is RoomInfo.RoomInfoSongE) {
                        // opUID is appended only when it is non-null.
                        if (info.opUid() != null) params += "&opUID=" + info.opUid()
                    }
                    // The key comes from roomId and iid, so each room and song pair has its own
                    // cache entry.
                    val cacheKey = StorageUtil.PribeTecHelper.cacheKey(roomId.toString(), info.iid.toString())
                    val vocalSnapshot = info.metricSnapshot()
                    if (null != vocalSnapshot) {
                        val timeStr = String.format(Locale.US, "%.2f", vocalSnapshot.metricTimeCont)
                        params += "&ss=" + vocalSnapshot.metricState + "&gc=" + vocalSnapshot.needTaskCount + "&nc=" + vocalSnapshot.lineCount + "&sc=" + vocalSnapshot.metricLineCount + "&sv=$timeStr"
                        val ds = DataCache
                        // Cached bytes are read only when a snapshot exists, the entry exists and
                        // the display id is "-1".
                        if (ds.hasCache(cacheKey) && info.getDisplayId() == "-1") {
                            extraData = ds.readDecryptedBytes(cacheKey)
                        }
                    }
                    // This runs whether or not the bytes were read, so the entry is gone after one
                    // post.
                    DataCache.deleteFile(cacheKey)
                    val apTimes = info.counters()
                    if (null != apTimes) params += "&guide_has=" + apTimes.count + "&guide_use=" + apTimes.total + "&guide_err=" + apTimes.rank
                }
            }
        }
        Timber.i("logRoom postParams: $params")
        val urlPost = getUrl(HeroUrlEnum.KLIVE_LOG2)
        // Cached bytes become the body, otherwise bodyType(0) is set.
        val requestParams = QueryLegacy {
            params(params)
            if (extraData != null) {
                body(extraData!!)
            } else {
                bodyType(0)
            }
        }
        // The request body is sent encrypted, the reply is parsed without decryption.
        val encryptBody = true
        // With timeout null, the request goes through put or post below, chosen by
        // methodOf(urlPost).
        val timeout: Int? = null
        val retry: Boolean? = null
        val encryption = RemoteRepository.RequestMode.UNENCRYPTED
        return try {
            // flowOn moves the request, parse and handleResponse steps onto Dispatchers.IO, and
            // first() collects the one value.
            val response = flowOf<RequestParams>(requestParams)
                .map { query ->
                    if (!encryptBody && query is QueryParams) {
                        apiService.postForm(urlPost, query)
                    } else {
                        // The query is serialized to bytes and then encrypted before sending.
                        var bytes = toBytes(query)
                        if (encryptBody) {
                            bytes = encryptBytes(bytes)
                        }
                        if (timeout == null) {
                            if (methodOf(urlPost) == RemoteRepository.Method.PUT) {
                                apiService.put(urlPost, bytes)
                            } else {
                                apiService.post(urlPost, bytes)
                            }
                        } else {
                            apiService.postWithTimeout(urlPost, bytes, timeout, true == retry)
                        }
                    }
                }
                .map { body ->
                    try {
                        val parsed = parseResponse(body, encryption, PribeTecResult::class.java)
                        // A result parsed from a Cacheable body is marked as coming from cache.
                        if (parsed is CachedModel && body is Cacheable) {
                            parsed.setFromCache(true)
                        }
                        parsed
                    } finally {
                        // The finally block passes the body to closeQuietly even when parsing throws,
                        // unless the result type equals ResponseBody.
                        if (PribeTecResult::class.java != ResponseBody::class.java) {
                            body.closeQuietly()
                        }
                    }
                }
                .map { handleResponse(it) }
                .flowOn(Dispatchers.IO)
                .first()
            toResult(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Other exceptions are logged with the URL and returned as Result.failure.
            Log2.error(e, "post $urlPost")
            Result.failure(e)
        }
    }
}
