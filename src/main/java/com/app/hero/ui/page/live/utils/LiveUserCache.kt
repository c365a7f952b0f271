/*
 * Keeps room-user profiles in three tiers: an in-memory LruCache, encrypted rows behind the DAO,
 * and a network fetch through the repository. Lookups try memory first, then a stored row (deleted
 * when expired or undecodable), then a fetch that pendingLoads shares per id. Fetched users enter
 * memory at once and are queued in usersFlow, which a collector started in init writes to the DAO
 * after 500 ms without changes. startCacheCleanup sets the expiry duration; until it runs the
 * duration is 0, so any row older than the current instant counts as expired.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import android.util.LruCache
import com.app.hero.model.GSON
import com.app.hero.model.TrackInfo
import com.app.hero.model.hasPositiveId
import com.app.hero.model.toJson
import com.app.hero.ui.R
import com.welrafen.okelive.QueueUser
import app.ids.awaitOrNull
import app.coroutine.launchJob
import app.chat.data.PriorityDao
import app.chat.model.PriorityRecord as UserCacheEntry
import app.chat.model.QueuedUser as UserRow
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.log.AppLog
import app.coroutine.decryptToString
import app.coroutine.encryptBytes

/**
 * 用户缓存管理类
 */
class LiveUserCache(
    private val repository: LiveRepository,
    private val coroutineScope: CoroutineScope,
    private val liveDao: PriorityDao,
    private val resources: Resources,
) {

    // 内存缓存
    private val userCache = LruCache<Long, RoomUser>(100)

    // 正在进行的请求的Job集合
    private val pendingLoads: MutableMap<Long, Deferred<RoomUser?>> by lazy { mutableMapOf() }

    /**
     * Read on each access, so fetches always use the current room id.
     */
    private val roomId get() = LiveSdkFacade.roomId

    private val loadingText by lazy { resources.getString(R.string.user_information_loading) }

    /**
     * 将字节数据解析为RoomUser并写入内存缓存
     */
    private fun decodeUser(data: ByteArray, id: Long): RoomUser? {
        return try {
            data.decryptToString().let {
                // The uid in the payload is replaced by the id the caller passes, so the cache key
                // and uid always match.
                GSON.fromJson(it, RoomUser::class.java).copy(uid = id)
            }.also { userCache.put(id, it) }
        } catch (e: Exception) {
            // Decryption and JSON failures both land here; the caller gets null and nothing is
            // cached.
            AppLog.verboseWithThrowable(e, ToRoomUserLog)
            null
        }
    }

    /**
     * 缓存有效时长（纳秒）
     */
    private var cacheDurationNanos = 0L

    /**
     * A row is live while its age is at most cacheDurationNanos: with 60 s configured, a row
     * written 90 s ago has age 90e9 > 60e9 ns, so it is deleted and null is returned.
     */
    private suspend fun loadUser(data: UserCacheEntry): RoomUser? {
        // 检查缓存是否过期
        return if (cacheDurationNanos >= System.nanoTime() - data.timestamp) {
            // A row that cannot be decoded is deleted as well, so it is not decoded again on the
            // next lookup.
            decodeUser(data.bytes, data.id) ?: run {
                liveDao.deleteByIds(longArrayOf(data.id))
                null

            }

        } else {
            liveDao.deleteByIds(longArrayOf(data.id))
            null
        }
    }

    // 使用Flow优化数据库操作
    private val usersFlow = MutableStateFlow<List<UserCacheEntry>>(emptyList())

    init {
        coroutineScope.launchJob {
            // collectLatest cancels an unfinished write when a newer list arrives, and each write
            // upserts the whole accumulated list.
            usersFlow.debounce(500).collectLatest {
                liveDao.upsertAll(it)
            }
        }
    }

    /**
     * Lazy start lets the Deferred be stored in pendingLoads under the lock before its body can
     * run; otherwise the finally block could remove the id before it was added and leave a
     * finished entry behind.
     */
    private fun fetchUserAsync(id: Long, coroutineScope: CoroutineScope): Deferred<RoomUser?> {
        // 检查是否已有正在加载的job
        return synchronized(pendingLoads) {
            pendingLoads[id] ?: coroutineScope.async(Dispatchers.IO, start = CoroutineStart.LAZY) {
            try {
                // mapCatching turns a failure while converting into a failed Result, which
                // getOrNull makes null.
                repository.getRoomUserInfo(roomId, id).mapCatching {
                    AppLog.info { "QueueUser server id:${it.uid} - ver:${it.cacheVersion}" }
                    it.toRoomUserInfo().also { user ->
                        userCache.put(id, user)
                        // The stored payload is the JSON of the converted user, tagged with the
                        // server's cacheVersion.
                        addUserToFlow(id, user.toJson().toByteArray(), it.cacheVersion)
                    }
                }.getOrNull()
            } catch (e: Exception) {
                null
            } finally {
                AppLog.info { "fetchUserDataAsync finally $id" }
                // Removing the id under the same lock lets the next request start a fresh fetch
                // once this one ends.
                synchronized(pendingLoads) { pendingLoads -= id }
            }
        }.also { pendingLoads[id] = it }
        }.also { it.start() }
    }

    /**
     * 添加用户到Flow
     */
    private fun addUserToFlow(id: Long, userData: ByteArray, version: Int) {
        usersFlow.update {
            // The timestamp uses System.nanoTime because loadUser measures age against the same
            // clock.
            it + UserCacheEntry(id, version, userData.encryptBytes(), System.nanoTime())
        }
    }

    /**
     * 将用户保存到数据库
     */
    suspend fun saveUserData(id: Long, bytes: ByteArray?) {
        // Null bytes write nothing.
        bytes?.let {
            liveDao.updateBytes(
                id,
                it.encryptBytes()
            )
        }
    }

    /**
     * 将byte数据转换为RoomUser
     */
    private fun decodeUserData(user: QueueUser) =
        user.userData?.let { decodeUser(it, user.userId) }

    // 批量替换队列用户
    suspend fun replaceUsers(array: Array<QueueUser>) {
        // Insert rows for the users and clear the cache of the expired ones.
        array.map { UserRow(it) }.toTypedArray().let { replaceUsers ->
            if (replaceUsers.isNotEmpty())
                // The ids returned by insertUsersIds are logged as expired and cleared from both
                // memory and the DAO.
                liveDao.insertUsersIds(*replaceUsers).also {
                    AppLog.verbose { "replaceUser expired: $it" }
                    clearCache(it.toLongArray(), true)
                }
        }

        // Encrypt and insert existing data.
        coroutineScope.launch {
            // One timestamp is shared by the whole batch, so its rows expire together.
            val time = System.nanoTime()
            array.mapNotNull { user ->
                user.userData?.let {
                    AppLog.info { "QueueUser sdk id:${user.userId} - ver:${user.version}" }
                    UserCacheEntry(user.userId, user.version, it.encryptBytes(), time)
                }
            }.let {
                if (it.isNotEmpty()) liveDao.upsertAll(it)
            }
        }

        // Decrypt the data and update the vehicle flag.
        coroutineScope.launch {
            // Only users with a payload and a negative carFlag are decoded; decodeUser also puts
            // each one into memory.
            array.filter { it.userData?.isNotEmpty() == true && it.carFlag < 0 }
                .mapNotNull { decodeUserData(it) }.forEach {
                    // compareTo(false) maps true to 1 and false to 0.
                    liveDao.updateVehicle(it.uid, it.hasPositiveId.compareTo(false))
                }
        }
    }

    /**
     * 写入队列用户，返回解析出的用户
     */
    suspend fun updateUser(user: QueueUser): RoomUser? {
        val roomUser = decodeUserData(user)
        // A negative carFlag means the flag is derived from the decoded user, 1 or 0; otherwise it
        // is stored as given, so carFlag 2 stores 2.
        val vehicle = if (user.carFlag < 0) {
            if (roomUser.hasPositiveId) 1 else 0
        } else {
            user.carFlag.toInt()
        }
        user.userData?.let { addUserToFlow(user.userId, it, user.version) }
        // Deleting first makes the insert replace any existing row for this id.
        deleteUser(user.userId)
        liveDao.insertUsers(arrayOf(UserRow(userId = user.userId, version = user.version, vehicle = vehicle)))
        return roomUser
    }

    /**
     * 删除指定的缓存用户
     */
    suspend fun clearCache(ids: LongArray, disk: Boolean = false) {
        // An empty array returns before logging or any DAO call.
        if (ids.isEmpty()) return
        AppLog.verbose { "clearCache disk: $disk, ${ids.joinToString()}" }
        ids.forEach {
            userCache.remove(it)
        }
        // Memory is always cleared; the DAO only when disk is true, as replaceUsers passes.
        if (disk) liveDao.deleteByIds(ids)
    }

    /**
     * 初始化并清理过期缓存
     * @param uInfoCacheDur 用户信息缓存时长(秒)
     */
    suspend fun startCacheCleanup(uInfoCacheDur: Int) {
        // For example 30 seconds becomes 30_000_000_000 ns.
        cacheDurationNanos = TimeUnit.SECONDS.toNanos(uInfoCacheDur.toLong())
        liveDao.prepare()
        liveDao.clear()

        // The cutoff is now minus the duration; a zero or negative duration skips this step.
        if (cacheDurationNanos > 0) liveDao.deleteExpired(System.nanoTime() - cacheDurationNanos)

        liveDao.clearAll()
    }

    /**
     * 删除缓存用户
     */
    suspend fun deleteUser(id: Long) {
        liveDao.remove(id)
    }

    /**
     * 预先加载用户
     */
    fun prefetchUser(id: Long, scope: CoroutineScope) {
        // The Deferred is discarded but the fetch already runs; cancelling scope cancels the
        // shared fetch for every caller waiting on this id.
        fetchUserAsync(id, scope)
    }

    /**
     * 获取用户
     */
    suspend fun getUserOrDefault(
        id: Long,
        data: UserCacheEntry?,
    ): TrackInfo = userCache[id] // 先从内存缓存查找
        ?: data?.let { loadUser(it) } // 再从传入的缓存条目解析
        ?: IncompleteLiveUser(RoomUser(id, loadingText)) // 使用默认实现

    /** Keeps up to [limit] users in memory (the room's user limit); a limit of 0 or less keeps the size. */
    fun applyUserLimit(limit: Int) {
        // LruCache.resize evicts the least recently used entries when the new limit is smaller.
        if (limit > 0) userCache.resize(limit)
    }

    /** The user held in the memory cache, or null; reads nothing from disk or network. */
    fun cachedUser(id: Long): RoomUser? = userCache[id]

    /**
     * The user to show for [id] at once: the cached one, else the one decoded from its stored
     * [data] row, else a placeholder marked as loading.
     */
    fun userOrPlaceholder(id: Long, data: UserCacheEntry?): TrackInfo = userCache[id]
        ?: data?.let { decodeUser(it.bytes, id) }
        ?: IncompleteLiveUser(RoomUser(id, loadingText))

    /**
     * 获取用户
     */
    suspend fun getLiveUser(id: Long): RoomUser? = userCache[id] // 先从内存缓存查找
        ?: liveDao.findById(id)?.let { loadUser(it) } // 再从数据库查找
        ?: fetchUserAsync(id, coroutineScope).awaitOrNull(GetLiveUserCancelLog) // 如果都找不到，则请求数据

    /**
     * 监听用户
     */
    suspend fun observeUser(
        id: Long,
        scope: CoroutineScope = this.coroutineScope,
        onUpdate: (TrackInfo) -> Unit,
    ): TrackInfo {
        // 先从内存缓存获取，再从数据库获取
        val user = userCache[id] ?: liveDao.findById(id)?.let { loadUser(it) }


        // 立即返回，找不到时返回默认用户
        return (user ?: IncompleteLiveUser(RoomUser(id, loadingText))).also {
            // 需要时请求数据并调用回调
            if (it.isEnabled == true) scope.launch {
                // The fetch runs only when the returned value's isEnabled is true, and onUpdate is
                // called only for a non-null result.
                fetchUserAsync(id, this).awaitOrNull(OnUpdateCancelLog)?.let { data ->
                    onUpdate(data)
                }
            }
        }
    }


    /**
     * 检查数据库中是否包含指定用户
     */
    suspend fun containsUsers(ids: LongArray): Boolean {
        // An empty set counts as fully contained without a DAO query.
        if (ids.isEmpty()) return true
        return liveDao.hasAll(ids)
    }

    /**
     * 检查数据库中是否包含指定用户的Flow
     */
    fun containsUsersFlow(vararg ids: Long): Flow<Boolean> = liveDao.observeExists(*ids)
}


/**
 * Message supplier passed to awaitOrNull in getLiveUser; being a data object, it is one shared
 * instance with a readable toString.
 */
private data object GetLiveUserCancelLog : () -> String {
    override fun invoke() = "JobCancellationException: GetLiveUser"
}

/**
 * Message supplier passed to awaitOrNull in observeUser's background fetch.
 */
private data object OnUpdateCancelLog : () -> String {
    override fun invoke() = "JobCancellationException: GetLiveUser onUpdate"
}

/**
 * Message supplier for the throwable log written when decodeUser fails.
 */
private data object ToRoomUserLog : () -> String {
    override fun invoke() = "toRoomUser"
}
