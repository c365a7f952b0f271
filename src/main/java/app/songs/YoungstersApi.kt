/*
 * Wraps the server's youth-mode calls: verifying, setting and resetting a password, querying the
 * mode's status, and listing or searching its songs. Each method first checks that the network is
 * up. It then builds a form-style parameter string from device and session values, and either
 * encrypts that string with KCryptor for a POST or appends it to the URL for a GET. Replies are
 * JSON whose integer "o" picks the outcome and whose "m" holds the server's message. All methods
 * share one HttpClientUtil instance and keep no other state, so they can be called in any order.
 */
package app.songs

import app.api.SongRemoteRepository
import app.chorus.download.UserSession
import model.Song
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.AppUtils
import app.util.DeviceInfo
import app.util.JsonUtil
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Results are reported as strings rather than exceptions: "0" (and in one case "5") for the
 * server's outcome codes, the server's own message, or a fixed error text. Song lists use null to
 * mean failure.
 */
class YoungstersApi {
    /**
     * One client instance serves every request this class makes.
     */
    private val client = HttpClientUtil()

    /**
     * Returns "0" when the server reports "o" == 0. Otherwise it returns the server's message,
     * falling back to the server-error text when there is no network, no reply, an exception, or
     * an empty message.
     */
    fun verifyPassword(pwdStr: String): String {
        if (!HttpClientUtil.isNetworkAvailable()) {
            return "服务器异常"
        }
        // The password is concatenated as-is into the parameter string, so it is not URL-encoded.
        val content = "deviceId=" + DeviceInfo.getSignature() + "&password=" + pwdStr
        val url = UrlConfig.getUrlForPath(ApiEndpoint.CLOSE_YOUNGSTERS)
        val result: String = try {
            // These are the plain UTF-8 bytes of the parameter string; the actual encryption
            // happens in KCryptor.encrypt on the next line.
            val encrypted = content.toByteArray(Charsets.UTF_8)
            val responseBytes = client.sendPostForString(url, KCryptor.encrypt(encrypted))
            if (responseBytes != null) {
                val json = JSONObject(responseBytes)
                // Any "o" other than 0 yields the "m" text, which may be empty and is then mapped
                // to the error text below.
                if (JsonUtil.getInt(json, "o") == 0) "0" else JsonUtil.getStr(json, "m")
            } else {
                "服务器异常"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // This returns straight away, so the empty-result check after the try block only sees
            // values produced inside it.
            return "服务器异常"
        }
        // 服务器返回的消息为空时按服务器异常处理
        return if (result.isEmpty()) "服务器异常" else result
    }

    /**
     * The same flow as verifyPassword against the reset endpoint, except that an "o" of 5 is
     * passed back as "5" rather than as the server's message. Callers can therefore tell that case
     * apart from success ("0") and from other failures.
     */
    fun resetPasswordByPhone(phoneNumber: String, codeStr: String): String {
        if (!HttpClientUtil.isNetworkAvailable()) {
            return "服务器异常"
        }
        // The area code and code type are fixed values. The user id comes from the current
        // UserSession, so it reflects whoever is signed in at call time.
        val content = "deviceId=" + DeviceInfo.getSignature() + "&phoneNum=" + phoneNumber + "&code=" + codeStr + "&areaCode=86&codeType=1&userId=" + UserSession.getInstance().getUserId()
        val url = UrlConfig.getUrlForPath(ApiEndpoint.FIND_BACK_PWD_YOUNGSTERS)
        val result: String = try {
            val encrypted = content.toByteArray(Charsets.UTF_8)
            val responseBytes = client.sendPostForString(url, KCryptor.encrypt(encrypted))
            if (responseBytes != null) {
                val json = JSONObject(responseBytes)
                when {
                    // "o" is read twice. Both reads see the same JSON object, so the branches are
                    // consistent: for example, 5 skips the first branch and matches the second.
                    JsonUtil.getInt(json, "o") == 0 -> "0"
                    JsonUtil.getInt(json, "o") == 5 -> "5"
                    else -> JsonUtil.getStr(json, "m")
                }
            } else {
                "服务器异常"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "服务器异常"
        }
        // 服务器返回的消息为空时按服务器异常处理
        return if (result.isEmpty()) "服务器异常" else result
    }

    // 查询服务器防沉迷是否打开
    fun getYoungstersStatus(): String {
        // Unlike the POST methods, this sends the parameters as a plain GET query string, without
        // KCryptor.
        if (HttpClientUtil.isNetworkAvailable()) {
            val content = "deviceId=" + DeviceInfo.getSignature() + "&userId=" + UserSession.getInstance().getUserId() + "&channelId=" + DeviceInfo.getChannelId() + "&version=" + DeviceInfo.getVersionName() + "&platform=" + DeviceInfo.getPlatformCode()
            val url = UrlConfig.getUrlForPath(ApiEndpoint.GET_YOUNGSTERS_STATUS)
            // This starts as the non-empty error text, so an exception or a null reply still
            // returns it from the finally block rather than the default "1".
            var result = "服务器异常"
            try {
                val responseBytes = client.sendGetForString("$url?$content")
                if (responseBytes != null) {
                    val json = JSONObject(responseBytes)
                    // The codes are swapped on the way out: a server "o" of 1 becomes "0", and 0
                    // becomes "1". Any other value returns the "m" text.
                    result = when {
                        JsonUtil.getInt(json, "o") == 1 -> "0"
                        JsonUtil.getInt(json, "o") == 0 -> "1"
                        else -> JsonUtil.getStr(json, "m")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // 结果为空时返回默认值 "1"
                if (result.isNotEmpty()) {
                    return result
                }
            }
        }
        // Also reached directly when there is no network, so an offline device gets "1".
        return "1"
    }

    // 获取防沉迷歌曲列表
    fun getSongList(page: Int): ArrayList<Song?>? {
        if (HttpClientUtil.isNetworkAvailable()) {
            val url = UrlConfig.getUrlForPath(ApiEndpoint.YOUNGSTERS_SONGLIST)
            // The page size is fixed at 25. The page number is passed through unchanged, with no
            // range check.
            val content = "page=" + page + "&page_size=25&platform=" + DeviceInfo.getPlatformCode() + "&channel_id=" + DeviceInfo.getChannelId()
            try {
                val responseBytes = client.sendGetForBytes("$url?$content")
                if (responseBytes != null) {
                    var decryptedBytes = responseBytes
                    // The reply is decrypted only when KCryptor recognizes it as encrypted, so
                    // plain JSON replies are also accepted.
                    if (KCryptor.isEncrypted(decryptedBytes)) {
                        decryptedBytes = KCryptor.decrypt(decryptedBytes)
                    }
                    val json = JSONObject(decryptedBytes.toString(Charsets.UTF_8))
                    if (JsonUtil.getInt(json, "o") == 0) {
                        val songs = ArrayList<Song?>()
                        val songsArray = JsonUtil.getJsonArray(json, "a")
                        if (songsArray != null) {
                            for (j in 0 until songsArray.length()) {
                                // getJSONObject throws if an element is not an object. The catch
                                // below then discards the songs built so far and the method
                                // returns null.
                                val songJson = songsArray.getJSONObject(j)
                                val song = Song()
                                song.setSongId(JsonUtil.getStr(songJson, "a1"))
                                song.setSongName(JsonUtil.getStr(songJson, "a2"))
                                song.setSingerName(JsonUtil.getStr(songJson, "a3"))
                                // While AppUtils.isRefreshing is set, every song's price is forced
                                // to "0" and the server's "a4" value is ignored.
                                if (AppUtils.isRefreshing) {
                                    song.setPrice("0")
                                } else {
                                    song.setPrice(JsonUtil.getStr(songJson, "a4"))
                                }
                                song.setOriginalUrl(JsonUtil.getStr(songJson, "a5"))
                                song.setOriginalSize(JsonUtil.getInt(songJson, "a6"))
                                song.setAccompanyUrl(JsonUtil.getStr(songJson, "a7"))
                                song.setAccompanySize(JsonUtil.getInt(songJson, "a8"))
                                song.setLyricUrl(JsonUtil.getStr(songJson, "a9"))
                                song.setLyricSize(JsonUtil.getInt(songJson, "a10"))
                                song.setHqUrl(JsonUtil.getStr(songJson, "a11"))
                                song.setHqSize(JsonUtil.getInt(songJson, "a12"))
                                song.setMvUrl(JsonUtil.getStr(songJson, "a13"))
                                song.setMvSize(JsonUtil.getInt(songJson, "a14"))
                                song.setAlbumName(JsonUtil.getStr(songJson, "a15"))
                                song.setCoverUrl(JsonUtil.getStr(songJson, "a16"))
                                song.setSingerId(JsonUtil.getStr(songJson, "a17"))
                                song.setDuration(JsonUtil.getInt(songJson, "a18"))
                                song.setTags(JsonUtil.getStr(songJson, "a19"))
                                // setUpdateTime is called again further down with "a29". That
                                // later call runs last, so its value is the one the song keeps.
                                song.setUpdateTime(JsonUtil.getStr(songJson, "a20"))
                                song.setVersion(JsonUtil.getStr(songJson, "a21"))
                                song.setAlbumId(JsonUtil.getStr(songJson, "a22"))
                                song.setPlayCount(JsonUtil.getInt(songJson, "a23"))
                                song.setLanguage(JsonUtil.getStr(songJson, "a24"))
                                song.setScoreUrl(JsonUtil.getStr(songJson, "a25"))
                                song.setScoreSize(JsonUtil.getInt(songJson, "a26"))
                                song.setStyle(JsonUtil.getStr(songJson, "a27"))
                                song.setCreateTime(JsonUtil.getStr(songJson, "a28"))
                                song.setUpdateTime(JsonUtil.getStr(songJson, "a29"))
                                song.setStatus(SongRemoteRepository.parseSongStatus(JsonUtil.getStr(songJson, "a30")))
                                song.setType(JsonUtil.getInt(songJson, "a31"))
                                song.setVip(JsonUtil.getStr(songJson, "a32") == "1")
                                // A quality of 5 is stored as 2 and any other value is kept: for
                                // example, 5 gives 2 and 3 gives 3.
                                song.setQuality(if (JsonUtil.getInt(songJson, "a33") == 5) 2 else JsonUtil.getInt(songJson, "a33"))
                                song.setScoreEnabled(JsonUtil.getStr(songJson, "a34") == "1")
                                song.setRemark(JsonUtil.getStr(songJson, "a35"))
                                song.setSortIndex(JsonUtil.getInt(songJson, "a36"))
                                songs.add(song)
                            }
                        }
                        return songs
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    // 搜索防沉迷歌曲
    fun searchSongs(page: Int, wordStr: String): ArrayList<Song?>? {
        if (HttpClientUtil.isNetworkAvailable()) {
            val url = UrlConfig.getUrlForPath(ApiEndpoint.YOUNGSTERS_SEARCH_SONGLIST)
            // URLEncoder uses form encoding, so the word "a b" is sent as "a+b", and non-ASCII
            // characters are sent as percent-escaped UTF-8 bytes.
            val content = "page=$page&word=" + URLEncoder.encode(wordStr, "UTF-8")
            try {
                val responseBytes = client.sendGetForBytes("$url?$content")
                if (responseBytes != null) {
                    var decryptedBytes = responseBytes
                    if (KCryptor.isEncrypted(decryptedBytes)) {
                        decryptedBytes = KCryptor.decrypt(decryptedBytes)
                    }
                    val json = JSONObject(decryptedBytes.toString(Charsets.UTF_8))
                    if (JsonUtil.getInt(json, "o") == 0) {
                        val songs = ArrayList<Song?>()
                        val songsArray = JsonUtil.getJsonArray(json, "a")
                        if (songsArray != null) {
                            for (j in 0 until songsArray.length()) {
                                val songJson = songsArray.getJSONObject(j)
                                val song = Song()
                                song.setSongId(JsonUtil.getStr(songJson, "a1"))
                                song.setSongName(JsonUtil.getStr(songJson, "a2"))
                                song.setSingerName(JsonUtil.getStr(songJson, "a3"))
                                if (AppUtils.isRefreshing) {
                                    song.setPrice("0")
                                } else {
                                    song.setPrice(JsonUtil.getStr(songJson, "a4"))
                                }
                                song.setOriginalUrl(JsonUtil.getStr(songJson, "a5"))
                                song.setOriginalSize(JsonUtil.getInt(songJson, "a6"))
                                song.setAccompanyUrl(JsonUtil.getStr(songJson, "a7"))
                                song.setAccompanySize(JsonUtil.getInt(songJson, "a8"))
                                song.setLyricUrl(JsonUtil.getStr(songJson, "a9"))
                                song.setLyricSize(JsonUtil.getInt(songJson, "a10"))
                                song.setHqUrl(JsonUtil.getStr(songJson, "a11"))
                                song.setHqSize(JsonUtil.getInt(songJson, "a12"))
                                song.setMvUrl(JsonUtil.getStr(songJson, "a13"))
                                song.setMvSize(JsonUtil.getInt(songJson, "a14"))
                                song.setAlbumName(JsonUtil.getStr(songJson, "a15"))
                                song.setCoverUrl(JsonUtil.getStr(songJson, "a16"))
                                song.setSingerId(JsonUtil.getStr(songJson, "a17"))
                                song.setDuration(JsonUtil.getInt(songJson, "a18"))
                                song.setTags(JsonUtil.getStr(songJson, "a19"))
                                song.setUpdateTime(JsonUtil.getStr(songJson, "a20"))
                                song.setVersion(JsonUtil.getStr(songJson, "a21"))
                                song.setAlbumId(JsonUtil.getStr(songJson, "a22"))
                                song.setPlayCount(JsonUtil.getInt(songJson, "a23"))
                                song.setLanguage(JsonUtil.getStr(songJson, "a24"))
                                song.setScoreUrl(JsonUtil.getStr(songJson, "a25"))
                                song.setScoreSize(JsonUtil.getInt(songJson, "a26"))
                                song.setStyle(JsonUtil.getStr(songJson, "a27"))
                                song.setCreateTime(JsonUtil.getStr(songJson, "a28"))
                                song.setUpdateTime(JsonUtil.getStr(songJson, "a29"))
                                song.setStatus(SongRemoteRepository.parseSongStatus(JsonUtil.getStr(songJson, "a30")))
                                song.setType(JsonUtil.getInt(songJson, "a31"))
                                song.setVip(JsonUtil.getStr(songJson, "a32") == "1")
                                song.setQuality(if (JsonUtil.getInt(songJson, "a33") == 5) 2 else JsonUtil.getInt(songJson, "a33"))
                                song.setScoreEnabled(JsonUtil.getStr(songJson, "a34") == "1")
                                song.setRemark(JsonUtil.getStr(songJson, "a35"))
                                song.setSortIndex(JsonUtil.getInt(songJson, "a36"))
                                songs.add(song)
                            }
                        }
                        // A successful search with no matches returns an empty list, not null.
                        return songs
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    // 设置防沉迷密码
    fun setPassword(pwdStr: String, updatePwd: Int): String? {
        // updatePwd also goes to the server as setType. A value of 1 picks the reset-failure text,
        // and any other value picks the set-failure text.
        val errMsg = if (updatePwd == 1) "密码重置失败" else "设置密码失败"
        if (!HttpClientUtil.isNetworkAvailable()) {
            // Besides an empty server message, this is the only path that returns errMsg. Every
            // return yields a non-null string despite the nullable return type.
            return errMsg
        }
        val content = "deviceId=" + DeviceInfo.getSignature() + "&password=" + pwdStr + "&setType=" + updatePwd
        val url = UrlConfig.getUrlForPath(ApiEndpoint.SET_YOUNGSTERS_PWD)
        // As in getYoungstersStatus, this starts as the non-empty server-error text. An exception
        // or a null reply therefore returns that text from the finally block, not errMsg.
        var result = "服务器异常"
        try {
            val encrypted = content.toByteArray(Charsets.UTF_8)
            val responseBytes = client.sendPostForString(url, KCryptor.encrypt(encrypted))
            if (responseBytes != null) {
                val json = JSONObject(responseBytes)
                // Success maps to "0", and any other "o" yields the "m" text.
                result = if (JsonUtil.getInt(json, "o") == 0) "0" else JsonUtil.getStr(json, "m")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // 结果为空时返回默认提示
            if (result.isNotEmpty()) {
                return result
            }
        }
        // Reached only when the server's message was empty, in which case the caller gets errMsg
        // chosen by updatePwd.
        return errMsg
    }
}
