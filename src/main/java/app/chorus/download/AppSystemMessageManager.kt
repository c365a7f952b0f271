/*
 * Keeps one live message connection for the signed-in user, and uses it to join and leave rooms
 * and to receive room messages. updateUrl and ensureConnected tear down any old client and call
 * connect, which builds a KuroMsgCommandLive client. That client asks for a transport through
 * KuroMsgCommandLiveConnection, which opens an OkHttp WebSocket whose frames are fed back into the
 * client. The join-success and error callbacks clear connecting, and an error sets reconnecting so
 * that the one-second heartbeat retries through scheduleReconnect on the main thread. Foreground
 * and background notifications start and stop that heartbeat, and each session's timing is queued
 * on a LogUploader.
 */
package app.chorus.download

import app.api.EventBus
import app.live.LiveManager
import app.network.HttpClientUtil
import app.util.ByteUtil
import app.util.Logger
import app.util.ResourceTextHelper
import com.app.hero.ui.context.HeroApplication
import com.welrafen.okelive.KuroMsgCommandLive
import com.welrafen.okelive.KuroMsgCommandLiveListener
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class AppSystemMessageManager : KuroMsgCommandLiveListener {

    /**
     * Timing record of the current session; it is filled in and handed to reporter once, on an
     * error or on a disconnect while connected, and then cleared.
     */
    private var currentRecord: TrackRecord? = null
    /**
     * URL that connect and scheduleReconnect use; null means the service is off, so the heartbeat
     * never reconnects.
     */
    private var connectUrl: String? = null
    // The user in the join address of the current connection.
    private var connectUserId: String? = null
    private var heartbeatThread: Thread? = null
    private var liveClient: KuroMsgCommandLive? = null
    /**
     * connectTime and lastActiveTime are epoch milliseconds; their difference is reported as the
     * session length and the time since lastActiveTime as idle time.
     */
    private var connectTime: Long = 0
    private var lastActiveTime: Long = 0

    /**
     * Room and join stamp of the current room join; both 0 means no room, and incoming room
     * messages must match both.
     */
    private var roomId: Long = 0
    private var timestamp: Long = 0
    /**
     * Starts from ResourceTextHelper.autoPlayEnabled; after that it changes only through the
     * foreground and background notifications.
     */
    private var inForeground = ResourceTextHelper.autoPlayEnabled

    private var connecting = false
    private var reconnecting = false
    /**
     * retryCount counts heartbeat ticks since the last error, retryLimit is how many ticks to wait
     * before the next attempt, and failCount counts attempts made in short rounds.
     */
    private var retryCount = 0
    private var retryLimit = 3
    private var failCount = 0
    private var reporter: LogUploader? = null

    var defaultUrl: String = ""

    /**
     * Rebuilds the connection with defaultUrl, but only when a client exists and no join is in
     * progress. disconnect clears connectUrl, so updateUrl always sees a new URL and reconnects.
     */
    fun ensureConnected() {
        defaultUrl?.let { url ->
            if (!connecting) {
                liveClient?.let {
                    disconnect()
                    updateUrl(url)
                }
            }
        }
    }

    private var webSocket: WebSocket? = null

    init {
        Logger.kLog("初始化 AppSystemMessageManager")
        // The observer methods are looked up by these names
        EventBus.getInstance().addObserver(this, "applicationWillEnterForegroundNotification", "UIApplicationWillEnterForegroundNotification")
        EventBus.getInstance().addObserver(this, "applicationDidEnterBackgroundNotification", "UIApplicationDidEnterBackgroundNotification")
    }

    companion object {
        private var instance: AppSystemMessageManager? = null

        /**
         * Creates the shared instance on first call; every caller after that gets the same object.
         */
        fun get(): AppSystemMessageManager =
            instance ?: AppSystemMessageManager().also { instance = it }
    }

    /**
     * Runs once per heartbeat tick. With no live connection, no join in progress, a URL and a
     * network, it connects at once unless reconnecting is set. After an error it waits retryLimit
     * ticks: ticks 1 and 2 return, and tick 3 connects and raises failCount. Once a round begins
     * with failCount at 6, the next wait is 300 ticks and failCount restarts from 0.
     */
    private fun scheduleReconnect() {
        if (liveClient?.isConnected() != true && !connecting && !connectUrl.isNullOrEmpty() && HttpClientUtil.isNetworkAvailable()) {
            if (reconnecting) {
                val maxFail = failCount
                if (++retryCount >= retryLimit) {
                    if (maxFail > 5) {
                        retryLimit = 5 * 60
                        failCount = 0
                        retryCount = 0
                    } else {
                        failCount ++
                        retryLimit = 3
                        retryCount = 0
                    }
                } else {
                    return
                }
            }
            connect()
        }
    }

    /**
     * Milliseconds since the last join success, error or connect start.
     */
    private fun getIdleMillis(): Long = System.currentTimeMillis() - lastActiveTime

    private fun getConnectDuration(): Long = lastActiveTime - connectTime

    /**
     * Puts the backoff back to short three-tick rounds; this is called on join success and before
     * connecting to a new URL.
     */
    private fun resetRetry() {
        retryCount = 0
        retryLimit = 3
        failCount = 0
        reconnecting = false
    }

    /**
     * The loop runs only while heartbeatThread still points at this thread, so setting the field
     * to null stops it after the current sleep, and a later call starts a fresh thread.
     */
    private fun startHeartbeat() {
        if (heartbeatThread == null) {
            val thread = object : Thread() {
                override fun run() {
                    while (heartbeatThread == currentThread()) {
                        try {
                            sleep(1_000L)
                            // The reconnect check runs on the main thread, the same one that posts
                            // the lifecycle notifications.
                            HeroApplication.postToMainThread { scheduleReconnect() }
                        } catch (e: InterruptedException) {
                            heartbeatThread = null
                        }
                    }
                }
            }
            heartbeatThread = thread
            thread.start()
        }
    }

    private fun connect() {
        // Builds a fresh client each time. The old listener is removed before exitJoin so the old
        // client's callbacks cannot reach this object. connecting stays true until join success or
        // an error. With no one signed in the service is shut, as in updateUrl, so no reconnect joins.
        val userId = UserSession.instance.userId
        if (userId.isNullOrEmpty() || userId == "0") return disconnect()
        connectUrl?.let { url ->
            Logger.log("LiveMsg", "连接地址:", url)
            connectTime = System.currentTimeMillis()
            lastActiveTime = System.currentTimeMillis()
            // The record is titled with the base URL, without the userId suffix.
            currentRecord = TrackRecord().apply { title = url }
            if (reporter == null) {
                reporter = LogUploader()
            }
            connecting = true
            webSocket?.cancel()
            webSocket = null
            liveClient?.setListener(null)
            liveClient?.exitJoin()
            liveClient?.release()
            liveClient = KuroMsgCommandLive()
            connectUserId = userId
            liveClient?.setListener(this)
            // The join address is the stored URL with the user appended, so the URL is expected to
            // already carry a query string.
            val joinUrl = "$url&userId=${userId}"
            liveClient?.joinWithUrl(joinUrl, userId.toLong())
            startHeartbeat()
        }
    }

    // KuroMsgCommandLiveListener 接口实现
    override fun KuroMsgCommandLiveConnection(url: String) {
        val request = Request.Builder().url(app.network.ServerHost.apply(url)).build()
        val client = liveClient
        webSocket = OkHttpClient.Builder().build()
            .newWebSocket(request, object : WebSocketListener() {
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    Logger.kLog("KuroMsgCommandLiveConnection onClose $reason")
                    client?.onClose(true, reason)
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    Logger.kLog("KuroMsgCommandLiveConnection onClosing $reason")
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Logger.kLog("KuroMsgCommandLiveConnection onFailure ${t.message}")
                    // A failure is passed on as an unclean close (false) with the exception
                    // message as the reason.
                    client?.onClose(false, t.message)
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    client?.onMessage(bytes.toByteArray())
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Logger.kLog("KuroMsgCommandLiveConnection onOpen")
                }
            })
    }

    /**
     * Accepts frames that start with the byte 1 and have at least 10 bytes: bytes 1 to 4 hold a
     * room id and bytes 5 to 8 a join stamp, and both must equal the current roomId and timestamp.
     * Everything from byte 9 goes to LiveManager, so a 12-byte frame delivers 3 bytes. Frames left
     * from an earlier join carry an old stamp and are dropped.
     */
    override fun KuroMsgCommandLiveMsgData(data: ByteArray?, length: Int) {
        data?.let {
            if (length > 0 && ByteUtil.bytesToInt(it, 0, 1, false) == 1 && it.size >= 10) {
                val roomIdBytes = ByteArray(4)
                System.arraycopy(it, 1, roomIdBytes, 0, 4)
                val roomIdLong = ByteUtil.bytesToLong(roomIdBytes, false)
                if (roomIdLong != roomId) return
                val joinTimeBytes = ByteArray(4)
                System.arraycopy(it, 5, joinTimeBytes, 0, 4)
                val joinTimeLong = ByteUtil.bytesToLong(joinTimeBytes, false)
                if (joinTimeLong != timestamp) return
                val extLen = it.size - 9
                val extData = ByteArray(extLen)
                System.arraycopy(it, 9, extData, 0, extLen)
                Logger.log("LiveMsg", "收到扩展消息 长度:$extLen")
                LiveManager.getInstance().receiveMsg(extData)
            }
        }
    }

    /**
     * Accepts frames that start with the byte 1 and have at least 7 bytes, with a 2-byte count at
     * bytes 1 to 2 and 4-byte user ids from byte 3 on. The count must fit the bytes present: an
     * 11-byte frame allows at most (11-3)/4 = 2 ids, and a larger count drops the frame.
     */
    override fun KuroMsgCommandLiveUpdateData(data: ByteArray?, length: Int) {
        data?.let {
            if (length > 0 && ByteUtil.bytesToInt(it, 0, 1, false) == 1 && it.size >= 7) {
                val countBytes = ByteArray(2)
                System.arraycopy(it, 1, countBytes, 0, 2)
                val count = ByteUtil.bytesToShort(countBytes, false)
                if (count < 0 || count > (it.size - 3) / 4) return
                var offset = 3
                val idList = LongArray(count) { 0L }
                for (i in 0 until count) {
                    val idBytes = ByteArray(4)
                    System.arraycopy(it, offset, idBytes, 0, 4)
                    val idLong = ByteUtil.bytesToLong(idBytes, false)
                    offset += 4
                    idList[i] = idLong
                    Logger.kLog("ext msg 清除K歌房用户缓存信息 count:$count, userId:$idLong")
                }
                if (count != 0) {
                    LiveManager.getInstance()?.onUpdateCacheUserInfo(idList)
                }
            }
        }
    }

    fun applicationDidEnterBackgroundNotification() {
        Logger.kLog("App退到后台，停止系统消息服务")
        // Clearing heartbeatThread stops the heartbeat loop, so no reconnects happen in the
        // background; the current client is left as it is.
        inForeground = false
        heartbeatThread = null
        reporter?.flush()
    }

    fun applicationWillEnterForegroundNotification() {
        Logger.kLog("App回到前台，启动系统消息服务")
        inForeground = true
        // The heartbeat restarts only when a URL is still set; an error in the background cleared
        // it, so then updateUrl has to be called again.
        connectUrl?.let {
            if (it.isNotEmpty()) {
                startHeartbeat()
            }
        }
    }

    /**
     * Sends the leave frame (action 2) only when a room is joined; the room state is reset either
     * way.
     */
    fun leaveRoom() {
        if (roomId > 0 && timestamp > 0) {
            val data = ByteArray(10)
            val switchBytes = ByteUtil.intToBytes(1, false, 1)
            System.arraycopy(switchBytes, 0, data, 0, switchBytes.size)
            val roomIdBytes = ByteUtil.longToBytes(roomId, false, 4)
            System.arraycopy(roomIdBytes, 0, data, 1, roomIdBytes.size)
            val timeBytes = ByteUtil.longToBytes(timestamp, false, 4)
            System.arraycopy(timeBytes, 0, data, 5, timeBytes.size)
            val actionBytes = ByteUtil.intToBytes(2, false, 1)
            System.arraycopy(actionBytes, 0, data, 9, actionBytes.size)
            sendData(data)
        }
        roomId = 0
        timestamp = 0
    }

    fun joinRoom(roomIdParam: Long) {
        roomId = roomIdParam
        // The join stamp keeps the last nine decimal digits of the clock, so it fits in the 4
        // bytes of the frame; for example 5,000,000,042 ms gives 42.
        timestamp = (System.currentTimeMillis() % 1_000_000_000).toLong()
        // Frame layout is byte 0 = 1, bytes 1 to 4 the room id, bytes 5 to 8 the stamp and byte 9
        // the action, where 1 means join.
        val data = ByteArray(10)
        val switchBytes = ByteUtil.intToBytes(1, false, 1)
        System.arraycopy(switchBytes, 0, data, 0, switchBytes.size)
        val roomIdBytes = ByteUtil.longToBytes(roomId, false, 4)
        System.arraycopy(roomIdBytes, 0, data, 1, roomIdBytes.size)
        val timeBytes = ByteUtil.longToBytes(timestamp, false, 4)
        System.arraycopy(timeBytes, 0, data, 5, timeBytes.size)
        val actionBytes = ByteUtil.intToBytes(1, false, 1)
        System.arraycopy(actionBytes, 0, data, 9, actionBytes.size)
        sendData(data)
    }

    /**
     * Data is dropped without notice when there is no connected client.
     */
    fun sendData(data: ByteArray) {
        val client = liveClient
        if (client != null && client.isConnected()) {
            client.sendMessageWithData(data)
        }
    }

    /**
     * In the background a non-empty URL is ignored without being stored, so calling again after
     * returning to the foreground is needed to connect.
     */
    fun updateUrl(url: String?) {
        // An empty userId (or "0") is treated as no user, so the service is shut down.
        if (UserSession.instance.userId.isNullOrEmpty() || UserSession.instance.userId == "0") {
            disconnect()
        } else {
            if (!url.isNullOrEmpty()) {
                if (inForeground) {
                    val currentUrl = connectUrl
                    // The same URL for the same user leaves the current connection untouched.
                    if (currentUrl == null || currentUrl != url || connectUserId != UserSession.instance.userId) {
                        resetRetry()
                        disconnect()
                        connectUrl = url
                        connect()
                    }
                } else {
                    return
                }
            } else {
                disconnect()
            }
        }
    }

    /**
     * Stops the heartbeat, reports the session only when the client is still connected, then
     * closes the socket and client in the same order as connect does. Clearing connectUrl keeps
     * scheduleReconnect from connecting again.
     */
    fun disconnect() {
        heartbeatThread = null
        liveClient?.let { client ->
            if (client.isConnected()) {
                currentRecord?.let { record ->
                    synchronized(record) {
                        record.position = getConnectDuration()
                        record.size = getIdleMillis()
                        record.path = "主动关闭服务"
                        reporter?.enqueue(record)
                        currentRecord = null
                    }
                }
            }
        }
        webSocket?.cancel()
        webSocket = null
        liveClient?.setListener(null)
        liveClient?.exitJoin()
        liveClient?.release()
        liveClient = null
        connectUrl = null
    }

    /**
     * OkHttp's queueSize counts bytes waiting to be sent, so sending is allowed only while fewer
     * than 3 bytes are queued; with no socket it is false.
     */
    override fun KuroMsgCommandLiveIsCanSend(): Boolean {
        return webSocket?.queueSize()?.let { it < 3 } ?: false
    }

    override fun KuroMsgCommandLiveSendData(data: ByteArray?, length: Int) {
        data?.let {
            // Only the first length bytes of data are sent.
            webSocket?.send(it.toByteString(0, length))
        }
    }

    override fun kuroMsgCommandLiveError(errorCode: Int, errorMsg: String?) {
        Logger.log("LiveMsg", "消息系统出错:$errorCode($errorMsg)")
        // During a join attempt the error time becomes the end of the session, so the reported
        // duration covers the failed attempt.
        if (connecting) {
            lastActiveTime = System.currentTimeMillis()
        }
        // An error drops the room join; kuroMsgCommandLiveJoinSuccess rejoins the host room in
        // host mode.
        roomId = 0
        timestamp = 0
        currentRecord?.let { record ->
            synchronized(record) {
                record.position = getConnectDuration()
                record.size = getIdleMillis()
                record.path = errorMsg ?: ""
                reporter?.enqueue(record)
                currentRecord = null
            }
        }
        // In the foreground the heartbeat backoff starts a new round; in the background the URL is
        // dropped, so no retry happens there.
        if (inForeground) {
            reconnecting = true
            retryCount = 0
        } else {
            connectUrl = null
        }
        connecting = false
    }

    override fun kuroMsgCommandLiveJoinSuccess() {
        Logger.log("LiveMsg", "消息连接建立成功")
        lastActiveTime = System.currentTimeMillis()
        resetRetry()
        connecting = false
        val manager = LiveManager.getInstance()
        // In host mode the host's own room is joined again on every successful connection.
        if (manager != null && manager.isHostMode()) {
            val hostRoomId = LiveManager.getInstance().getRoomId()
            joinRoom(hostRoomId.toLong())
        }
    }
}
