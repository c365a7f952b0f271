/*
 * Keeps the host's background-music playlist in memory, mirrors it into a store shared by every
 * instance, and asks LiveManager to switch tracks when the list is navigated or edited. Play modes
 * are read from preferences at construction and written back only by saveModes. Navigation reads
 * currentId, which callers set from outside; this class only clears it. Most editing methods
 * update the list, then the store, then post a change notification. The fetch methods run a
 * synchronous POST, decrypt the reply when KCryptor flags it, and return parsed BgMusicItem rows
 * inside a Message.
 */
package app.bgmusic

import android.os.Message
import app.api.NotificationCenter
import app.chorus.download.UserSession
import exception.NetworkException
import app.live.LiveManager
import app.live.store.BgMusicStore
import app.model.BgMusicItem
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.util.DataCache
import app.util.JsonUtil
import app.util.Logger
import app.util.MessageHelper
import app.util.Prefs
import com.app.hero.ui.context.HeroApplication
import com.welrafen.kcrypt.KCryptor
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Collections

class BgMusicPlaylist {
    /**
     * Restored in init from the third preference field and written back by saveModes.
     */
    private var continuous: Boolean

    private var repeatOne = false

    private var shuffle = false

    /**
     * Id of the track treated as current. When it is null or empty, every navigation method falls
     * back to the item at index 0.
     */
    var currentId: String? = null

    /**
     * Created by the first fetch call and reused by later ones.
     */
    private var client: HttpClientUtil? = null

    /**
     * Its order is the play order; moveItem turns this order into each item's sortIndex before
     * saving it.
     */
    val playlist: ArrayList<BgMusicItem> = ArrayList()

    init {
        // Stored as "repeatOne|shuffle|continuous", each flag 0 or 1
        val modes = Prefs.getString("HOSTMIC_PLAY_MODE", "0|0|1").split("|")
        // Indexes 0 to 2 are read, so the stored value needs all three fields. The default turns
        // on only continuous.
        repeatOne = modes[0].toInt() == 1
        shuffle = modes[1].toInt() == 1
        continuous = modes[2].toInt() == 1
    }

    fun removeById(aBgId: String) {
        // Only the first item with this id is handled. The break right after playlist.remove stops
        // the for-each before its iterator advances on the changed list.
        for (item in playlist) {
            if (item.getId() == aBgId) {
                // Items with source type 3 or -997 keep their local file; the file is deleted for
                // every other type.
                if (item.getSourceType() != 3 && item.getSourceType() != -997) {
                    DataCache.deleteFile(item.getLocalPath())
                }
                cache.delete(item.getId())
                playlist.remove(item)
                // Removing the current track posts no change notification here. It either clears
                // playback when the list is now empty or stops mic mode.
                if (aBgId == currentId) {
                    if (playlist.isEmpty()) {
                        LiveManager.getInstance().changeBgMusic("")
                        currentId = null
                    } else {
                        LiveManager.getInstance().stopMicMode()
                    }
                } else {
                    NotificationCenter.getInstance().post("HostSingChangeBgMusicNotification", null)
                }
                break
            }
        }
    }

    fun isRepeatOne(): Boolean = repeatOne

    fun isShuffle(): Boolean = shuffle

    fun setRepeatOne(on: Boolean) {
        repeatOne = on
    }

    fun setShuffle(on: Boolean) {
        shuffle = on
    }

    fun setContinuous(on: Boolean) {
        continuous = on
    }

    /** Nothing is selected any more; the next track is picked from the start of the list. */
    fun stop() {
        currentId = null
    }

    /**
     * Example: repeatOne on, shuffle off and continuous on is saved as "1|0|1", the format init
     * parses.
     */
    fun saveModes() {
        Prefs.putString("HOSTMIC_PLAY_MODE", (if (this.repeatOne) "1" else "0") + "|" + (if (this.shuffle) "1" else "0") + "|" + (if (this.continuous) "1" else "0"))
    }

    /**
     * Fixed page size of 25; see searchRecordsPage for the request and the result Message.
     */
    fun searchRecords(page: Int, word: String?): Message {
        return searchRecordsPage(page, 25, word)
    }

