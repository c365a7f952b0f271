/*
 * Runs the bottom sheet of a live room, taking taps as LiveIntent values in handleIntent and web
 * menu commands by name in handleWebCommand. Each request either sends a LiveEffect action for the
 * screen to carry out or writes a LiveRoomEvent into one of two content slots. setContent is the
 * only writer of those slots and publishes a copy of them as the sheet's state. Slot 0 holds the
 * room menu, tuning items, member info and the loading, error and empty states, while slot 1 holds
 * the volume sliders, page and panel. The player controller is released when the model is cleared.
 */
package com.app.hero.ui.page.live.bottomsheet

import com.app.hero.model.HostRole
import com.app.hero.model.isBackupsSong
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveMember
import com.app.hero.ui.page.live.UserInfoRepository
import com.app.hero.ui.page.live.utils.OkeLiveController
import com.app.hero.ui.page.live.utils.isParticipator
import com.app.hero.ui.page.web.CommandName
import com.app.hero.ui.page.web.WebCommand
import com.app.hero.ui.page.web.WebMessage
import dialog.DialogConfig
import app.live.event.BottomSheetList
import app.live.event.LiveChatItem
import app.live.event.LiveEffect
import app.live.event.LiveIntent
import event.LiveRepository
import app.live.event.LiveRoomAction
import app.live.event.LiveRoomEvent
import app.live.event.LiveRoomEvent.CloseEvent
import app.live.event.LiveRoomEvent.EmptyEvent
import app.live.event.LiveRoomEvent.ErrorEvent
import app.live.event.LiveRoomEvent.LoadingEvent
import app.live.event.LiveRoomEvent.PageEvent
import app.live.event.LiveRoomEvent.PanelEvent
import app.live.event.LiveRoomEvent.RoomInfoEvent
import app.live.event.LiveRoomEvent.TuningsEvent
import app.live.event.LiveRoomEvent.LiveUserInfo as UserInfoEvent
import app.ids.isSelf
import app.ids.CurrentUser
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.mvvm.BaseViewModel4
import mvvm.collectResult
import mvvm.launch
import mvvm.launchIo
import mvvm.mutableState
import app.pribetec.AnalyticsLogger
import app.pribetec.LogManager
import app.live.gift3.BottomSheetUpdate as TuningItem
import repository.BlacklistRepository

/**
 * Reads room, song and tuning values from okeLive and sends member, blacklist, attention and chat
 * requests through the repositories. Results reach the view only as slot content or as effects.
 */
