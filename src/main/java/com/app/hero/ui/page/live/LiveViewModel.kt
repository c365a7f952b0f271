package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.utils.LiveAudioSource
import oa.FeatureFlags
import app.live.event.LiveIntent
import app.ids.awaitOrNull
import app.ids.CurrentUser
import com.app.hero.model.SongItem
import com.app.hero.model.SongLive
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveCurrentSong
import com.app.hero.ui.page.live.utils.LiveSongEvent
import com.app.hero.ui.page.live.utils.SongListEvents
import dialog.DialogConfig as PromptDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import mvvm.mutableState
import timber.log.Timber
import com.app.hero.model.BaseModel
import dialog.DialogConfig
import dialog.fromThrowable
import com.app.hero.ui.page.live.BlackUserIdList
import com.app.hero.ui.page.live.LiveInfo as RoomInfo
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmAccept
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmCancel
import com.app.hero.ui.page.live.LiveEvent.LmEvent
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmExit
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmMute
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmStart
import com.app.hero.ui.page.live.LiveEvent.LmEvent.LmSwitch
import java.util.concurrent.TimeUnit
import app.download2.PrefsStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.app.hero.model.HostRole
import com.app.hero.model.ResultException
import com.app.hero.model.RoomCategory
import com.app.hero.model.RoomLayout
import com.app.hero.model.UserInfo
import app.live.event.LiveEffect
import com.app.hero.model.isPrivateAlert
import com.app.hero.ui.page.live.utils.ActionState
import com.app.hero.ui.page.live.utils.NetworkState
import com.app.hero.model.CurrencyType
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.utils.LiveActionEvent
import com.app.hero.ui.page.live.utils.OkeLiveController
import common.SessionHolder
import app.chat.data.RoomDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import app.query.QueryMap
import app.query.QueryParams
import app.mvvm.BaseViewModel4
import app.pribetec.AnalyticsLogger
import app.pribetec.LogManager
import settings.RoomSettings
import stage.isOnStage