    fun updateDuration(bgMusicId: String?, duration: Int) {
        bgMusicId?.let {
            // The store is written only when the duration differs. findById also finds items that
            // exist only in the store.
            findById(it)?.takeIf { it.getDuration() != duration }?.let {
                it.setDuration(duration)
                cache.updateDuration(it.getId(), it.getDuration())
            }
        }
    }

    fun moveItem(srcIndex: Int, toIndex: Int) {
        // Swaps the two positions instead of shifting the items between them, so both indexes must
        // be valid positions.
        Collections.swap(playlist, srcIndex, toIndex)
        val size: Int = playlist.size
        // sortIndex counts down from the list size. With 3 items, the first gets 3, the second 2
        // and the last 1. The store then saves this order.
        var pos: Int = size
        for (item in playlist) {
            item.setSortIndex(pos)
            pos--
        }
        cache.updateOrder(playlist)
        NotificationCenter.getInstance().post("HostSingChangeBgMusicNotification", null)
    }

    fun addItem(item: BgMusicItem) {
        // Holds 0 until a later moveItem renumbers the whole list.
        item.setSortIndex(0)
        playlist.add(item)
        cache.insert(item)
        // An item added to an empty list starts playing at once.
        if (playlist.size == 1) {
            LiveManager.getInstance().changeBgMusic(item.getId())
        }
        NotificationCenter.getInstance().post("HostSingChangeBgMusicNotification", null)
    }

    /** Stores the playlist as it stands (its items' order) in the cache, so an added track persists. */
    fun saveMusicList() {
        cache.updateOrder(playlist)
    }

    fun hasPending(): Boolean {
        return playlist.any { it.isPending() }
    }

    /**
     * Pass showNotify false when another notification follows, as replaceAll does.
     */
    fun clearPlaylist(showNotify: Boolean = true) {
        for (item in playlist) {
            if (item.getSourceType() != 3 && item.getSourceType() != -997) {
                DataCache.deleteFile(item.getLocalPath())
            }
            // changeBgMusic("") is called only if the current track is among the cleared items.
            if (item.getId() == currentId) {
                LiveManager.getInstance().changeBgMusic("")
                currentId = null
            }
        }
        // Cleared again in case currentId named an item that was no longer in the list.
        currentId = null
        cache.clear()
        playlist.clear()
        if (showNotify) {
            NotificationCenter.getInstance().post("HostSingChangeBgMusicNotification", null)
        }
    }

    fun getItem(index: Int): BgMusicItem? {
        // Returns null for an index at or past the end.
        return if (index < playlist.size) {
            playlist[index]
        } else {
            null
        }
    }

    fun indexOfCurrent(): Int {
        // Returns 0 both when nothing is selected and when currentId is missing from the list, so
        // these cases look the same as the first item being current.
        var idx = 0
        if (!currentId.isNullOrEmpty()) {
            for (i in playlist.indices) {
                if (playlist[i].getId() == currentId) {
                    idx = i
                    break
                }
            }
        }
        return idx
    }

