/*
 * Fetches one user's profile data for a live room and publishes it as a UserInfo. A lock-guarded
 * map keeps at most one pending task per user id; further requests only append their key string to
 * that task's extra. The queued path runs tasks on a three-thread pool, and the instant path on an
 * unbounded pool, where it replaces a task that has not started yet. Each task reads the local
 * cache, falls back to an HTTP POST when the entry is missing, too old or of another version, then
 * hands the result to LiveManager and posts a notification. getInstance and reset manage one
 * shared queue, and reset shuts its pools down.
 */
package com.app.hero.ui.live.kt

import com.welrafen.kcrypt.KCryptor
import app.api.NotificationCenter
import app.live.LiveManager
import app.gift2.Badge
import app.gift2.UserInfo
import app.network.ApiEndpoint
import app.network.HttpClientUtil
import app.network.UrlConfig
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import app.util.JsonUtil
import util.Logger
import app.util.Prefs
import util.encryptBytes
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.ceil
import kotlin.math.floor

class KtvUserInfoQueue {

    /**
     * Guards the tasks map and the state changes made by processInstant, processQueued, runTask
     * and removeTask.
     */
    private val lock = ReentrantLock()

    /**
     * Holds one pending task per user id; removeTask drops an entry when its task finishes, and
     * processInstant replaces an entry that has not started.
     */
    private val tasks = mutableMapOf<String, UserInfoTask>()

    /**
     * Runs the intake steps of start and startInstantly, and the tasks created by processInstant,
     * without queuing them.
     */
    private val cachedExecutor = Executors.newCachedThreadPool()

    /**
     * Runs the tasks created by processQueued, at most three at once; the rest wait their turn.
     */
    private val fixedExecutor = Executors.newFixedThreadPool(3)

    private var cache = UserInfoCacheDb()

    private val httpClient = HttpClientUtil()

    /**
     * A task in state 1 is already running, so the new key is merged into it. Any other task in
     * the map is still queued, so it is cancelled and its extra is carried into a new task that
     * starts at once. Example: a queued task with extra "|A|" and a call with "|B|" gives a
     * running task with extra "|A||B|".
     */
    private fun processInstant(otherStr: String?, userId: String, roomId: String, version: Int) {
        var other = otherStr ?: ""
        lock.lock()
        var old = tasks[userId]
        val needNew: Boolean
        if (old != null) {
            if (old.state == 1) {
                if (other.isNotEmpty()) {
                    // The substring check keeps a key that extra already holds from being appended
                    // twice.
                    if (old.extra.contains(other).not()) {
                        old.extra = old.extra + other
                    }
                }
                needNew = false
            } else {
                // Setting -1 before removal makes the old runnable do nothing when the fixed pool
                // reaches it.
                old.state = -1
                tasks.remove(userId)
                other = old.extra + other
                needNew = true
            }
        } else {
            needNew = true
        }
        if (needNew) {
            old = UserInfoTask()
            old.userId = userId
            old.roomId = roomId
            old.extra = other
            // The task starts in state 1, so processInstant calls arriving before the runnable
            // starts merge into it instead of replacing it again.
            old.state = 1
            old.version = version
            tasks[userId] = old
            handOn(cachedExecutor, createTaskRunnable(old))
        }
        lock.unlock()
    }

    /**
     * Any existing task absorbs the key, whatever its state; only a user with no task gets a new
     * queued one (state 0).
     */
    private fun processQueued(otherStr: String?, userId: String, roomId: String, version: Int) {
        val other = otherStr ?: ""
        lock.lock()
        val old = tasks[userId]
        if (old != null) {
            if (other.isNotEmpty()) {
                if (old.extra.contains(other).not()) {
                    old.extra = old.extra + other
                }
            }
        } else {
            val t = UserInfoTask()
            t.userId = userId
            t.roomId = roomId
            t.extra = other
            t.version = version
            tasks[userId] = t
            handOn(fixedExecutor, createTaskRunnable(t))
        }
        lock.unlock()
    }

    /**
     * shutdown still runs already submitted runnables. With tasks emptied, they stop at the
     * tasks.isNotEmpty checks in runTask; a task handed on after the clear is dropped (handOn).
     */
    private fun clearAll() {
        lock.lock()
        tasks.clear()
        lock.unlock()
        cachedExecutor.shutdown()
        fixedExecutor.shutdown()
    }

