package com.app.hero.ui.page.live.utils

import com.app.hero.model.ChatType
import com.app.hero.model.Live
import com.app.hero.model.LiveSong
import com.app.hero.model.RoomSongWrapper
import com.app.hero.ui.page.live.utils.UserProfile
import com.app.hero.model.entities.ChatContentType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.GiftListener
import com.app.hero.ui.page.live.LiveRoomUiState
import com.welrafen.kaudio.KAudio
import com.welrafen.okelive.OkeLive
import entity.ConversationEntity
import entity.MessageEntity
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import app.ids.CloseableScope
import lifecycle.ScopeOwner
import panel.LivePanel

class OkeLiveSdk private constructor(liveContext: LiveController) :
    LiveListenerAdapter(), SongEventListener, LiveController by liveContext, PlayerCallback, ScopeOwner,
    KAudio.HeadSetStateListener, PlayerStateListener {
    private var liveRoomController: LiveRoomController? = null
    private var roomNotifier: RoomNotifier? = null
    private var livePanel: LivePanel? = null
    private var micSession: MicSession? = null
    private var mode = 0
    private var looping = false
    private var volumeLevel = 0f
    private var giftListener: GiftListener? = null
    private var youTubeManager: YouTubeManager? = null
    private var aiqaSource: AIQAManager? = null
    private var recorder: AudioRecorder? = null

    private val liveConfig = liveContext.getConfig()

    init {
        // The string literal is interned, so this locks the same object as any other block
        // synchronized on "OkeLiveSdk". Each new instance replaces the stored one. This runs
        // before the properties declared below are initialized, so instance is published while
        // they are still unset.
        synchronized("OkeLiveSdk") {
            instance = this
            instanceState = 1
        }
    }

    /**
     * 构建作用域，SupervisorJob: 子任务失败不影响其他任务 ，dispatcher 指定在默认调度器（多线程）中
     */
    private val scope = CloseableScope(SupervisorJob() + Dispatchers.Default)
    /**
     * 多线程 事件 通道
     */
    private val actionChannel = Channel<suspend CoroutineScope.() -> Unit>(Channel.BUFFERED)
    /**
     * Used as the "no sender" value; currentSender starts with it.
     */
    private val emptyState = ChatUser(0L)
    /**
     * The engine is created on first access, not when the SDK is constructed.
     */
    private val okeLiveLazy: Lazy<OkeLive> = lazy {
        OkeLive.createOkeLive(this, context)
    }
    private var currentSender = emptyState
    private val songRecords by lazy { OrderedMap<Long, RoomSong>() }
    private val giftCache = LinkedHashMap<Long, UserProfile>()
    private val listeners by lazy { CopyOnWriteArraySet<LiveEventDispatcher.Handler>() }
    private val currentSongState by lazy { MutableStateFlow(RoomCurrentSong()) }
    private val statusState by lazy { MutableStateFlow(LiveStatus()) }
    private val roomEvents by lazy { MutableSharedFlow<RoomEvent>() }
    private val liveState = MutableStateFlow(Live.create(0))
    private val cacheLoader by lazy { LiveCacheLoader(scope.coroutineContext, context, this) }
    private val engineEvents by lazy { MutableSharedFlow<EngineEvent>() }
    private val _count by lazy { MutableStateFlow(0) }
    private val connectTime by lazy { MutableStateFlow(0L) }
    private val messageFlow by lazy { MutableStateFlow("") }
    private val liveInfo = MutableStateFlow(LiveRoomUiState())
    private val songRecordsMap by lazy { mutableMapOf<Long, RoomSong>() }
    private val errorText = MutableStateFlow<String?>(null)
    private val errorChannel = MutableSharedFlow<Throwable>()
    private val analytics = Analytics(context.resources)
    private val dataRepository = RoomUserCache(getRepository(), scope, getDao(), context.resources)
    private val queueFlow = MutableStateFlow(RoomSongWrapper(songRecords))
    // 系统消息发送者，默认是一个系统用户信息
    private val lazyRoomRepository by lazy {
        // Uses id 0L, the same id as emptyState. The name is read from resources on first access.
        ChatUser(0L, context.getString(R.string.system_message))
    }
    private val errorFlow: SharedFlow<Throwable> = errorChannel.asSharedFlow()
    private val liveInfoFlow: StateFlow<LiveRoomUiState> = liveInfo.asStateFlow()
    private val currentSongFlow: StateFlow<LiveCurrentSong> = currentSongState.asStateFlow()
    private val statusFlow: StateFlow<LiveStatus> = statusState.asStateFlow()
    private val liveFlow: StateFlow<Live> = liveState.asStateFlow()
    private val songListFlow: Flow<List<LiveSong>> = queueFlow.asStateFlow()
    private val songCountFlow: Flow<Int> = observeQueue().map { it.size }
    /**
     * Counts that change within 750 ms of each other collapse into the last value.
     */
    private val unreadCountFlow: Flow<Int> = getDao().observeUnreadCount().debounce(750L)
    private val conversationCountFlow: Flow<Int> = getDao().observeConversationCount().debounce(750L)
    private val roomEventFlow: SharedFlow<RoomEvent> = roomEvents.asSharedFlow()
    private val engineEventFlow: SharedFlow<EngineEvent> = engineEvents.asSharedFlow()

    var recordVolume: Float by okeLive
    var reverbGain: Float by okeLive
    var key: Int by okeLive
    var eq: Float by okeLive
    var amationVolume: Float by okeLive
    var phoneMonitorOn: Boolean by okeLive
    val highDefinition: Boolean by okeLive
    var volumeScale: Float by okeLive
    var is16kBufOut: Boolean by okeLive
    var isLooping: Boolean by okeLive
    var useLeadSong: Boolean by okeLive
    var leadSongVolume: Float by okeLive
    var leadSongPublic: Boolean by okeLive

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        errorChannel.tryEmit(throwable)
    }
    private val userCache by lazy { HashMap<Long, ChatUser>() }

    /**
     * 私聊消息：先交给监听器处理，未被处理时写入本地会话和消息
     */
    private fun onChatMessage(message: LiveMessage) {
        // Only private chat messages are handled; all others are ignored here.
        if (!message.isPrivateChat) {
            return
        }
        launch {
            // any stops at the first handler that returns true. That handler consumes the message,
            // and nothing is written locally.
            if (listeners.any { it.handle(LiveEventDispatcher.Event.Message(message)) }) {
                return@launch
            }
            // A message without a sender or receiver id is dropped without being stored.
            val senderId = message.senderId ?: return@launch
            val receiverId = message.receiverId ?: return@launch
            val peerId = message.peerId
            // A user and conversation are inserted only on the first message from this peer in
            // this room.
            if (!getDao().hasConversation(roomId, peerId)) {
                // If the peer id is not numeric or the user cannot be resolved, neither the
                // conversation nor the message is stored.
                val user = resolveUser(dataRepository, peerId.toLongOrNull()) ?: return@launch
                getDao().insertUser(user)
                // Stores the negated creation time, so a later conversation gets a smaller value.
                getDao().insertConversation(ConversationEntity(roomId, peerId, -System.currentTimeMillis()))
            }
            // If the tip key is absent, substringAfter returns the whole content. A null content
            // is stored as an empty string.
            val content = message.content
                ?.substringAfter(context.getString(R.string.live_room_private_chat_tip2_key))
                ?: ""
            getDao().insertMessage(
                MessageEntity(
                    roomId = roomId,
                    createdAt = System.currentTimeMillis(),
                    contentType = when (message.type) {
                        ChatType.PRIVATE_CHAT -> ChatContentType.text()
                        else -> ChatContentType.text()
                    },
                    content = content,
                    senderId = senderId,
                    receiverId = receiverId
                )
            )
        }
    }

    companion object : LiveSdkProvider {
        private var instance: OkeLiveSdk? = null
        private var instanceState = 0
    }
}