    fun fetchHotList(page: Int): Message {
        // Offline is reported by throwing before any request; every other failure is swallowed and
        // still returns the Message.
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        } else {
            val list: ArrayList<BgMusicItem?> = ArrayList<BgMusicItem?>()
            val msg: Message = Message()
            msg.obj = list
            // Stays 2 only if parsing fails before the "np" field is read.
            msg.what = 2
            if (this.client == null) {
                this.client = HttpClientUtil()
            }
            val url: String = UrlConfig.getUrlForPath(ApiEndpoint.GETHOTBGLISTURL)
            val params: String = "page=$page"
            try {
                val response: ByteArray? = client?.sendPostForBytes(url, params.toByteArray(Charsets.UTF_8))
                var decrypted: ByteArray? = response
                // Plain replies are used as they are; only flagged ones are decrypted.
                if (KCryptor.isEncrypted(response)) {
                    decrypted = KCryptor.decrypt(response)
                }
                // A failed parse or network error goes to the catch below, so the caller gets the
                // message with whatever rows were added before the failure.
                val json = JSONObject(decrypted?.let { String(it, Charsets.UTF_8) })
                // An "o" value of 0 takes the success branch; any other value shows the server's
                // "m" text, or a fixed text when "m" is empty.
                if (JsonUtil.getInt(json, "o") == 0) {
                    JsonUtil.getJSONArray(json, "a")?.let {
                        for (i in 0 until it.length()) {
                            val item = it[i] as JSONObject
                            val model = BgMusicItem()
                            // The "sys_" prefix keeps these ids apart from the "own_" ids used for
                            // the user's records.
                            model.setId("sys_" + JsonUtil.getString(item, "a1"))
                            model.setUrl(JsonUtil.getString(item, "a8"))
                            model.setName(JsonUtil.getString(item, "a2"))
                            model.setCover(JsonUtil.getString(item, "a4"))
                            // Falls back to field "a3" when "a4" is null or empty.
                            if (model.getCover() == null || model.getCover()!!.isEmpty()) {
                                model.setCover(JsonUtil.getString(item, "a3"))
                            }
                            model.setSourceType(0)
                            model.setArtist(JsonUtil.getString(item, "a5"))
                            model.setCategory(JsonUtil.getInt(item, "a6"))
                            list.add(model)
                        }
                    }
                } else {
                    var e = JsonUtil.getString(json, "m")
                    if (e == null || e.isEmpty()) {
                        e = "数据加载失败"
                    }
                    // The toast is posted to the main thread because the request runs on the
                    // caller's thread.
                    HeroApplication.postToMainThread { showHotLoadError(e) }
                }
                // Read in both branches, so it replaces the initial 2 even after an error reply.
                msg.what = JsonUtil.getInt(json, "np")
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
            return msg
        }
    }

    val size: Int
        get() = playlist.size

    fun reload() {
        // Replaces the in-memory list with every row in the store, in the order queryAll returns.
        playlist.clear()
        playlist.addAll(cache.queryAll())
    }

    fun playNext() {
        if (size == 0) {
            return
        }
        // Repeat-one replays the current track. With no current track it starts the first item
        // instead.
        if (repeatOne) {
            if (currentId.isNullOrEmpty() && size > 0) {
                val item = getItem(0)
                LiveManager.getInstance().changeBgMusic(item?.getId())
            } else if (!currentId.isNullOrEmpty()) {
                val id = currentId
                // currentId is cleared before changeBgMusic gets the same id again.
                currentId = null
                LiveManager.getInstance().changeBgMusic(id)
            }
        } else if (shuffle) {
            // With one track or fewer, shuffle always plays the first item instead of picking at
            // random.
            if (currentId.isNullOrEmpty() || size <= 1) {
                val item = getItem(0)
                LiveManager.getInstance().changeBgMusic(item?.getId())
            } else {
                var randomItem: BgMusicItem? = null
                // The current track is excluded so shuffle moves to another one. If nothing is
                // left, changeBgMusic receives null.
                val candidates = playlist.filter { it.getId() != currentId }
                if (candidates.isNotEmpty()) {
                    randomItem = candidates.random()
                }
                Logger.kLog("下一曲:${randomItem?.getTitle()}")
                LiveManager.getInstance().changeBgMusic(randomItem?.getId())
            }
        } else {
            if (!currentId.isNullOrEmpty() && size > 0) {
                // In order mode, an index of -1 (current not found) or a current item in the last
                // position both fall through to the first item below.
                val current = playlist.indexOfFirst { it.getId() == currentId }
                if (current >= 0 && current + 1 < playlist.size) {
                    LiveManager.getInstance().changeBgMusic(playlist[current + 1].getId())
                    return
                }
            }
            // No next item: fall back to the first one
            val item = getItem(0)
            Logger.kLog("firstItem        " + item)
            // This fallback path calls startBgMusic, while every other branch calls changeBgMusic.
            LiveManager.getInstance().startBgMusic(item?.getId())
        }
    }

