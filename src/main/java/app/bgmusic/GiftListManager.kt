/*
 * Fetches the room's gift list from the server, decrypts it when it is encrypted, and turns it
 * into gift records keyed by id plus groups that point at those records. requestGiftList either
 * parses the response through parseGiftList or only stores an encrypted copy as the disk cache,
 * and loadCachedGiftList parses that cache. Each successful parse clears and refills the shared
 * map and list. It also hands each gift to queueDownload, which feeds one background thread that
 * drains the pending map. setRoomInfo must run before a parse for its quota to be copied onto
 * status 1 gifts.
 */
package app.bgmusic

import app.gift2.FreeGiftQuota
import app.gift2.GiftMessage
import app.live.gift2.LiveRoomBottomGiftView
import app.live.store.LiveHonorStore
import app.network.HeroUrlEnum
import app.network.HttpClientUtil
import app.network.UrlConfig
import app.chorus.download.UserSession
import app.util.DataCache
import app.util.DeviceInfo
import app.util.JsonUtil
import app.util.Logger
import app.util.StorageUtil
import com.app.hero.ui.live.view.SvgaIconLoader
import com.welrafen.kcrypt.KCryptor
import exception.NetworkException
import org.json.JSONObject
import app.gift.GiftClassInfo
import app.gift.GiftInfo
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class GiftListManager {

    /**
     * Maps gift id to record; it is rebuilt on each successful parse and used to fill the groups.
     */
    private val giftInfos = HashMap<String, GiftInfo>()
    /**
     * Holds gifts waiting for their animation files. queueDownload writes it and the download
     * thread drains it.
     */
    private val pendingDownloads = ConcurrentHashMap<String, GiftInfo>()
    private val giftGroups = ArrayList<GiftClassInfo>()

    /**
     * Holds the last gift with status 3 in the latest successful parse, or null.
     */
    private var specialGift: GiftInfo? = null

    private var roomInfo: FreeGiftQuota? = null

    /**
     * Non-null while a download thread runs. It is set and cleared only under the lock on this
     * manager, so only one thread drains the map at a time.
     */
    private var svgaThread: Thread? = null


    private var httpClient: HttpClientUtil? = null

    /**
     * cache tells whether the text came from the disk cache. On success, only fresh text is
     * written to the cache. On failure, cached text is deleted, while fresh text falls back to
     * parsing the cache.
     */
    private fun parseGiftList(res: String, cache: Boolean) {
        Logger.log("gift", "礼物列表:\r\n$res")
        val json = JSONObject(res)
        // An "o" value of 0 marks success. Nothing is cleared until success is known.
        if (!json.isNull("o") && json.getInt("o") == 0) {
            pendingDownloads.clear()
            giftInfos.clear()
            giftGroups.clear()
            specialGift = null

            val giftArray = JsonUtil.getArray(json, "a")
            for (i in 0 until giftArray.length()) {
                val g = giftArray.getJSONObject(i)
                val gInfo = GiftInfo()

                gInfo.setId(JsonUtil.getJsonStr(g, "a1"))
                gInfo.setName(JsonUtil.getJsonStr(g, "a2"))
                gInfo.setIconUrl(JsonUtil.getJsonStr(g, "a3"))
                gInfo.setPrice(JsonUtil.getJsonInt(g, "a4"))
                gInfo.setDesc(JsonUtil.getJsonStr(g, "a5"))
                gInfo.setSortOrder(JsonUtil.getJsonInt(g, "a6"))
                gInfo.setTag(JsonUtil.getJsonStr(g, "a7"))
                gInfo.setCategory(JsonUtil.getJsonStr(g, "a8"))
                gInfo.setAnimUrl(JsonUtil.getJsonStr(g, "a9"))
                gInfo.setPreviewUrl(JsonUtil.getJsonStr(g, "a10"))
                // 礼物的状态
                gInfo.setStatus(JsonUtil.getJsonInt(g, "a11"))


                // Status 1 gifts get a decoded URL, count and label, and copy the room quota when
                // one is set, saving it for the current user. Status 3 gifts get only a label and
                // become specialGift, and the last one wins.
                if (gInfo.getStatus() == 1) {
                    gInfo.setDecodedUrl(URLDecoder.decode(JsonUtil.getJsonStr(g, "a13"), "UTF-8"))

                    gInfo.setMaxCount(JsonUtil.getJsonInt(g, "a15"))
                    gInfo.setLabel(JsonUtil.getJsonStr(g, "a16"))

                    roomInfo?.let {
                        gInfo.setQuotaCount(it.getCount())
                        gInfo.setQuotaLimit(it.getMax())
                        var userId = UserSession.getInstance().getUserId()
                        var store = LiveHonorStore()
                        store.saveHonor(FreeGiftQuota(gInfo.getQuotaCount(), gInfo.getQuotaLimit(), gInfo.getQuotaExtra()),userId)
                    }
                }else if(gInfo.getStatus() == 3){
                    gInfo.setLabel(JsonUtil.getJsonStr(g, "a16"));
                    specialGift = gInfo
                }

                gInfo.setSortIndex(JsonUtil.getJsonInt(g, "a19"))  //gift的排序
                gInfo.setLevel(JsonUtil.getJsonInt(g, "a20"))
                gInfo.setBadge(JsonUtil.getJsonStr(g, "a21"))  // 徽章
                gInfo.setVipLevel(JsonUtil.getJsonInt(g, "a22"))  // vip等级
                gInfo.setSpecial(JsonUtil.getJsonInt(g, "a23"))    //设置特殊值
                gInfo.svgaUrl = JsonUtil.getJsonStr(g, "a24") // svga路径地址
                gInfo.svgaFlag = JsonUtil.getJsonInt(g, "a25")
                gInfo.rawFlag1 = JsonUtil.getJsonInt(g, "a26")
                gInfo.rawFlag2 = JsonUtil.getJsonInt(g, "a27")
                gInfo.rawFlag3 = JsonUtil.getJsonInt(g, "a28")
                gInfo.zipUrl = JsonUtil.getJsonStr(g, "a29") // zip的url地址

                GiftSoundManager.getInstance().updateGift(gInfo.getId(), gInfo.svgaUrl, gInfo.svgaFlag)

                // A repeated id overwrites the earlier record.
                giftInfos[gInfo.getId()] = gInfo

                queueDownload(gInfo)
            }

            // decode e
            val classArray = JsonUtil.getArray(json, "e")
            for(i in 0 until classArray.length()){
                val oneClass = classArray.getJSONObject(i)
                val giftClassInfo = GiftClassInfo()
                giftClassInfo.setName(JsonUtil.getJsonStr(oneClass, "e1"))
                giftClassInfo.setSort(JsonUtil.getJsonInt(oneClass, "e3"))
                // e2 holds gift ids separated by "|". Ids missing from giftInfos are skipped when
                // the group is filled, so groups must be decoded after the gift array.
                val gift_ids = JsonUtil.getJsonStr(oneClass, "e2")
                if(gift_ids != null){
                    giftClassInfo.setKeys(gift_ids.split("|"))
                }

                val keyString = JsonUtil.getJsonStr(oneClass, "e4")
                if (keyString != null && keyString.isNotEmpty()) {
                    // The value is wrapped in "|" on both sides, so e4 "12|34" becomes "|12|34|".
                    giftClassInfo.keyString = "|$keyString|"
                }
                giftGroups.add(giftClassInfo);

                giftClassInfo.getKeys()?.let {
                    for(key in it){
                        var giftInfo = giftInfos[key]
                        if(giftInfo != null) {
                            giftClassInfo.gifts.add(giftInfo)
                        }
                    }
                }
            }

            // 是否开启新送礼物流程
            if(JsonUtil.getJsonInt(json, "zxNewRule") ==1){
                // Any value other than 1 turns the flag off. The flag is static, so it reaches
                // every view that reads it.
                LiveRoomBottomGiftView.honorRechargeEnabled = true
            }else{
                LiveRoomBottomGiftView.honorRechargeEnabled = false
            }



            // Only fresh responses are written, so a parse of the cache does not rewrite it.
            if (!cache) {
                DataCache.writeText(
                StorageUtil.getGiftCachePath(), res
                )
            }
        } else {
            if (cache) {
                DataCache.deleteFile(
                 StorageUtil.getGiftCachePath()
                )
            } else {
                // 读取礼物列表缓存
                val str = DataCache.readDecryptedText(
                  StorageUtil.getGiftCachePath()
                )
                // The cached text is parsed with cache true. If it also fails, it is deleted and
                // the recursion stops there.
                if (!str.isNullOrEmpty()) {
                    parseGiftList(str, true)
                }
            }
        }
    }

    private fun queueDownload(gInfo: GiftInfo) {
        // Ids already pending are skipped, and only gifts with type 1 and a data URL are queued.
        if (pendingDownloads.containsKey(gInfo.getId())) {
            return
        }
        if (gInfo.getGiftType() == 1 && gInfo.getDataUrl() != null) {
            val key = gInfo.getId()
            synchronized(this) {
                pendingDownloads[key] = gInfo
                // A thread starts only when none is running. A running thread picks up the new
                // entry on a later pass.
                svgaThread ?: run {
                    svgaThread = Thread { downloadSvgaFiles(this,gInfo) }
                    svgaThread?.start()
                }
            }
        }
    }

    /**
     * Drains the shared pending map. An entry is removed after loadIcon returns, or dropped if it
     * hits OutOfMemoryError. There is a 50 ms pause between items.
     */
    private fun downloadSvgaFiles(mgr: GiftListManager, gInfo: GiftInfo) {
        while (true) {
        // The map's iterator is weakly consistent, so entries added during a pass may or may not
        // be seen; the outer loop picks up any it misses.
        val iterator = mgr.pendingDownloads.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val g = entry.value
            try {
                Logger.getInstance().debugLog("下 载svga文件:${entry.key}")
                val loader = SvgaIconLoader(null, null)
                val message = GiftMessage()
                message.setGiftId(entry.key)
                message.setGiftAnimDataUrl(g.getDataUrl())
                message.setGiftAnimVersion(g.getVersion())
                message.giftFrame = g.zipUrl
                loader.loadIcon(message, false)
                iterator.remove()
            } catch (err: OutOfMemoryError) {
                iterator.remove()
            }
            try {
                Thread.sleep(50)
            } catch (_: Exception) {
            }
        }
        // svgaThread is reset only when the map is empty, under the same lock queueDownload uses.
        // Otherwise another pass picks up the entries that are left.
        synchronized(mgr) {
            if (mgr.pendingDownloads.isEmpty()) {
                mgr.svgaThread = null
                return
            }
        }
        }
    }

    @Throws(NetworkException::class)
    fun requestGiftList(roomId: String, needParser: Boolean) {
        // Fails fast with NetworkException before a client is built. Later errors are caught and
        // only printed.
        if (!HttpClientUtil.isNetworkAvailable()) {
            throw NetworkException()
        }
        httpClient ?: run {
            httpClient = HttpClientUtil()
        }
        var params = (
                "platform=" + DeviceInfo.getPlatformCode() +
                "&user_id=" + UserSession.getInstance().getUserId() +
                "&version=" + DeviceInfo.getVersionName() +
                "&room_id=" + roomId)
        val url = UrlConfig.getOptimisedUrl(HeroUrlEnum.GET_GIFT_LIST_V2)
        if (needParser) {
            Logger.kLog("从服务器获取礼物列表并解析")
        } else {
            Logger.kLog("从服务器获取礼物列表,不需要解析")
        }

        try{

         var   resultBytes = httpClient!!.sendGetForBytes("${url}?${params}")
            // Only payloads that KCryptor recognises as encrypted are decrypted, and plain bytes
            // pass through unchanged.
            if(resultBytes != null && KCryptor.isEncrypted(resultBytes)){
                resultBytes = KCryptor.decrypt(resultBytes)
            }

            var result = String(resultBytes,Charsets.UTF_8)


            if (needParser) {
                if (result.isNotEmpty()) {
                    parseGiftList(result, false)
                }
            } else {
                // Without parsing, a success response is encrypted again and written to the cache
                // file. loadCachedGiftList or the fallback in parseGiftList reads it later.
                val json = JSONObject(result)
                if (!json.isNull("o") && json.getInt("o") == 0) {
                    resultBytes =  KCryptor.encrypt(resultBytes)
                    // Nothing is written unless the encrypted bytes are longer than 16.
                    if(resultBytes.size > 16){
                        DataCache.writeCacheBytes(StorageUtil.getGiftCachePath(),resultBytes);
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    // 读取磁盘上的缓存文件，解析为giftInfo和giftClassInfo
    fun loadCachedGiftList() {
        try {
            // Parsing with cache true means a cached list that fails is deleted.
            val cachedGiftJson = DataCache.readDecryptedText(StorageUtil.getGiftCachePath())
            if (!cachedGiftJson.isNullOrEmpty()) {
                parseGiftList(cachedGiftJson, true)
            }
        } catch (ep: Exception) {
            ep.printStackTrace()
        }
    }


    /**
     * Drops queued gifts that are not yet downloaded. A running thread then finds the map empty
     * and ends.
     */
    fun clearPending() {
        pendingDownloads.clear()
    }
    /**
     * Builds a new list on each call, in the map's iteration order rather than by sort index.
     */
    fun getGiftInfoList(): ArrayList<GiftInfo> = ArrayList(giftInfos.values)

    /**
     * Returns the live map, which the next successful parse clears and refills.
     */
    fun getGiftInfoMap() = giftInfos

    fun getGiftGroups() = giftGroups

    fun setRoomInfo(info: FreeGiftQuota?) {
        roomInfo = info
    }
}