class LiveViewModel constructor(
    private val okeLive: OkeLiveController,
    private val repository: LiveRoomDataSource,
    private val logManager: LogManager,
    savedStateHandle: SavedStateHandle,
    private val liveDao: RoomDao
) : BaseViewModel4<LiveViewState, LiveIntent, LiveEffect>(), LifecycleEventObserver {

    private var collectJob: Job? = null

    // The wait that keeps a figure show on screen before the song view replaces it.
    private var figureJob: Job? = null

    // Main-thread work that must finish even when the page closes (the room history save).
    private val mainScope: CoroutineScope = MainScope()

    private val pendingQueue: MutableList<String> by lazy { mutableListOf() }

    private val sendStatusFlow = MutableStateFlow<RoomRewardState?>(null)

    //当前歌曲播放进度
    private val progressFlow = MutableStateFlow(0f)
    //当前歌曲进度总时长
    private val durationFlow = MutableStateFlow(0f)

    // ================== 页面状态 ==================
    private val mutablePageState = MutableStateFlow<ActionState>(ActionState.Connecting)

    private val mutex = Mutex()

    /**
     * Whether this page started the room engine's session (switchRoom). The engine is shared: till
     * then its state is another page's room (the one this page replaced), not this page's. A switch
     * to another room (onNewIntent) puts the page back to connecting till it starts that room's.
     */
    private val sessionStarted = MutableStateFlow(false)

    /**
     * The controller's state and local state are merged. Whichever emitted last is the page state,
     * starting from Connecting.
     */
    val pageState: StateFlow<ActionState> = merge(sessionStarted.flatMapLatest { if (it) okeLive.observeState() else flowOf(ActionState.Connecting) }, mutablePageState)
        .launchStateIn(ActionState.Connecting)

    /**
     * The room connection: connecting (or not entered yet, Idle: nothing to reconnect), up
     * (connected or playing) or down (any other state).
     */
    val networkState: StateFlow<NetworkState> = okeLive.observeState().map { state ->
        when (state) {
            ActionState.Idle, ActionState.Connecting -> NetworkState.Connecting
            ActionState.Connected, ActionState.Playing, ActionState.Paused -> NetworkState.Connected
            else -> NetworkState.Disconnected
        }
    }.launchStateIn(NetworkState.Connecting)

    /**
     * Built once at construction, so these flows are the ones the UI collects for the whole life
     * of this model.
     */
    val viewState = MutableStateFlow(
            LiveViewState(
                    countFlow = observeCount(),
                    owner = okeLive.observeOwner(),
                    roomStatus = observeRoomStatus2(),
                    messageEvents = okeLive.publicChatMessages(viewModelScope),
                    liveEvents = okeLive.observeEvents(),
                    messagesFlow = observeListMessages(),
                    progress = progressFlow.asStateFlow(),
                    duration = durationFlow.asStateFlow(),
                    sendStatus = sendStatusFlow.asStateFlow(),
                    roomPosition = okeLive.observePosition().map { it >= 0 }.distinctUntilChanged(),
                    current = observeCurrentSong(),
            )
    )

    // ========== 初始化 ==========
    init {
        // A missing id falls back to 0. An id of -1 is also logged as room creation below.
        val roomId = savedStateHandle.get<Int>("live#room_id") ?: 0
        loadRoomInfo(roomId)
        observeLiveEvents()
        observeSongStatus()
        observeRoomInfo()
        observeListEvents()
        observeExitState()
        observeRoomPage()
        showToast()
        //埋点
        logManager.logEvent(AnalyticsLogger.Event.EnterRoom) { put(AnalyticsLogger.Key.ROOM_ID, roomId) }
        if (roomId == -1) logManager.logEvent(AnalyticsLogger.Event.CreateRoom)
    }

    private fun enterPlay() {
        //尝试进入房间
        updatePageState(policyAgreed = true)
        launch { repository.acceptLiveAgreement(accountId(), currentRoomInfo().version()).collectResource() }
    }


    private fun loadRoomInfo(roomId: Int) {
        Timber.i("getRoomInfo: $roomId")
        launch {
            repository.getRoomInfo(roomId, accountId()).handle(
                    onSuccess = { info ->
                        okeLive.updateLiveInfo(info)
                        updatePageState(info)
                    },
            )
        }
    }

    private fun observeCurrentSong(): Flow<LiveActionEvent> {
        // 需要等待锁的动作：控制事件且 action 为 3
        fun LiveActionEvent.isWaitEvent(): Boolean = isControlEvent() && action == 3

        val actionEvents = okeLive.observeEvents().filterIsInstance<LiveActionEvent>()
        // Control events other than action 3 take the lock only if it is free and never wait.
        // Action 3 events suspend this branch until the lock is released, so later action 3 events
        // queue up behind it. Only the Unlock intent releases it.
        return merge(
                actionEvents.filter { !it.isWaitEvent() }.onEach { if (it.isControlEvent()) mutex.tryLock() },
                actionEvents.filter { it.isWaitEvent() }.onEach { mutex.lock() }
        )
    }

    /** With [apply] (a member's confirmed link-mic request) the checked request goes to the room engine, a failure to the link-mic dialog. */
    internal fun syncCurrentSong(apply: Boolean = false) {
        // With no current song there is nothing to check, so no request is made.
        val data = okeLive.observeCurrentSong().value ?: return
        launch {
            repository.checkUserRelation(currentRoomId(), userId(), data.priority(), data.isPrivateAlert(), data.duration())
                    .handle(
                            onError = { error -> if (apply) ConnectErrorHandler(this@LiveViewModel)(error) else handleError(error, false) },
                            onSuccess = { result -> if (apply) ConnectedCollector(this@LiveViewModel)(result) else Timber.i("checkUserRelation: $result") },
                    )
        }
    }

    private fun checkVersionAndLoad(version: Int) {
        launch {
            // -1 means no version has been stored yet. The stored value is written only on
            // success, so a failed fetch is forced again next time.
            val localVersion: Int = PrefsStore.get("key_int_level_json_version", -1)
            repository.getUserLevelInfo(accountId(), localVersion != version).handle(
                    loading = null,
                    onSuccess = { PrefsStore.put("key_int_level_json_version", version) },
            )
        }
    }

    private fun reconnect() {
        // The reconnect event is logged only for disabled rooms. Otherwise this intent does
        // nothing.
        if (currentRoomInfo().isDisabled) {
            logManager.logEvent(AnalyticsLogger.Event.Reconnect) { put(AnalyticsLogger.Key.ROOM_ID, currentRoomId()) }
        }
    }

    private fun switchRoom(roomId: Int) {
        // Reentering the current room restarts the controller instead of reloading the room info.
        if (roomId != currentRoomId()) {
            sessionStarted.value = false
            loadRoomInfo(roomId)
        } else {
            sessionOwner = this
            sessionStarted.value = true
            okeLive.start()
        }
    }

    private fun handleRoomSwitch(roomInfo: RoomInfo) {
        // Only normal rooms schedule the delayed config reload.
        if (!roomInfo.isNormalRoom()) return
        val delaySeconds = roomInfo.exitDelay()
        if (delaySeconds > 0) {
            launchJob {
                // exitDelay is in seconds, so 5 waits 5000 ms before reloading the config. Zero or
                // less schedules nothing.
                delay(delaySeconds * 1000L)
                loadRoomConfig()
            }
        }
    }

    private fun cancelCollectJob() {
        collectJob?.cancel()
        collectJob = null
    }

    // 按协议、密码、VIP、付费的顺序决定页面状态，全部通过则刷新房间
    fun updatePageState(
            info: RoomInfo = getRoomInfoFlow().value,
            policyAgreed: Boolean = false,
            passwordVerified: Boolean = false,
            paid: Boolean = false
    ) {
        // Checks run in a fixed order: agreement, then password, then VIP, then visibility or
        // payment. The first one that fails decides the state. Room managers skip the password
        // check, and a VIP room always fails.
        mutablePageState.update {
            when {
                info.isAgreementRequired() && !policyAgreed -> ActionState.VersionCheck(info.version(), info.time())

                info.hasPassword()
                        && !passwordVerified
                        && !info.isManager(accountId()) -> ActionState.PasswordReceived(info.roomPassword)

                info.hasVip() -> ActionState.Failed(
                        ResultException(message = getString(R.string.cant_into_vip_room))
                )

                // The return leaves updatePageState itself, so the page state is left unchanged
                // and the room is refreshed instead.
                !info.isLiveVisible() || paid -> {
                    refreshState()
                    return
                }

                else -> ActionState.PayableReceived(info)
            }
        }
    }

    override fun onIntent(intent: LiveIntent) {
        when (intent) {
            is LiveIntent.Enter -> switchRoom(intent.roomId)
            is LiveIntent.SendMsg -> sendChatMessage(intent.msg)
            is LiveIntent.ShowToast -> sendText(intent.text)
            is LiveIntent.UpdateRoomSettings -> updateRoomSettings(intent.settings)
            is LiveIntent.MicAction -> handleMicIntent(intent)
            is LiveIntent.TagUser -> handleIntentItem(intent.user)
            LiveIntent.Refresh -> refreshState()
            LiveIntent.Retry -> retry()
            LiveIntent.LoadExtra -> loadExtraInfo()
            LiveIntent.Agree -> enterPlay()
            LiveIntent.NextMessage -> launch { processMessageQueue() }
            LiveIntent.DismissNotice -> dismissNotice()
            LiveIntent.UpdateProgress -> updateProgress()
            is LiveIntent.ShowCallback -> confirmExit(intent.callback)
            is LiveIntent.ShowSong -> addSong(intent.song)
            is LiveIntent.LoadUser -> followUser(intent.userId)
            // Both flags are set so the agreement and password checks are passed and evaluation
            // moves on to VIP and payment.
            LiveIntent.PasswordVerified -> forceRefresh()
            LiveIntent.Reconnect -> reconnect()
            LiveIntent.ClearBanner -> clearBanner()
            LiveIntent.CancelJob -> cancelCollectJob()
            LiveIntent.Unlock -> unlockIfLocked()
            // A paid song: its price rises over the room.
            is PaymentEvent.Payment -> updateState {
                copy(giftPrice = intent.payable.payPrice.toInt(), isDiamondPrice = intent.payable.payType == CurrencyType.Diamond)
            }
            else -> Unit
        }
    }

    override fun onCleared() {
        // The controller is released and the exit is logged before the base class clears its
        // state. The engine's session ends with the page that started it last: a page that a newer
        // room page replaced (it leaves after that one opened) only lets go of the controller.
        okeLive.release(sessionOwner == null || sessionOwner === this)
        if (sessionOwner === this) sessionOwner = null
        logManager.logEvent(AnalyticsLogger.Event.LeaveRoom) { put(AnalyticsLogger.Key.ROOM_ID, currentRoomId()) }
        super.onCleared()
    }

    private fun sendText(text: String) {
        okeLive.sendLyric(text)
    }

    // ================== UI 状态处理 ==================

    private fun dismissNotice() {
        launch {
            editableState().update { it.copy(notice = null) }
        }
    }

    private fun observeExitState() {
        launch {
            okeLive.observeEvents().collect { event ->
                Timber.i("liveEvent: $event")
            }
        }
    }

    // ================== 事件监听 ==================

    private fun observeLiveEvents() {
        launch {
            val scope = this

            // 等待当前歌曲的上台状态变为 onStage
            suspend fun OkeLiveController.awaitSongOnStage(onStage: Boolean): LiveCurrentSong? =
                    observeCurrentSong().first { song -> (song != null && song.isOnStage()) == onStage }

            fun OkeLiveController.isSongOnStage(): Boolean {
                val song = observeCurrentSong().value
                return song != null && song.isOnStage()
            }

            // Waits until the controller has left the Connecting state before marking the page as
            // loading.
            okeLive.observeState().filter { it !is ActionState.Connecting }.first()
            editableState().update { it.copy(isLoading = true) }
            // enterDelay is in seconds; zero or less skips the enter-info request entirely. For
            // example, 3 gives a 3000 ms wait.
            if (currentRoomInfo().enterDelay() <= 0) return@launch
            delay(currentRoomInfo().enterDelay() * 1000L)
            repository.enterRoom(accountId(), currentRoomId()).handle(
                    loading = null,
                    onSuccess = {
                        scope.launch {
                            // Syncing is held back until the current song is on stage. If it
                            // already is, syncing starts at once.
                            if (!okeLive.isSongOnStage()) okeLive.awaitSongOnStage(true)
                            syncCurrentSong()
                        }
                    },
            )
        }
    }

    // The room's id, name and cover follow its info; whether it plays or closed follows the page
    // state, and its notice comes when it first plays.
    private fun observeRoomPage() {
        launch {
            getRoomInfoFlow().collect { info ->
                updateState {
                    copy(roomId = info.roomId, roomName = info.roomName, roomCover = info.roomIcon, privinixRoom = info.isWebModeAddSong)
                }
            }
        }
        launch {
            pageState.collect { page ->
                // The room's id and name as they stand now go with it: after a room switch the page
                // can go live before the info's collector above has given it its own room.
                val info = currentRoomInfo()
                updateState {
                    // The room's gestures and buttons work while it plays.
                    val live = page == ActionState.Playing
                    copy(roomId = info.roomId, roomName = info.roomName, isLive = live, gesturesEnabled = live, isClosed = page == ActionState.Closed)
                }
            }
        }
        launchCatching {
            // The room's notice shows once per room, when the room first plays; then the room is
            // entered, and it goes on the user's visited rooms.
            var noticeRoom = -1
            pageState.filter { it == ActionState.Playing }.collect {
                val room = currentRoomId()
                if (room == noticeRoom) return@collect
                noticeRoom = room
                saveRoomEnterHistory(currentRoomInfo().enterDelay())
                val text = okeLive.fetchNotice()
                if (text.isNotEmpty()) updateState { copy(notice = text) }
            }
        }
    }

    companion object {
        /** The room page that started the room engine's session last. */
        private var sessionOwner: LiveViewModel? = null
    }

    // The room this page was opened for.
    private val openedRoomId: Int = savedStateHandle.get<Int>("live#room_id") ?: 0

    /**
     * Shows the room as last stored on this device (name, icon, background; see
     * updateRoomSettings) while the server's info for it has not arrived.
     */
    suspend fun preload() {
        if (currentRoomInfo().roomId == openedRoomId) return
        val cached = liveDao.getRoom(openedRoomId) ?: return
        okeLive.updateLiveInfo(with(LiveRoomMapper) { currentRoomInfo().mergeRoomEntity(cached) })
    }

    private fun observeSongStatus() {
        launch {
            okeLive.observeErrors().collectLatest { error ->
                handleError(error, true)
            }
        }
    }


    private fun observeListEvents() {
        launch {
            val scope = this
            // Only a change in priority counts as a new song. Each new song cancels the previous
            // job; the sing area follows every song (runBoolean), a null one clearing it.
            okeLive.observeCurrentSong()
                    .distinctUntilChangedBy { it?.priority() }
                    .collect { song ->
                        cancelCollectJob()
                        collectJob = scope.launch {
                            if (song != null) {
                                sendEffect(LiveEffect.StageBackground(song.preferredStageBgAnimId()))
                                syncCurrentSong()
                            }
                            runBoolean(song)
                        }
                    }
        }
    }

    private fun observeRoomInfo() {
        launch {
            okeLive.observeEvents().filterIsInstance<LiveActionEvent>().collect { event ->
                synchronized(pendingQueue) { pendingQueue.add(event.message) }
                processMessageQueue()
            }
        }
    }

    private fun loadExtraInfo() {
        launchJob {
            repository.getRoomAdPoint(currentRoomId(), accountId()).handle(
                    onError = { error -> handleError(error, true) },
                    onSuccess = { info -> Timber.i("extraInfo: $info") },
            )
        }
    }

    private fun observeCount() = okeLive.observeAudienceCount().launchStateIn(0)

    private fun observeRoomStatus2() = okeLive.observeAudience(viewModelScope)

    private fun observeListMessages() = okeLive.observeSongs().launchStateIn(emptyList())


    private fun addSong(song: SongItem) {
        launch {
            okeLive.addSong(song)
        }
    }


    private fun followUser(userId: Long) {
        okeLive.bindUser(viewModelScope, userId)
    }

    private fun confirmExit(
            callback: () -> Unit
    ) {
        launch {
            showDialog(
                    DialogConfig(
                            R.string.dia_warm_prompt,
                            R.string.live_exit_room_alert_1,
                            R.string.dia_cancel_str,
                            R.string.dia_ok_str,
                            onConfirm = callback
                    )
            )
        }
    }

    private fun retry() {
        launch {
            runRequest { okeLive.start() }
        }
    }

    private fun sendChatMessage(msg: String) {
        launch { okeLive.sendText(msg) }
    }

    private fun handleMicIntent(intent: LiveIntent.MicAction) {
        launch { okeLive.handleMicAction(intent) }
    }

    /**
     * 处理 UserInfo 意图
     */
    private fun handleIntentItem(item: UserInfo) {
        launch {
            // The user effect is sent 500 ms after the intent.
            delay(500)
            sendEffect(LiveEffect.TagUser(item))
        }
    }

    private fun updateRoomSettings(settings: RoomSettings) {
        launch {
            okeLive.updateLiveInfo(
                    currentRoomInfo().copy(
                            roomName = settings.roomName ?: "",
                            roomDesc = settings.roomDesc ?: "",
                            micLocked = if (settings.micLocked) 1 else 0,
                            welcomeText = settings.welcomeText ?: "",
                            chatEnabled = if (settings.chatEnabled) 1 else 0,
                            coverUrl = settings.coverUrl ?: "",
                            bgUrl = settings.bgUrl ?: "",
                            bgVideo = settings.bgVideo,
                            bgVideoCover = settings.bgVideo,
                            category = RoomCategory.fromValue(settings.category),
                            layout = RoomLayout.fromValue(settings.layout),
                            giftEffects = if (settings.giftEffects) 1 else 0,
                            seatMode = if (settings.seatMode) 2 else 1,
                    )
            )
            liveDao.insert(with(LiveRoomMapper) { currentRoomInfo().toRoomEntity() })
        }
    }

    private fun clearBanner() {
        launch {
            okeLive.updateLiveInfo(currentRoomInfo().copy(banner = null))
        }
    }

    /**
     * A compere with a positive level uses that level. Anyone else, or a level of 0 or less, uses
     * the sort order.
     */
    private fun LiveCurrentSong.preferredStageBgAnimId(): Int {
        return when {
            hostRole == HostRole.Compere && level > 0 -> level
            else -> sortOrder
        }
    }

    /** The stage background request for the song: this room and the song's stage animation id. */
    private fun buildStageRequest(song: LiveCurrentSong): QueryParams = QueryMap {
        put("roomId", currentRoomId())
        put("animId", song.preferredStageBgAnimId())
    }

    /**
     * Events whose type is 2 count as control events for the lock in observeCurrentSong.
     */
    private fun LiveActionEvent.isControlEvent(): Boolean = getType() == 2

    internal fun refreshState() {
        handleRoomSwitch(currentRoomInfo())
        checkVersionAndLoad(currentRoomInfo().levelVersion())
        loadRoomConfig()
        switchRoom(currentRoomId())
    }

    private fun loadRoomConfig() {
        launchJob {
            repository.getBlacklist(accountId()).handle(
                    loading = null,
                    onError = { error -> handleError(error, false) },
                    onSuccess = { config -> Timber.i("roomConfig: $config") },
            )
        }
    }

    private fun forceRefresh() {
        updatePageState(policyAgreed = true, passwordVerified = true)
    }

    /** A paid room opens once the server's entry has taken its price (ResultHandler); a refusal is shown. */
    private fun enterPaidRoom() {
        launch {
            repository.enterRoom(accountId(), currentRoomId())
                    .handle(onSuccess = ResultHandler(this@LiveViewModel))
        }
    }

    private fun updateProgress() {
        launchJob {
            progressFlow.update { okeLive.getCurrentPosition() }
            durationFlow.update { okeLive.duration }
        }
    }

    private fun unlockIfLocked() {
        launchJob(Dispatchers.Default) {
            try {
                // The check and the unlock are not atomic, so unlock can still find the mutex free
                // and throw. The catch logs that case instead of crashing.
                if (mutex.isLocked) mutex.unlock()
            } catch (e: Exception) {
                Timber.e(e, "runBoolean runBoolean")
            }
        }
    }

    // 取出下一条提示；若当前已有提示，先清空并稍等再显示
    private suspend fun processMessageQueue() {
        // This runs both from the event collector and from the NextMessage intent, so removal
        // shares the queue's lock. An empty queue yields null.
        val message = synchronized(pendingQueue) { pendingQueue.removeFirstOrNull() }
        // An empty or missing message clears the prompt. If a prompt is already showing, it is
        // cleared first and the new one appears 750 ms later, so the change is visible.
        sendStatusFlow.update { current ->
            if (message.isNullOrEmpty()) {
                null
            } else {
                if (current != null) {
                    sendStatusFlow.update { null }
                    delay(750L)
                }
                RoomRewardState(message)
            }
        }
    }

    private fun showToast() {
        launchJob(Dispatchers.Default) {
            SessionHolder.setToken(repository.getPublicIp())
        }
    }

    private fun currentRoomInfo(): RoomInfo = getRoomInfoFlow().value

    private fun currentRoomId(): Int = currentRoomInfo().roomId

    // The signed-in user, as the room requests send it.
    private fun accountId(): String = CurrentUser.getUserId()

    // RoomSwitchJob's names for the room it switches from, the room cache, the room requests and the user they are sent for.
    internal fun getCurrentRoomInfo(): RoomInfo = currentRoomInfo()

    internal fun getLiveDao(): RoomDao = liveDao

    internal fun getRepository(): LiveRoomDataSource = repository

    internal fun getRoomToken(): String = accountId()

    private fun userId(): Long = CurrentUser.getUserIdLong()

    fun isConnected(): Boolean = okeLive.isConnected()

    @JvmName("roomInfoFlowOf")
    fun getRoomInfoFlow(): StateFlow<RoomInfo> = okeLive.observeLiveInfo()

    override fun mutableState(): MutableStateFlow<LiveViewState> = viewState

    /** The page's view state, for the screens that read it through a call. */
    fun viewState(): StateFlow<LiveViewState> = viewState

    /** Whether linked mic is switched on in the room. */
    fun isLmEnabled(): Boolean = okeLive.state?.value?.isOn == true

    /** The page's view state under the name the chat screens read it by. */
    val pageStateFlow: StateFlow<LiveViewState> get() = viewState

    val roomInfoFlow: StateFlow<RoomInfo> get() = getRoomInfoFlow()

    /** The room screens' page events ([LiveEvent]), each handed to the action it names. */
    fun handleEvent(event: LiveEvent) {
        when (event) {
            is LiveEvent.Reconnect -> switchRoom(event.roomId)
            LiveEvent.Enter -> enterPlay()
            LiveEvent.Refresh -> refreshState()
            LiveEvent.Retry -> retry()
            LiveEvent.Start -> okeLive.start()
            // The room page's gates (observeLiveState): the password typed matched, the paid room's price is accepted.
            LiveEvent.Pause -> forceRefresh()
            LiveEvent.Leave -> enterPaidRoom()
            LiveEvent.Resume -> stopOwnSong()
            // The song page's ticker (ProgressTicker) asks for the play position of the song on stage.
            LiveEvent.Share -> updateProgress()
            is LiveEvent.SendMsg -> sendChatMessage(event.msg)
            is LiveEvent.ShowToast -> sendText(event.text)
            is LiveEvent.ShowSong -> addSong(event.song)
            is LiveEvent.ShowCallback -> confirmExit(event.callback)
            is LiveEvent.LoadUser -> followUser(event.userId)
            is LiveEvent.TagUser -> handleIntentItem(event.info)
            is LiveEvent.LiveInfoUpdated -> okeLive.updateLiveInfo(event.info)
            is LiveEvent.LmEvent -> launch { CollectEventsAction(event, this@LiveViewModel).invoke() }
            else -> Unit
        }
    }

    fun onIntent(event: LiveEvent) = handleEvent(event)

    /** Whether the room may play [source]: web bursts (type 2) only while the live-burst flag is on. */
    fun checkVipAlert(source: LiveAudioSource): Boolean = source.type != 2 || FeatureFlags.liveBurst.isEnabled()

    /** The page's own state (merged into pageState), for the room's error handler. */
    internal fun getMutablePageState(): MutableStateFlow<ActionState> = mutablePageState

    internal fun getStringById(resId: Int): String = getString(resId)

    internal fun pendingMessages(): MutableList<String> = pendingQueue

    internal suspend fun runMessageQueue() = processMessageQueue()

    /** Hands a room event of the enter flow to the page: a payment shows the paid price. */
    internal fun dispatchEffect(event: RoomEvent) {
        if (event is RoomEvent.Payment) onIntent(PaymentEvent.Payment(event.payable))
    }

    /** Ends the signed-in user's song on stage (the confirmed stop-sing): it leaves the queue. */
    private fun stopOwnSong() {
        val song = okeLive.observeCurrentSong().value ?: return
        if (song.uid == userId()) okeLive.removeSong(song.iid)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        okeLive.onStateChanged(source, event)
    }

    private val recentKeys by lazy { ArrayList<String>() }

    private val roomErrorHandler: suspend (Throwable) -> Unit = { error ->
        handleError(error, true)
    }

    fun playSongLive(item: SongItem) {
        mainScope.launch {
            // Items that are not SongLive are ignored.
            val live = item as? SongLive ?: return@launch
            getLiveController().updateSongLive(live)
            // Entries are sent one after another with a short gap.
            for (entry in live.entries) {
                // The gap comes before each entry, including the first, so 5 entries take about 1
                // s.
                delay(200L)
                sendIntent(LiveIntent.ShowEntry(entry))
            }
        }
    }

    private suspend fun collectSongEvents(events: Flow<LiveSongEvent>) {
        events.collect { event ->
            if (event is SongListEvents.Select) {
                sendIntent(LiveIntent.SelectSong(event.song, event.position))
            } else if (event == LiveSongEvent.DeleteRequest) {
                showDialog(
                    PromptDialog(
                        R.string.dia_prompt_str,
                        R.string.be_manager_del_song,
                        confirmText = R.string.dia_ok_str
                    )
                )
            }
        }
    }

    fun saveRoomEnterHistory(delaySeconds: Int) {
        mainScope.launch {
            // Int times Long gives a Long, so large values cannot overflow Int. For example, 5
            // becomes 5000 ms. Zero or negative values do not wait.
            delay(delaySeconds * 1000L)
            // A failed save is only logged and is not retried.
            repository.saveRoomEnterHistory(accountId(), currentRoomId()).exceptionOrNull()?.let {
                Timber.e(it, "saveRoomEnterHistory")
            }
        }
    }

    private suspend fun CoroutineScope.runBoolean(currentSong: LiveCurrentSong?) {
        val state = mutableState()
        // A null song clears both the sing content and the stage info.
        if (currentSong == null) {
            state.update { oldState ->
                oldState.copy(
                    singContent = LiveSingContent.NoContent,
                    roomStageBg = null
                )
            }
            return
        }
        val figurePayload = currentSong.getImageConfig()
        // The stage request starts only when no current song is set. It runs alongside the figure
        // display, so the fetch overlaps the 3.6 s wait.
        val stageDeferred = if (currentSong.getCurrentSong() != null) {
            null
        } else {
            // A failed request yields no stage (as awaitOrNull below means it to) instead of
            // failing the song's job, and with it the room screen.
            async {
                runCatching { repository.stageFlow(buildStageRequest(currentSong)).first() }.getOrNull()
            }
        }
        if (figurePayload != null) {
            state.update { oldState ->
                oldState.copy(
                    singContent = LiveSingContent.FigureShow(
                        figureShow = figurePayload,
                        song = currentSong
                    )
                )
            }
            // Keep the figure on screen for a while before switching to the song view.
            figureJob = launch {
                delay(3600L)
            }
            try {
                // If the wait throws an exception, it is logged and the switch to the song view
                // still happens.
                figureJob?.join()
            } catch (e: Exception) {
                Timber.e(e, "runBoolean JobCancellationException: FigureShow")
            }
        }

        figureJob = null

        val liveControl = getLiveController()
        // The song view is set before the stage result is awaited, so a slow stage request does
        // not hold it back.
        state.update { oldState ->
            oldState.copy(
                singContent = LiveSingContent.SongState(
                    liveSong = liveControl.observeCurrentSong(),
                    lmState = liveControl.state
                )
            )
        }
        if (stageDeferred != null) {
            // The stage info is only updated when a non-null stage comes back.
            stageDeferred.awaitOrNull { }?.let { stage ->
                state.update { oldState ->
                    oldState.copy(roomStageBg = stage)
                }
            }
        }
    }

    private fun CoroutineScope.currentSongAsync(): Deferred<LiveCurrentSong> = async {
        getLiveController().observeCurrentSong().filterNotNull().first()
    }

}

