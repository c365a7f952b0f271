/*
 * Fetches the note list and claims awards through encrypted HTTP POSTs. loadNotes prefers a cached
 * reply less than ten minutes old. Otherwise it posts the user id, platform code and version name,
 * caches the raw reply and parses it. Both paths decrypt only when KCryptor reports the bytes as
 * encrypted, and replies are JSON with single-letter keys.
 */
package app.ktv.note

import app.chorus.download.UserSession
import model.AwardData
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import java.nio.charset.StandardCharsets
import app.util.DataCache
import app.util.DeviceInfo
import app.util.Logger
import com.welrafen.kcrypt.KCryptor
import org.json.JSONObject
import java.net.URLEncoder

class NoteRepository {
    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private val cacheTimeoutMs = 10 * 60 * 1000L
    private val cacheEnabled = true

    fun loadNotes(userId: String): ArrayList<NoteInfo2>? {
        val cachePath = DataCache.getCacheFilePath("/ktv_note/notes_list")
        Logger.kLog("ktvnote--->>>path:$cachePath")

        // A fresh cache is returned as parsed, even when that parse gives null. A stale or
        // undecryptable cache falls through to the network.
        if (DataCache.hasCacheFile(cachePath)) {
            val modified = DataCache.lastModifiedOf(cachePath)
            if (System.currentTimeMillis() - modified < cacheTimeoutMs) {
                val raw = DataCache.readBytes(cachePath)
                val cached = if (raw != null && KCryptor.isEncrypted(raw)) runCatching { KCryptor.decrypt(raw) }.getOrNull() else raw
                if (cached != null) {
                    return parseNotes(String(cached, StandardCharsets.UTF_8))
                }
            }
        } else {
            DataCache.createFileDir(cachePath)
        }

        if (HttpClientUtil.isNetworkAvailable()) {
            val client = HttpClientUtil()
            // Form-style payload; these values are not URL-encoded.
            val payload = "a=$userId&b=${DeviceInfo.getPlatformCode()}&c=${DeviceInfo.getVersionName()}"
            Logger.kLog("ktv note --->>> loadNoteData:$payload")

            try {
                val encrypted = KCryptor.encrypt(payload.toByteArray(StandardCharsets.UTF_8))
                val response = client.sendPostForBytes(UrlConfig.getUrl(ApiEndpoint.KTV_NOTE_LIST), encrypted)
                if (response != null) {
                    // The raw reply is cached before decryption, which is why the cache read also
                    // checks isEncrypted.
                    DataCache.writeData(cachePath, response, cacheEnabled)
                    var bytes: ByteArray? = response
                    if (KCryptor.isEncrypted(bytes)) {
                        bytes = KCryptor.decrypt(bytes)
                    }
                    return parseNotes(String(bytes!!, StandardCharsets.UTF_8))
                }
            } catch (ex: Exception) {
                Logger.kLog("loadNoteData err:${ex.message}")
            }
        }

        // Also reached when offline, on a null reply, or after a logged exception.
        return null
    }

    /**
     * Needs "o" equal to 0 and non-null "a" and "b". Each url is "a" followed by the entry's "b",
     * for example "img/" + "1.png" gives "img/1.png". A missing field in any entry throws, and the
     * whole list becomes null.
     */
    private fun parseNotes(body: String): ArrayList<NoteInfo2>? {
        Logger.kLog("ktv note --->>> parseNotes res:$body")
        try {
            val root = JSONObject(body)
            if (root.isNull("o") || root.getInt("o") != 0 || root.isNull("a") || root.isNull("b")) {
                return null
            }

            val prefix = root.getString("a")
            val array = root.getJSONArray("b")
            val result = ArrayList<NoteInfo2>()

            for (index in 0 until array.length()) {
                val element = array.getJSONObject(index)
                val note = NoteInfo2()
                note.id = element.getInt("a")
                note.url = prefix + element.getString("b")
                note.subtitle = element.getString("c")
                note.type = element.getInt("d")
                note.title = element.getString("e")
                result.add(note)
            }
            return result
        } catch (ex: Exception) {
            Logger.kLog("parseNotes err:${ex.message}")
            return null
        }
    }

    /**
     * Uses the user id from UserSession and URL-encodes the item name as UTF-8. Returns true only
     * when the reply's "o" is 0. When offline, when the reply is null (which throws at !! inside
     * the try), or when the JSON is unparsable, it returns false.
     */
    fun receiveAward(data: AwardData): Boolean {
        if (HttpClientUtil.isNetworkAvailable()) {
            val client = HttpClientUtil()
            val payload = "a=${UserSession.getInstance().userId}" +
                "&b=${data.itemId}&c=${URLEncoder.encode("${data.itemName}", "UTF-8")}&d=${data.itemType}" +
                "&e=${data.itemCount}&f=${data.itemValue}&g=${data.extraValue}&h=${data.extraFlag}"
            Logger.kLog("award --->>> receiveAward:$payload")
            try {
                val encrypted = KCryptor.encrypt(payload.toByteArray(StandardCharsets.UTF_8))
                var response: ByteArray? = client.sendPostForBytes(UrlConfig.getUrl(ApiEndpoint.RECEIVE_K_SONG_AWARD), encrypted)
                if (response != null && KCryptor.isEncrypted(response)) {
                    response = KCryptor.decrypt(response)
                }
                val text = String(response!!, StandardCharsets.UTF_8)
                Logger.kLog("award --->>> receiveAward res:$text")
                val json = JSONObject(text)
                if (!json.isNull("o") && json.getInt("o") == 0) {
                    return true
                }
            } catch (ex: Exception) {
                Logger.kLog("award --->>> receiveAward err:${ex.message}")
            }
        }
        return false
    }
}
