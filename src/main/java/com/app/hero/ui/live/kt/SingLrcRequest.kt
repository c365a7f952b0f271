/*
 * Sends a sing permission check for a song in a room and returns the parsed reply.
 * buildSingLrcRequest packs a URL-style parameter string and, when asked, the song's lyric file
 * into one payload. It encrypts the payload with KCryptor, posts it to the SING_SONG_PERMIT_LRC
 * endpoint, decrypts the reply if it is encrypted and passes the text to parseApiResult. The
 * RoomApi client is created on first use and kept for later calls.
 */
package com.app.hero.ui.live.kt

import app.api.RoomApi
import com.welrafen.kcrypt.KCryptor
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import model.ApiResult
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.chorus.download.UserSession
import app.util.AppUtils
import app.util.DataCache
import util.Logger
import app.util.PathEncoder
import app.util.getNullValue
import org.json.JSONException
import org.json.JSONObject

/**
 * Network and file errors propagate to the caller; the result is null when no payload is built or
 * when the reply is not JSON.
 */
@Throws(Exception::class)
fun RoomApi.buildSingLrcRequest(
    roomId: String,
    songId: String,
    songName: String,
    singer: String,
    songDuration: Double,
    type: Int,
    needUpdateLrc: Boolean,
): ApiResult? {
    // HttpClient
    if (this.client == null) {
        this.client = HttpClientUtil()
    }

    // 参数
    val keyValues: ArrayList<Any> = ArrayList()
    // For example, songId "yt_42" is sent as "42", since every "yt_" is removed; the song name and
    // singer are URL-encoded, and userId 0 is sent when no user id is available.
    val strParams =
        "roomId=" + roomId + "&songId=" + songId.replace("yt_", "") + "&songName=" + URLEncoder.encode(songName, "UTF-8") + "&singer=" +
    URLEncoder.encode(singer, "UTF-8") + "&timeLen=" + songDuration + "&type=" + type +
    "&userId=" + ((UserSession.getInstance()?.getUserId()) ?: "0")
    Logger.log("singNew", "params  ", strParams)
    // The order in which the two parts are added to keyValues sets the payload layout: parameters
    // first, lyrics second.
    keyValues.add(strParams.toByteArray())

    // 歌词内容
    var lrcPath: String? = (getNullValue() as String?)
    // Lyrics are attached only for type -1, read from the lyric path, or type 3, where the song
    // file's extension is swapped, e.g. "a/b.mp3" becomes "a/b.lrc"; every other type sends an
    // empty second part.
    if (needUpdateLrc) {
        Logger.log("needUpdateLrc  " + needUpdateLrc)
        if (type != -1) {
            if (type == 3) {
                val songPath: String = PathEncoder.SongPaths.getSongFilePath(songId)
                lrcPath = songPath.substring(0, songPath.lastIndexOf(".")) + ".lrc"
            }
        } else {
            lrcPath = PathEncoder.SongPaths.getLyricFilePath(songId)
        }
    }

    if (lrcPath != null) {
        var lrcContent: ByteArray? = DataCache.readBytes(lrcPath)
        if (KCryptor.isEncrypted(lrcContent)) {
            lrcContent = KCryptor.decrypt(lrcContent)
        }
        // A file that cannot be read still sends an empty second part, so the payload always has
        // two entries.
        keyValues.add(lrcContent ?: ByteArray(0))
    } else {
        keyValues.add(ByteArray(0))
    }
    val bytes: ByteArray? = AppUtils.buildSendPayload(keyValues)

    var apiResult: ApiResult? = null
    if (bytes != null) {
        var resBytes: ByteArray?
        var url = UrlConfig.getUrl(ApiEndpoint.SING_SONG_PERMIT_LRC) ?: ""
        // In debug mode the request goes to a fixed test server instead of the configured URL.
        if (UrlConfig.debugMode) {
            url = "http://test1.example/servlet/v3/SingSongPermitLrc"
        }
        resBytes = client!!.sendPostForBytes(url,
            KCryptor.encrypt(bytes))
        if (resBytes != getNullValue() && KCryptor.isEncrypted(resBytes)) {
            resBytes = KCryptor.decrypt(resBytes)
        }
        var s = String(resBytes!!, StandardCharsets.UTF_8)
        Logger.log("singNew", "排麦检查：", s)
        apiResult = parseApiResult(s)
    }

    return apiResult
}

/**
 * The queue check reply: "o" is the code (0 allowed), "m" its message, "speechP" the song's
 * tuning. flagJson holds the reply when it carries "hoo"; configJson always holds it. Null when
 * the reply is not JSON.
 */
private fun parseApiResult(reply: String): ApiResult? {
    return try {
        val js = JSONObject(reply)
        ApiResult().apply {
            // A missing "o" reads as -1, so it can never be taken for the allowed code 0.
            code = js.optInt("o", -1)
            if (!js.isNull("m")) message = js.optString("m")
            if (!js.isNull("speechP")) speechParams = js.optString("speechP")
            if (!js.isNull("hoo")) flagJson = js
            configJson = js
            json = js
        }
    } catch (e: JSONException) {
        null
    }
}
