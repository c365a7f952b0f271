package elsavio

import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import playmode.PlayModeManager
import app.util.ByteUtil
import app.util.Logger
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject

/**
 * Sends an HF song query result to the server and returns the server's verdict as JSON.
 */
class HfResultChecker {
    private var client: HttpClientUtil? = null
    var mode: Int = 0

    fun check(musicId: String, hfResult: String, hfReqTime: Int): String {
        Logger.kLog("checkElsaVioResult: $musicId $hfReqTime $mode ${PlayModeManager.getInstance().mode?.code()}")

        val resultBytes = hfResult.toByteArray(Charsets.UTF_8)
        val musicIdBytes = musicId.toByteArray(Charsets.UTF_8)

        // Layout: 4-byte musicId length, musicId, 4-byte result length, result, 1-byte mode,
        // 4-byte hfReqTime, 1-byte play mode. For a 3-byte id and a 10-byte result, the body is
        // 4+3+4+10+1+4+1 = 27 bytes.
        val body = ByteArray(4 + musicIdBytes.size + 4 + resultBytes.size + 1 + 4 + 1)
        var offset = 0

        ByteUtil.intToBytes(musicIdBytes.size, false).also {
            System.arraycopy(it, 0, body, offset, it.size)
            offset += it.size
        }

        System.arraycopy(musicIdBytes, 0, body, offset, musicIdBytes.size)
        offset += musicIdBytes.size

        ByteUtil.intToBytes(resultBytes.size, false).also {
            System.arraycopy(it, 0, body, offset, it.size)
            offset += it.size
        }

        System.arraycopy(resultBytes, 0, body, offset, resultBytes.size)
        offset += resultBytes.size

        // Only the low 8 bits of mode are kept.
        body[offset++] = mode.toByte()

        ByteUtil.intToBytes(hfReqTime, false).also {
            System.arraycopy(it, 0, body, offset, it.size)
            // Moves past the 4 bytes reserved for hfReqTime in the size above.
            offset += 4
        }

        // With no play mode the last byte stays 0, since a new ByteArray is zero-filled.
        PlayModeManager.getInstance().mode?.let {
            body[offset] = it.code().toByte()
        }

        // The client is created once and reused across checks until release().
        if (client == null) {
            client = HttpClientUtil()
        }

        val encrypted = KCryptor.encrypt(body)
        return try {
            val url = UrlConfig.getUrlForPath(ApiEndpoint.HIFIVE_API_STATUS_CODE)
            val response = client?.sendPostForBytes(url, encrypted)
                ?.let { KCryptor.decrypt(it) }
                ?.let { String(it, Charsets.UTF_8).also { resp -> Logger.kLog("checkElsaVioResult res: $resp") } }
            // Fallback verdicts use "o" 3. KtvSongApi.fetchSongInfo handles that code by returning
            // the "m" message to its caller.
            response ?: JSONObject().apply {
                put("o", 3)
                put("t", 0)
                put("m", "网络数据异常")
            }.toString()
        } catch (e: Exception) {
            Logger.kLog("checkElsaVioResult error: $e")
            JSONObject().apply {
                put("o", 3)
                put("t", 0)
                put("m", "网络服务异常")
            }.toString()
        }
    }

    /**
     * Drops the client so the next check builds a fresh one.
     */
    fun release() {
        client?.disconnectAll()
        client = null
    }
}