class LiveBottomSheetViewModel(
    private val repository: LiveRepository,
    private val userInfoRepository: UserInfoRepository,
    private val okeLive: OkeLiveController,
    private val userRepository: BlacklistRepository,
    private val logManager: LogManager,
) : BaseViewModel4<BottomSheetList, LiveIntent, LiveEffect>() {

    /**
     * Starts as an empty BottomSheetList before any intent arrives.
     */
    override val immutableState: MutableStateFlow<BottomSheetList> = MutableStateFlow(BottomSheetList())
    /**
     * Written when loadChatList gets chat info back. It is handed read-only, as chatFlow, inside
     * the RoomInfoEvent, so the menu shows chat info that arrives after the event was emitted.
     */
    private val chatItemState: MutableStateFlow<LiveChatItem> by lazy {
        MutableStateFlow(LiveChatItem())
    }

    private val chatFlow: StateFlow<LiveChatItem> by lazy {
        chatItemState.asStateFlow()
    }

    /**
     * Set to true after a successful follow or unfollow. attentionMemberInfo removes the entry
     * when it sends the next member info request, so each flag goes with at most one request, and
     * null is sent if there is no entry.
     */
    private val attentionMap: MutableMap<String, Boolean> by lazy {
        mutableMapOf()
    }

    // The two content slots of the sheet
    private val contentList: MutableList<LiveRoomEvent> = mutableListOf(CloseEvent, CloseEvent)

    /**
     * Not cached: each read takes the controller's current live info value.
     */
    private val roomInfo
        get() = okeLive.observeLiveInfo().value

    /** The signed-in user's id, which the member, blacklist and attention requests send as the login id. */
    private val roomId: String
        get() = CurrentUser.getUserId()

    /**
     * Every LiveIntent branch either changes a slot, starts a request or sends an effect.
     */
    override fun handleIntent(intent: LiveIntent) {
        when (intent) {
            LiveIntent.Load -> {
                loadChatList()
            }

            // The more buttons open the room's menu sheet.
            LiveIntent.Bottom, LiveIntent.More -> loadChatList()

            // Sends an effect only and leaves the sheet content as it is.
            LiveIntent.Gift -> launch { sendEffect(LiveEffect.Action(LiveRoomAction.GiftAction)) }

            // The singer's Tuning button opens the tuning items as LoadTuning does.
            LiveIntent.LoadTuning, LiveIntent.TuningTap -> {
                loadTuningItems()
            }

            is LiveIntent.Attention -> {
                attentionMemberInfo(intent.value)
            }

            is LiveIntent.Action -> {
                action(intent.action)
            }

            LiveIntent.ShowLoading -> {
                setContent(0, LoadingEvent)
            }

            LiveIntent.ShowError -> {
                setContent(0, ErrorEvent)
            }

            // Closes slot 0 only while it still shows loading, so content that has replaced the
            // loading state stays.
            LiveIntent.ClearLoading -> {
                clearFirstLoading()
            }

            is LiveIntent.SelectIndex -> {
                // Closes the slot at the given index. An index other than 0 or 1 is ignored by
                // setContent.
                selectFirstLoad(intent.index)
            }

            LiveIntent.ClearError -> {
                clearFirstError()
            }

            LiveIntent.ClearPlaceholder -> {
                clearHeader()
            }

            LiveIntent.ShowEmpty -> {
                setContent(0, EmptyEvent)
            }
        }
    }

    /**
     * Returns true when the command name matches one of the handled names, even for blank, which
     * does nothing. Any other name returns false, leaving the command to the caller.
     */
    fun handleWebCommand(webCommand: WebCommand): Boolean {
        when (webCommand.commandName) {
            CommandName.blank() -> blank()
            CommandName.stop() -> stop()
            CommandName.web() -> openWeb()
            CommandName.target() -> openTarget()
            CommandName.refresh() -> refresh()
            CommandName.panel() -> showPanel()
            // The volume command opens the sliders in slot 1, not the tuning items in slot 0.
            CommandName.volume() -> loadTuningSlider()
            CommandName.sync() -> sync()
            CommandName.switchMode() -> switchMode()
            CommandName.showMessage() -> showMessage()
            CommandName.collect() -> toggleCollection()
            CommandName.roomDetail() -> openRoomDetail()
            CommandName.page() -> showPage()
            else -> return false
        }
        return true
    }

    // The sheet's state and steps under the names its handlers (RoomEventLogger, StateUpdateHandler,
    // RoomCollectionHandler) use.
    internal val roomInfoOf get() = roomInfo

    /**
     * Gives callers write access to the same chat flow that the menu observes.
     */
    internal val chatStateFlow: MutableStateFlow<LiveChatItem> get() = chatItemState

    internal val playerState: OkeLiveController get() = okeLive

    internal val liveRepo: LiveRepository get() = repository

    internal fun getStringOf(resId: Int): String = string(resId)

    internal fun emitContentAt0(content: LiveRoomEvent) = setContent(0, content)

    internal suspend fun invokeCancelAttention(member: LiveMember) = confirmCancelAttention(member)

    internal suspend fun confirmAttentionStatic(member: LiveMember) = attentionMember(member)

    /**
     * Releases the player controller before the base class clears itself.
     */
    override fun onCleared() {
        okeLive.release()
        super.onCleared()
    }

    private fun selectFirstLoad(index: Int) {
        setContent(index, CloseEvent)
    }

    private fun action(action: LiveRoomAction) {
        when (action) {
            is LiveRoomAction.UserInfoAction -> {
                // A null user is ignored. The hint flag is set so that unfollowing a member who is
                // already followed asks first.
                action.userInfo?.let { attentionMemberInfo(it, true) }
            }

            is LiveRoomAction.ConfigState -> {
                // The text is the user id sent to the blacklist request, and enabled chooses
                // between adding and removing.
                action(action.text.orEmpty(), action.enabled)
            }

            is LiveRoomAction.TuningAction -> {
                tuningChanges(action.tuning)
            }

            else -> {}
        }
    }

    /**
     * Same guard as clearFirstError and clearHeader: slot 0 is closed only if it still holds the
     * state that is being cleared.
     */
    private fun clearFirstLoading() {
        if (contentList[0] is LoadingEvent) setContent(0, CloseEvent)
    }

    private fun clearFirstError() {
        if (contentList[0] is ErrorEvent) setContent(0, CloseEvent)
    }

    private fun clearHeader() {
        if (contentList[0] is EmptyEvent) setContent(0, CloseEvent)
    }

    /**
     * Managers see refresh and not target, and everyone else sees the reverse. Items are split
     * into pages of 12, so 14 items give one page of 12 and one of 2.
     */
    private fun loadChatList() {
        launch {
            val info = roomInfo
            val isHost = info.isManager(roomId)
            val items = info.buildMenuItems().filter {
                when (it.cmd) {
                    CommandName.refresh().value -> isHost
                    CommandName.target().value -> !isHost
                    else -> true
                }
            }.chunked(12)
            // The menu is shown before the chat info request, so the sheet opens without waiting
            // for the network.
            setContent(0, RoomInfoEvent(roomInfo.roomName, items, chatFlow))
            // With no chat room text the method stops here and chatItemState keeps its previous
            // value.
            val chatRoom = roomInfo.fallbackText() ?: return@launch
            // Errors are dropped by the empty onError, so a failed request leaves the menu as it
            // is.
            repository.chatInfo(chatRoom).collectResult(loading = null, onError = {}) {
                chatItemState.value = it
            }
        }
    }

    /**
     * Builds one of three item sets for slot 0, depending on who is singing and the user's LM
     * role.
     */
    private fun loadTuningItems() {
        launch {
            val items = mutableListOf<TuningItem<*>>()
            val currentSong = okeLive.observeCurrentSong().value
            // The user is the compere of their own current song: an LM all-mute switch that is
            // enabled only while LM is on, then recording volume, reverb, and a BGMVolume item
            // built from the pitch level.
            if (currentSong != null && currentSong.isSelf() && currentSong.hostRole == HostRole.Compere) {
                val isAll = okeLive.lmState()?.value?.isAllMute == true
                val isOn = okeLive.lmState()?.value?.isOn == true
                items += TuningItem.LmAllMute(value = isAll, isEnabled = isOn)

                val vocalVolume = okeLive.getVoiceVolume()
                items += TuningItem.RecVolume(vocalVolume)

                val effectVolume = okeLive.getReverbLevel()
                items += TuningItem.Reverb(effectVolume)

                val pitchVolume = okeLive.getPitchLevel()
                items += TuningItem.BGMVolume(pitchVolume)
            } else {
                val lmState = okeLive.lmState()?.value
                // A participator in an active LM gets only recording volume and the monitor
                // switch.
                val araSing = lmState != null && lmState.isOn && lmState.role.isParticipator()
                if (araSing) {
                    items += TuningItem.RecVolume(okeLive.getVoiceVolume())
                    val isAutoTune = okeLive.isAutoTune()
                    items += TuningItem.Monitor(isAutoTune)
                } else {
                    val pitchLevel = okeLive.getPitchLevel()
                    items += TuningItem.AccVolume(pitchLevel)

                    val voiceVolume = okeLive.getVoiceVolume()
                    items += TuningItem.RecVolume(voiceVolume)

                    val echo = okeLive.getTreble()
                    items += TuningItem.EQ(echo)

                    val currentSong = okeLive.observeCurrentSong().value
                    // The key item is added when there is no song, the song is not an
                    // accompaniment, or it is a backups song.
                    if (currentSong == null || !currentSong.isAccompany() || currentSong.isBackupsSong()) {
                        val accompany = okeLive.getKey()
                        items += TuningItem.Key(accompany)
                    }

                    val autoTune = okeLive.isAutoTune()
                    items += TuningItem.Monitor(autoTune)
                }
            }
            setContent(0, TuningsEvent(items.toList()))
            // Only private rooms log the tuning event, and the lambda supplies the room id.
            if (roomInfo.isPrivateRoom()) logManager.log(AnalyticsLogger.Event.Tuning) { okeLive.getRoomId() }
        }
    }

    /**
     * Passes the item to the controller and does not rebuild the shown items.
     */
    private fun tuningChanges(item: TuningItem<*>) {
        launch {
            okeLive.applyTuning(item)
        }
    }

    /**
     * Writes to slot 1. The singing volume slider is added only when there is no current song or
     * the song is not the user's own. While the user sings, only the gift and reward sliders
     * appear.
     */
    private fun loadTuningSlider() {
        launch {
            val sfxVolume = okeLive.getSfxVolume()
            val microphoneMusicVolume = okeLive.getMicrophoneMusicVolume()
            val sliders = mutableListOf<TuningItem<*>>()
            val currentSong = okeLive.observeCurrentSong().value
            if (currentSong == null || !currentSong.isSelf()) {
                val musicVolume = okeLive.getMusicVolume()
                sliders += TuningItem.SingVolume(musicVolume)
            }
            sliders += TuningItem.GiftVolume(sfxVolume)
            sliders += TuningItem.RewardVolume(microphoneMusicVolume)
            setContent(1, TuningsEvent(sliders.toList()))
        }
    }

    /**
     * Shows the fetched member in slot 0 with false as the event's second argument.
     */
    private fun attentionMemberInfo(userId: String) {
        launch {
            val isAttention = attentionMap.remove(userId)
            userInfoRepository.getMemberInfo(okeLive.getRoomId(), roomId, userId, isAttention).collectResult {
                setContent(0, UserInfoEvent(it, false))
            }
        }
    }

    /**
     * Runs on the IO dispatcher. After the request succeeds, only the first slot still showing
     * that user gets its inBlackList flag updated, and nothing changes if the sheet has moved on.
     */
    private fun action(text: String, isEnabled: Boolean) {
        launchIo {
            val request = if (isEnabled) userRepository::addBlacklist else userRepository::delBlacklist
            request(roomId, text).collectResult {
                val pos = contentList.indexOfFirst { it is UserInfoEvent && it.userInfo.userId == text }
                if (pos != -1) {
                    val userInfoEvent = contentList[pos] as UserInfoEvent
                    setContent(pos, userInfoEvent.copy(inBlackList = isEnabled))
                }
            }
        }
    }

    /**
     * Only with the hint flag set and the member already followed is the confirm dialog shown
     * first. Every other case toggles at once.
     */
    private fun attentionMemberInfo(memberInfo: LiveMember, isShowHint: Boolean) {
        launch {
            if (isShowHint && memberInfo.isAttention()) confirmCancelAttention(memberInfo) else attentionMember(memberInfo)
        }
    }

    /**
     * The dialog's block calls back with the hint flag off, so confirming unfollows without a
     * second prompt.
     */
    private suspend fun confirmCancelAttention(memberInfo: LiveMember) {
        val desc = string(R.string.live_room_sure_attention, memberInfo.userName)
        internalShowDialog(
            DialogConfig(
                R.string.live_room_cancel_attention,
                confirmStr = R.string.dia_cancel_str,
                cancelStr = R.string.dia_ok_str,
                strContent = desc,
                block = { attentionMemberInfo(memberInfo, false) },
            )
        )
    }

    /**
     * Requests the opposite of the member's current attention. On success it records the change,
     * flips attention between 1 and 0, and shows the new state in a toast.
     */
    private suspend fun attentionMember(memberInfo: LiveMember) {
        repository.setAttention(roomId, memberInfo.userId, !memberInfo.isAttention()).collectResult {
            attentionMap[memberInfo.userId] = true
            val update = memberInfo.copy(attention = if (!memberInfo.isAttention()) 1 else 0)
            // Reads slot 0 from uiState, and the member is written into it only if that slot still
            // holds a user info event.
            val first = uiState.value.content.firstOrNull()
            if (first is UserInfoEvent) {
                setContent(0, first.copy(userInfo = update))
            }
            internalToast(string(if (update.isAttention()) R.string.dia_attent_succ else R.string.cancel_attent_succ))
        }
    }

    /**
     * When isCollectable is true, a confirm dialog runs the collection request on confirm.
     * Otherwise the request starts at once.
     */
    private fun toggleCollection() {
        val collect: () -> Unit = {
            launch(CollectionRequestHandler(this))
        }
        if (roomInfo.isCollectable()) {
            launch {
                internalShowDialog(
                    DialogConfig(
                        R.string.live_room_cancle_colection,
                        R.string.live_room_sure_cancle_colection,
                        confirmStr = R.string.dia_cancel_str,
                        cancelStr = R.string.dia_ok_str,
                        block = collect,
                    )
                )
            }
        } else {
            collect()
        }
    }

    private fun showPage() {
        launch {
            setContent(1, PageEvent)
        }
    }

    private fun showPanel() {
        launch {
            setContent(1, PanelEvent)
        }
    }

    /**
     * Calls the controller directly, with no coroutine and no change to the sheet.
     */
    private fun switchMode() {
        okeLive.switchMode()
    }

    /**
     * Intentionally empty, so the blank command still counts as handled.
     */
    private fun blank() {}

    private fun showMessage() {
        launch {
            sendEffect(LiveEffect.Action(LiveRoomAction.ShowMessageAction))
        }
    }

    private fun sync() {
        launch {
            sendEffect(LiveEffect.Action(LiveRoomAction.SyncAction))
        }
    }

    private fun stop() {
        launch {
            sendEffect(LiveEffect.Action(LiveRoomAction.StopAction))
        }
    }

    /**
     * Wraps the room's web url in a WebMessage for the screen to open.
     */
    private fun openWeb() {
        launch {
            sendEffect(LiveEffect.Action(LiveRoomAction.WebAction(WebMessage(roomInfo.webUrl()))))
        }
    }

    private fun openTarget() {
        launch {
            sendEffect(LiveEffect.Action(LiveRoomAction.TargetAction(roomInfo.targetInfo())))
        }
    }

    /**
     * Waits 50 ms before sending the refresh effect, as openRoomDetail does before its own effect.
     */
    private fun refresh() {
        launch {
            delay(50L)
            sendEffect(LiveEffect.Action(LiveRoomAction.RefreshChat))
        }
    }

    private fun openRoomDetail() {
        launch {
            delay(50L)
            sendEffect(LiveEffect.Action(LiveRoomAction.RoomIdAction(roomInfo.roomId)))
        }
    }

    /**
     * Only indexes 0 and 1 exist, and any other index is dropped without error. The slot is
     * written inside update, and writing the same value again has no further effect, so a retried
     * update lambda is harmless. toList() publishes a copy, so later writes to contentList do not
     * change state that has already been emitted.
     */
    private fun setContent(index: Int, content: LiveRoomEvent) {
        if (index >= 0 && index < contentList.size) {
            mutableState.update {
                contentList[index] = content
                it.copy(content = contentList.toList())
            }
        }
    }
}
