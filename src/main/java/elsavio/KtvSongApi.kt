package elsavio

import app.network.ApiClient
import app.network.ServerHost
import app.network.HttpClientUtil
import app.share.ShareCodec
import app.util.JsonUtil
import app.util.Logger
import org.json.JSONObject
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Queries HF KTV song info through the signed HF API.
 */
class KtvSongApi {
    companion object {
        private var protocolName = "大协议中获取的"
        /**
         * Keys read are version, appId and clientId (each with a default), plus serverCode, which
         * turns on HMAC signing.
         */
        private var config: HashMap<String, String> = hashMapOf()

        /**
         * Replaces the whole map rather than merging into it.
         */
        fun setConfig(map: HashMap<String, String>) {
            config = map
        }

        fun setProtocolName(name: String) {
            protocolName = name
        }
    }

    class SongInfo {
        var musicId: String = ""
        var songName: String? = null
        var lrcType: Int = 0
        var artist: String? = null
        var score: Int = 0
        private var format: String? = ""
        private var extraA: String? = ""
        private var extraB: String? = ""
        private var extraC: String? = ""
    }

    private var checker: HfResultChecker? = null
    private var lastRequestTime = 0L
    private var httpClient: ApiClient? = null

    /**
     * Sends a signed HF API request and returns the response body.
     */
    private fun request(method: String, query: String): String {
        // Each request cancels any earlier client and uses a new one.
        httpClient?.cancelAll()
        httpClient = null
        httpClient = ApiClient()
        try {
            val headers = hashMapOf(
                "Content-Type" to "application/x-www-form-urlencoded",
                "X-HF-Action" to method,
                "X-HF-Version" to (config["version"] ?: "V4.1.2"),
                "X-HF-AppId" to (config["appId"] ?: "1"),
                "X-HF-Timestamp" to System.currentTimeMillis().toString(),
                "X-HF-Nonce" to randomNonce(32),
                "X-HF-ClientId" to (config["clientId"] ?: "1"),
                "X-HF-Token" to ""
            )
            // The signature reads the headers above except Content-Type and X-HF-Token. So it must
            // be computed after they are set and before Authorization is added.
            headers["Authorization"] = "HF3-HMAC-SHA1 Signature=${buildSignature(headers, query)}"

            val result = httpClient?.let { client ->
                client.getBytesWithParams(
                    ServerHost.apply(protocolName), query, headers
                )?.let { String(it, Charsets.UTF_8) }
            }
            if (result != null) return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any failure or null body yields this fixed JSON with code -1.
        return "{\"code\":-1,\"msg\":\"服务器异常\"}"
    }

    /**
     * HMAC-SHA1 of data, then MD5 of the 20-byte MAC, giving 32 uppercase hex characters.
     */
    private fun sign(data: String, key: String): String {
        val secretKey = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1").apply { init(secretKey) }
        val digest = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        return MessageDigest.getInstance("MD5").digest(digest)
            .joinToString("") { "%02X".format(it) }
    }

    /**
     * Returns length characters drawn from a 62-character alphabet.
     */
    private fun randomNonce(length: Int): String {
        val alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        var result = ""
        while (result.length < length) {
            result += alphabet[alphabet.indices.random()]
        }
        return result
    }

    private fun buildSignature(header: HashMap<String, String>, query: String?): String {
        val orderKeys = arrayOf(
            "X-HF-Action", "X-HF-Version", "X-HF-AppId",
            "X-HF-Nonce", "X-HF-ClientId", "HF3-HMAC-SHA1", "X-HF-Timestamp"
        )
        // With defaults this builds "GET KHQListen V4.1.2 1 <nonce> 1 HF3-HMAC-SHA1 <timestamp>".
        // Missing headers are skipped and the order is kept.
        var signStr = "GET"
        for (key in orderKeys) {
            if (key == "HF3-HMAC-SHA1") signStr += " HF3-HMAC-SHA1"
            else header[key]?.let { signStr += " $it" }
        }
        Logger.kLog("signParams 1 signStr:$signStr")

        var signStr2 = ShareCodec.encode(signStr.toByteArray(Charsets.UTF_8))
        query?.let { signStr2 = "$it&$signStr2" }
        Logger.kLog("signParams 2 signStr:$signStr2")

        var signStr3 = ShareCodec.encode(signStr2.toByteArray(Charsets.UTF_8))
        Logger.kLog("signParams 3 signStr:$signStr3")
        // Without serverCode the doubly encoded string is returned unsigned.
        config["serverCode"]?.let { signStr3 = sign(signStr3, it) }
        Logger.kLog("signParams 4 signStr:$signStr3")
        return signStr3
    }

    /**
     * Keys are sorted and values used as given. For example, {MusicId=42, AudioFormat=mp3} gives
     * "AudioFormat=mp3&MusicId=42", and an empty map gives "".
     */
    private fun buildQuery(dic: HashMap<String, String>): String {
        var result = ""
        for (key in dic.keys.sorted()) {
            val value = dic[key] ?: ""
            result += if (result.isEmpty()) "$key=$value" else "&$key=$value"
        }
        return result
    }

    fun close() {
        checker?.release()
        checker = null
        httpClient?.cancelAll()
        httpClient = null
    }

    /**
     * Returns a SongInfo on success or a String message otherwise.
     */
    fun fetchSongInfo(mId: String): Any {
        lastRequestTime = System.currentTimeMillis()
        val query = buildQuery(hashMapOf("MusicId" to mId, "AudioFormat" to "mp3"))
        val response = request("KHQListen", query)
        Logger.kLog("getKTVSongInfo res:$response")

        if (!HttpClientUtil.isNetworkAvailable()) return "网络异常，请检查网络后重试"

        if (checker == null) checker = HfResultChecker()
        // Measured from before request(), so it includes the request itself.
        val responseTime = (System.currentTimeMillis() - lastRequestTime).toInt()
        val hfResult = checker?.check(mId, response, responseTime)

        var sleepTime = 0.0
        try {
            val json = JSONObject(hfResult)
            val songInfo = SongInfo().apply {
                this.musicId = mId
                if (!json.isNull("data")) {
                    json.getJSONObject("data").also { data ->
                        songName = JsonUtil.getString(data, "a")
                        lrcType = JsonUtil.getInt(data, "b")
                        artist = JsonUtil.getString(data, "c")
                        score = JsonUtil.getInt(data, "d")
                    }
                }
            }

            // "0" queues a background download. "1" downloads on this thread before returning. "2"
            // returns without downloading. "4" waits and then retries.
            when (JsonUtil.getString(json, "o")) {
                "0" -> {
                    SongDownloader.instance.enqueue(songInfo)
                    return songInfo
                }
                "1" -> {
                    SongDownloader.instance.downloadSong(songInfo)
                    return songInfo
                }
                "2" -> return songInfo
                "3" -> {
                    var msg = JsonUtil.getString(json, "m")
                    if (msg != null && msg.isEmpty()) {
                        msg = "该歌曲已下架或当前版本还未上架,暂不支持演唱"
                    }
                    // A missing "m" throws here, and the catch returns the generic message.
                    return msg!!
                }
                "4" -> {
                    // "t" is in seconds: 1.5 becomes a 1500 ms sleep below.
                    sleepTime = JsonUtil.getDouble(json, "t")
                }
                else -> return "服务器异常"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return "服务器异常"
        }

        try {
            // If the sleep is interrupted, the exception is printed and the retry still runs.
            Thread.sleep((sleepTime * 1000).toLong())
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (innerException: Exception) {
                innerException.printStackTrace()
                return "服务器异常"
            }
        }

        return try {
            // Each retry adds one to mode, which the checker sends as one byte. Retries repeat
            // while the server answers "4".
            checker?.mode = (checker?.mode ?: 0) + 1
            fetchSongInfo(mId)
        } catch (e: Exception) {
            e.printStackTrace()
            "服务器异常"
        } finally {
            checker?.mode = 0
        }
    }
}