/**
 * Each event has its own branch, and an event that matches none of them is ignored.
 */
internal class CollectEventsAction(
    private val event: LmEvent,
    private val model: LiveViewModel
) {

    suspend operator fun invoke() {
        // LmCancel and LmStart are compared by equality, while the other events are matched by
        // type because they carry data.
        if (event == LmCancel) {
            callSyncCurrentSong(model)
        } else if (event is LmAccept) {
            // kickUser is the engine's acceptLm, inviteUser its exitLm (as JsCommandHandler uses them).
            getLiveController(model).kickUser(event.userId)
        } else if (event is LmExit) {
            getLiveController(model).inviteUser(event.userId)
        } else if (event is LmSwitch) {
            getLiveController(model).apply {
                setLmOn(event.lmOn)
            }
        } else if (event is LmMute) {
            // When everyone is muted, only a notice dialog is shown and no per-user mute is sent.
            if (event.allMute) {
                val config = DialogConfig(
                    title = R.string.dia_warm_prompt,
                    msgRes = R.string.lm_mute_all_tips,
                    positiveBtnRes = R.string.dia_ok_str
                )
                showDialog(model, config)
            } else {
                // The mute is sent along with the owner id taken from the model.
                getLiveController(model).setUserMute(event.mute, getOwnerId(model))
            }
        } else if (event == LmStart) {
            getLiveController(model).resetState()
        }
    }
}