    /**
     * Each later step first checks that the task is not cancelled and the map is not cleared. A
     * task removed or reset midway therefore stops before the cache read, the network call or the
     * publish.
     */
    private fun runTask(task: UserInfoTask) {
        var cacheData: ByteArray? = null
        var cacheObj: JSONObject? = null
        var expired = false
        lock.lock()
        // From here on, processInstant merges into this task instead of cancelling it.
        if (task.state == 0) {
            task.state = 1
        }
        lock.unlock()
        if (task.state != -1 && tasks.isNotEmpty()) {
            // cached data is stale when older than the timeout or when its version differs from the task's
            cache.loadUserInfo(task.userId) { data, time, now ->
                cacheData = data
                // No stored entry means a network fetch.
                expired = data == null
                if (!expired) {
                    // A negative timeout disables the age check. Example: timeout 600, stored time
                    // 1000 and clock 1700 s gives 700 > 600, so the entry counts as expired.
                    val outTime = Prefs.getCacheTimeout()
                    if (outTime >= 0) {
                        expired = floor((System.currentTimeMillis() / 1000).toDouble()) - now > outTime
                    }
                }
                if (expired.not() && data != null) {
                    var nativeOrigin: ByteArray? = data
                    // The stored bytes may be plain or encrypted. A failed decrypt counts as
                    // expired (see the else branch below).
                    if (KCryptor.isEncrypted(data)) {
                        nativeOrigin = KCryptor.decrypt(data)
                    }
                    if (nativeOrigin != null) {
                        try {
                            val obj = JSONObject(String(nativeOrigin!!, StandardCharsets.UTF_8))
                            cacheObj = obj
                            // A task version of -1000 accepts any cached entry. Otherwise the
                            // entry's "l" must equal the task's version, and a missing "l" counts
                            // as stale.
                            if (task.version != -1000) {
                                if (obj.isNull("l")) {
                                    expired = true
                                } else {
                                    val localVersion = JsonUtil.getInt(obj, "l")
                                    if (localVersion != task.version) {
                                        expired = true
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Cached text that is not valid JSON forces a fetch.
                            expired = true
                            e.printStackTrace()
                        }
                    } else {
                        expired = true
                    }
                }
            }
            if (task.state != -1 && tasks.isNotEmpty()) {
                var nativeObj = cacheObj
                // cacheObj can be set yet stale, when the version differs. If the fetch then
                // fails, that stale object is still used.
                if (nativeObj == null || expired) {
                    val tag = "HouserUserInfoQueue task go http ${task.userId}"
                    Logger.kLog(tag)
                    var httpData: ByteArray? = null
                    try {
                        Logger.kLog("UserInfoQueue go http ${task.userId}")
                        val url = UrlConfig.getUrl(ApiEndpoint.GET_KTV_ROOM_USER_BASE_INFO)
                        // The form body is passed through encryptBytes before posting. A thrown
                        // error leaves httpData null and falls through to the cache fallback.
                        val data = "a=${task.userId}&b=${task.roomId}"
                        httpData = httpClient.sendPostForBytes(url, data.encryptBytes())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (httpData != null) {
                        var newData: ByteArray? = httpData
                        if (KCryptor.isEncrypted(httpData!!)) {
                            newData = KCryptor.decrypt(httpData)
                        }
                        if (newData != null) {
                            try {
                                val data = String(newData, StandardCharsets.UTF_8)
                                val resp = JSONObject(data)
                                // Only a response whose "o" equals 0 is stored and used. The raw
                                // bytes are saved, possibly encrypted, and the read path above
                                // decrypts them. The time is in whole seconds, rounded up.
                                if (resp.isNull("o").not()) {
                                    val isOk = JsonUtil.getInt(resp, "o") == 0
                                    if (isOk) {
                                        val now = ceil((System.currentTimeMillis() / 1000).toDouble())
                                        cache.saveUserInfo(task.userId, httpData!!, 0, now)
                                        cacheObj = resp
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // A timed-out entry is never parsed above. When the network gave nothing
                    // usable, its old bytes are parsed here so stale data still shows.
                    if (cacheObj == null && cacheData != null) {
                        var nativeOrigin: ByteArray? = cacheData
                        if (KCryptor.isEncrypted(cacheData!!)) {
                            nativeOrigin = KCryptor.decrypt(cacheData!!)
                        }
                        if (nativeOrigin != null) {
                            try {
                                val data = String(nativeOrigin!!, StandardCharsets.UTF_8)
                                val resp = JSONObject(data)
                                cacheObj = resp
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    nativeObj = cacheObj
                }
                if (task.state != -1 && tasks.isNotEmpty()) {
                    var userInfo: UserInfo? = null
                    val obj = nativeObj
                    if (obj != null) {
                        userInfo = UserInfo()
                        userInfo.setUid(JsonUtil.getString(obj, "a"))
                        userInfo.setNickname(JsonUtil.getString(obj, "b"))
                        // The head URL is never left null or empty: either case becomes a single
                        // space.
                        userInfo.setHeadUrl(JsonUtil.getString(obj, "c") ?: " ")
                        if (userInfo.getHeadUrl().isEmpty()) {
                            userInfo.setHeadUrl(" ")
                        }
                        userInfo.setGender(JsonUtil.getInt(obj, "d"))
                        userInfo.roleType = JsonUtil.getInt(obj, "e")
                        userInfo.roleName = JsonUtil.getString(obj, "f")
                        userInfo.roleId = JsonUtil.getInt(obj, "g")
                        userInfo.roleName?.let {
                            userInfo.setRoleTitle(it)
                        }
                        userInfo.setSignature(JsonUtil.getString(obj, "j"))
                        userInfo.setCity(JsonUtil.getString(obj, "k"))
                        userInfo.setBadgeTitle(JsonUtil.getString(obj, "h"))
                        userInfo.setBadgeImage(JsonUtil.getString(obj, "i"))

                        // A Badge is built only when both title and image are non-empty.
                        val hasBadgeTitle = userInfo.getBadgeTitle()?.length?.let { it > 0 } ?: false
                        if (hasBadgeTitle) {
                            val hasBadgeImage = userInfo.getBadgeImage()?.length?.let { it > 0 } ?: false
                            if (hasBadgeImage) {
                                userInfo.setBadge(Badge(userInfo.getBadgeTitle(), "", userInfo.getBadgeImage(), false))
                            }
                        }

                        // The "-1" default is overwritten right away with the song queue's result.
                        // That result is null when LiveManager or its song queue is null.
                        userInfo.setLevelIconKey("-1")
                        val liveManager = LiveManager.getInstance()
                        val levelIconKey = liveManager?.songQueue?.getLevelIconKey(userInfo.getLevel())
                        userInfo.setLevelIconKey(levelIconKey)

                        // -1000 marks a version that did not change
                        val version = JsonUtil.getInt(obj, "l")
                        // Example: task version 5 and response "l" 5 gives -1000; "l" 6 gives 6.
                        // The task then keeps the received version.
                        if (task.version == version) {
                            userInfo.infoVersion = -1000
                        } else {
                            userInfo.infoVersion = version
                        }
                        task.version = version
                    }
                    // Removing the task before publishing means a later request for this user
                    // starts a fresh task. Listeners receive the task with its userInfo and the
                    // accumulated extra keys.
                    if (task.state != -1 && tasks.isEmpty().not()) {
                        removeTask(task.userId)
                        if (userInfo != null) {
                            val tag = "HouserUserInfoQueue task end ${task.userId}, ${task.extra}"
                            Logger.kLog(tag)
                            LiveManager.getInstance().setUserRank(userInfo, userInfo.infoVersion)
                            task.userInfo = userInfo
                            NotificationCenter.getInstance().postNotification("LIVEKTVUPDATEUSERINFONOCATION", task)
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes cache entries older than the timeout; a negative timeout keeps everything. It runs
     * only when getInstance creates a queue.
     */
    private fun applyTimeout() {
        val outTime = Prefs.getCacheTimeout()
        if (outTime >= 0) {
            cache.deleteExpired(outTime.toDouble())
        }
    }

    /**
     * The -1 state stops a runnable that is still in flight at its next check.
     */
    private fun removeTask(userId: String) {
        lock.lock()
        val task = tasks.remove(userId)
        task?.let {
            it.state = -1
        }
        lock.unlock()
    }

    /**
     * Empty ids are ignored. processInstant runs on cachedExecutor, so the caller never waits on
     * the lock.
     */
    fun startInstantly(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isNotEmpty() && roomId.isNotEmpty()) {
            val tag = "HouserUserInfoQueue start Instantly $userId $otherStr"
            Logger.kLog(tag)
            handOn(cachedExecutor) {
                processInstant(otherStr, userId, roomId, version)
            }
        }
    }

    /**
     * Runs the same intake as startInstantly but through processQueued, so at most three fetches
     * run at once.
     */
    fun start(userId: String, roomId: String, version: Int, otherStr: String?) {
        if (userId.isNotEmpty() && roomId.isNotEmpty()) {
            val tag = "HouserUserInfoQueue start $userId $otherStr"
            Logger.kLog(tag)
            handOn(cachedExecutor) {
                processQueued(otherStr, userId, roomId, version)
            }
        }
    }

    /** The pools reject work once clearAll has shut them down (the room was left): it is dropped. */
    private fun handOn(executor: Executor, runnable: Runnable) {
        try {
            executor.execute(runnable)
        } catch (e: RejectedExecutionException) {
        }
    }

    private fun createTaskRunnable(task: UserInfoTask): Runnable {
        return Runnable { runTask(task) }
    }

    /**
     * Drops the stored entry, so the next task for this user must go to the network.
     */
    fun evictUser(userId: String) {
        cache.removeUserInfo(userId)
    }

    companion object {
        private var instance: KtvUserInfoQueue? = null

        @Synchronized
        fun reset() {
            instance?.clearAll()
            instance = null
        }

        @Synchronized
        fun getInstance(): KtvUserInfoQueue {
            if (instance == null) {
                instance = KtvUserInfoQueue()
                instance?.applyTimeout()
            }
            return instance!!
        }

        /**
         * Every key ends with '|', so contains in the intake steps cannot match one key inside a
         * longer one. Example: "|KtvHonorUserInfo?12|" does not contain "|KtvHonorUserInfo?1|". A
         * non-positive userId gives the bare key.
         */
        fun deleteUserKey(userId: Long): String {
            return if (userId > 0) {
                "|KtvDeleteUserInfo" + "?" + "$userId" + "|"
            } else {
                "|KtvDeleteUserInfo" + "|"
            }
        }

        /**
         * The song id and info are joined by '&' after '?'.
         */
        fun chorusUserKey(songId: Long, info: String): String {
            return "|KtvChorusUserInfo" + "?" + "$songId&$info" + "|"
        }

        fun sendGiftKey(): String {
            // The current song id is appended directly, with no '?'.
            return "|KtvSendGiftUserInfo" + "${LiveManager.getInstance().currentSongId}" + "|"
        }

        fun lmKey(): String {
            return "|KtvLmUserInfo" + "${LiveManager.getInstance().currentSongId}" + "|"
        }

        fun honorUserKey(songId: Long): String {
            return "|KtvHonorUserInfo" + "?" + "$songId" + "|"
        }

        fun lmListKey(): String {
            return "|KtvLmListUserInfo" + "${LiveManager.getInstance().currentSongId}" + "|"
        }

        fun chorusListKey(songId: Long): String {
            return "|KtvChorusListUserInfo" + "$songId" + "|"
        }

        fun privateChatKey(): String {
            return "|KtvPrivateChatUserInfo" + "|"
        }

        fun carListKey(): String {
            return "|KtvCarListUserInfo" + "|"
        }

        fun friendsListKey(): String {
            return "|KtvFriendsListUserInfo" + "|"
        }

        fun updateKey(): String {
            return "|KtvUpdateUserInfo" + "|"
        }

        fun honorListKey(songId: Long): String {
            // A non-positive songId is replaced by the current song id.
            val uid = if (songId <= 0) LiveManager.getInstance().currentSongId else songId
            return "|KtvHonorListUserInfo" + "$uid" + "|"
        }
    }
}