    fun replaceAll(items: List<BgMusicItem>) {
        // Clears without a notification, so the one posted below covers both the clear and the
        // fill.
        clearPlaylist(false)
        playlist.addAll(items)
        cache.insertAll(items)
        NotificationCenter.getInstance().post("HostSingChangeBgMusicNotification", null)
        // The first new item is started; an empty list leaves playback cleared by clearPlaylist.
        playlist.firstOrNull()?.let { LiveManager.getInstance().changeBgMusic(it.getId()) }
    }

    fun playPrevious() {
        if (size == 0) {
            return
        }
        // Repeat-one behaves the same as in playNext. Shuffle has no effect here: both shuffle and
        // order mode step back one position.
        if (repeatOne) {
            if (currentId.isNullOrEmpty() && size > 0) {
                val item = getItem(0)
                Logger.kLog("isRepeatOne      1")
                LiveManager.getInstance().changeBgMusic(item?.getId())
            } else if (!currentId.isNullOrEmpty()) {
                val id = currentId
                currentId = null
                Logger.kLog("isRepeatOne      2")
                LiveManager.getInstance().changeBgMusic(id)
            }
        } else {
            if (!currentId.isNullOrEmpty()) {
                for (i in playlist.indices) {
                    if (playlist[i].getId() == currentId) {
                        var previous = i - 1
                        // Wraps around. With 4 items and the current item at index 0, the previous
                        // is index 3.
                        if (previous < 0) {
                            previous = playlist.size - 1
                        }
                        if (previous < playlist.size) {
                            LiveManager.getInstance().changeBgMusic(playlist[previous].getId())
                            return
                        }
                        break
                    }
                }
            }
            // Reached when nothing is selected or currentId is not in the list.
            val item = getItem(0)
            LiveManager.getInstance().changeBgMusic(item?.getId())
        }
    }