internal class ConnectErrorHandler(private val model: LiveViewModel) {
    suspend operator fun invoke(cause: Throwable) {
        // Uses a fixed message when the throwable gives an empty one.
        val msg = fromThrowable(cause, model.getContext()).ifEmpty { "您暂时无法申请连麦！" }
        val info = DialogConfig(
            R.string.cmp_dia_warm_prompt,
            msg = msg,
            positiveBtnRes = R.string.cmp_dia_ok_str
        )
        showDialog(model, info)
    }
}

internal class ConnectedCollector(private val model: LiveViewModel) {
    suspend operator fun invoke(userInfo: BaseModel) {
        getLiveController(model).resetState()
    }

}

internal class DelayedRetry(private val model: LiveViewModel) {
    suspend operator fun invoke(cause: Throwable) {
        val disconnectDelay = TimeUnit.MINUTES.toMillis(5L)
        delay(disconnectDelay)
        callRefreshStatus(model)
    }
}

internal class SplitTagsCollector(private val model: LiveViewModel) {
    suspend operator fun invoke(blackUserIdList: BlackUserIdList) {
        // Blank entries from doubled or trailing commas are dropped, so "a,,b," gives [a, b] and
        // "" gives an empty list.
        blackUserIdList.blackUser.split(",").filter { it.isNotBlank() }.apply {
            getLiveController(model).updateItems(this)
        }
    }
}

internal class SaveLevelVersion(private val model: LiveViewModel, private val version: Int) {
    suspend operator fun invoke(levelCfg: LevelCfg) {
        getLiveController(model).applyConfig(levelCfg)
        // The version is saved only after updateLevel returns, so if that call throws, the
        // previous version stays stored.
        PrefsStore.putValue("key_int_level_json_version", version)
    }
}

// The current song's keys under the names this view model reads them by.

/** The song's queue entry id: a new value is a new song. */
private fun LiveSong.priority(): Long = iid

/** The song's type, as the room's relation check sends it. */
private fun LiveSong.duration(): Int = songType
