package sync

import org.json.JSONObject

/**
 * Keeps the gift data version the server sends with a gift reply ("version" in its sync data);
 * the next gift request carries it back.
 */
class GiftSyncManager private constructor() {

    @Volatile
    private var version = 0

    @Volatile
    private var data: JSONObject? = null

    @Synchronized
    fun update(syncData: JSONObject) {
        data = syncData
        version = syncData.optInt("version", version)
    }

    fun getVersion(): Int = version

    companion object {
        private val shared by lazy { GiftSyncManager() }

        fun getInstance(): GiftSyncManager = shared
    }
}