    /**
     * Same flow as fetchHotList, but "np" is read only when "o" is 0, so an error reply leaves
     * what at 2.
     */
    fun searchRecordsPage(page: Int, pageSize: Int, word: String?): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        } else {
            val list: ArrayList<BgMusicItem?> = ArrayList<BgMusicItem?>()
            val msg: Message = Message()
            msg.obj = list
            msg.what = 2
            if (this.client == null) {
                this.client = HttpClientUtil()
            }
            val userId: String = UserSession.getInstance().getUserId()
            val url: String = UrlConfig.getUrlForPath(ApiEndpoint.QUERY_SPACE_REC)
            val params: String =
                "user_id=" + userId + "&page=" + page + "&page_size=" + pageSize + "&cur_user_id=" + userId + "&word=" + URLEncoder.encode(word ?: "", "UTF-8")
            try {
                val response : ByteArray? = client?.sendPostForBytes(url, params.toByteArray(Charsets.UTF_8))
                var decrypted: ByteArray? = response
                if (KCryptor.isEncrypted(response)) {
                    decrypted = KCryptor.decrypt(response)
                }
                val json = JSONObject(decrypted?.let { String(it, Charsets.UTF_8) })
                if (JsonUtil.getInt(json, "o") == 0) {
                    JsonUtil.getJSONArray(json, "a")?.let {
                        for (i in 0 until it.length()) {
                            val item = it[i] as JSONObject
                            val model = BgMusicItem()
                            model.setRecordId(JsonUtil.getString(item, "a4"))
                            // The "own_" id is built from the record id, so records with the same
                            // record id share one id.
                            model.setId("own_" + model.getRecordId())
                            model.setUrl(JsonUtil.getString(item, "a2").toString())
                            model.setName(JsonUtil.getString(item, "a1"))
                            model.setCover(UserSession.getInstance().getAvatarUrl(userId))
                            model.setSourceType(-1)
                            model.setDescription(JsonUtil.getString(item, "p5"))
                            model.setRecordStatus(JsonUtil.getInt(item, "p6"))
                            model.setDuration(JsonUtil.getInt(item, "p10"))
                            list.add(model)
                        }
                    }
                    msg.what = JsonUtil.getInt(json, "np")
                } else {
                    var e = JsonUtil.getString(json, "m")
                    if (e == null || e.isEmpty()) {
                        e = "数据加载失败"
                    }
                    HeroApplication.postToMainThread { showLoadError(e) }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return msg
        }
    }

    fun findById(aBgId: String): BgMusicItem? {
        // The in-memory list is searched first, then the shared store.
        return playlist.firstOrNull { it.getId() == aBgId } ?: findCached(aBgId)
    }

    fun close() {
        // Closes the store shared by every instance, not only this playlist's use of it.
        cache.close()
    }

    fun findCached(aBgId: String): BgMusicItem? {
        return cache.query(aBgId)
    }

    /**
     * Fixed page size of 25; see fetchMyRecordsPage.
     */
    fun fetchMyRecords(page: Int): Message {
        return fetchMyRecordsPage(page, 25)
    }

    fun fetchMyRecordsPage(page: Int, pageSize: Int): Message {
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        } else {
            val list = ArrayList<BgMusicItem>()
            val msg : Message = Message()
            msg.obj = list
            msg.what = 2
            if (this.client == null) {
                this.client = HttpClientUtil()
            }
            val userId : String = UserSession.getInstance().getUserId()
            val url = UrlConfig.getUrlForPath(ApiEndpoint.GET_MY_REC_LIST)
            val params = "user_id=$userId&page=$page&page_size=$pageSize&cur_user_id=$userId"
            val networkErr: Boolean
            try {
                val response = client?.sendPostForBytes(url, params.toByteArray(Charsets.UTF_8))
                var decrypted : ByteArray? = response
                if (KCryptor.isEncrypted(response)) {
                    decrypted = KCryptor.decrypt(response)
                }
                val json = JSONObject(decrypted?.let { String(it, Charsets.UTF_8) })
                // Despite its name, this flag is true when "o" is 0, which is the branch that
                // parses records.
                networkErr = JsonUtil.getInt(json, "o") == 0
                var jSONArray : JSONArray? = null
                if (networkErr) {
                    val httpPrefix = JsonUtil.getString(json, "n")
                    jSONArray = JsonUtil.getJSONArray(json, "p")
                    jSONArray?.let {
                        for (i in 0 until it.length()) {
                            val item = it[i] as JSONObject
                            val model = BgMusicItem()
                            model.setRecordId(JsonUtil.getString(item, "p1"))
                            model.setId("own_" + model.getRecordId())
                            // Each record's URL is built by joining the reply's "n" field with the
                            // item's "p3" path.
                            model.setUrl(httpPrefix + JsonUtil.getString(item, "p3"))
                            model.setName(JsonUtil.getString(item, "p2"))
                            model.setCover(UserSession.getInstance().getAvatarUrl(userId))
                            model.setSourceType(-1)
                            model.setDescription(JsonUtil.getString(item, "p5"))
                            model.setRecordStatus(JsonUtil.getInt(item, "p6"))
                            model.setDuration(JsonUtil.getInt(item, "p10"))
                            list.add(model)
                        }
                    }
                    // A full page means more records may follow
                    if (list.size >= pageSize) {
                        // Example: with pageSize 25, a page of 25 rows gives 1 and a page of 10
                        // gives 0. If "o" is nonzero, what stays at 2.
                        msg.what = 1
                    } else {
                        msg.what = 0
                    }
                } else {
                    var err = JsonUtil.getString(json, "m")
                    if (err == null || err.isEmpty()) {
                        err = "数据加载失败"
                    }
                    HeroApplication.postToMainThread { this.showMyRecLoadError(err) }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return msg
        }
    }

    private fun showLoadError(msg: String) {
        MessageHelper.showFailToast(msg)
    }

    private fun showHotLoadError(msg: String) {
        MessageHelper.showFailToast(msg)
    }

    private fun showMyRecLoadError(msg: String) {
        MessageHelper.showFailToast(msg)
    }

    companion object {
        /**
         * Held in the companion object, so every playlist instance reads and writes the same
         * store.
         */
        private val cache = BgMusicStore()
    }
}
