/*
 * Previews room decorations (head dress, stage background and gift animations) in response to web
 * commands and navigation events that arrive through handleIntent. Web commands are parsed and
 * start repository flows, and each result is copied into the state flow. The user-decorate and
 * stage-background collectors each keep one job, and starting a new collector cancels the earlier
 * one. A gift preview is built as a LiveMessage, kept in currentGift once its resources load, and
 * emitted through a replaying shared flow that the state exposes as liveGift.
 */
package com.app.hero.ui.page.live.decorate

import androidx.lifecycle.viewModelScope
import app.chorus.download.UserSession
import app.coroutine.decryptHexString
import app.gift.GiftMsg
import app.gift.GiftRepository
import app.gift.GiftSound
import app.mvvm.BaseViewModel3
import app.ids.CurrentUser
import com.app.hero.ui.page.live.utils.LiveSdkFacade.getRoomId
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.model.RecUser
import com.app.hero.ui.R
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveUtilsModels
import com.app.hero.ui.page.live.utils.SoundEffectPlayer2
import com.app.hero.ui.page.live.utils.UserProfile
import com.app.hero.ui.page.web.CommandName
import com.app.hero.ui.page.web.WebCommand
import decorate.DecorateInfo
import decorate.DecorateViewState
import decorate.HeadDressDecor
import decorate.NavigationEvent
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

class DecorateViewModel(
    private val repository: DecorateInfo,
    private val giftRepository: GiftRepository,
    private val soundManager: SoundEffectPlayer2,
) : BaseViewModel3<DecorateViewState, NavigationEvent>() {

    override val state = MutableStateFlow(DecorateViewState())
    /**
     * The flow replays its latest gift, so a collector that attaches after an emission still gets
     * it; before each new gift fetch the replay cache is cleared.
     */
    private val giftEvents by lazy { MutableSharedFlow<UserProfile>(replay = 1) }
    private val giftEventsShared: SharedFlow<UserProfile> by lazy { giftEvents.asSharedFlow() }

    /**
     * This is set only after giftRepository.loadGiftResource succeeds. While it is null,
     * sendLocalGift does nothing and each gift command registers the sound load listener.
     */
    private var currentGift: LiveMessage? = null

    /**
     * Each of these two fields holds the job of the newest collector of its stream, so only one
     * collector at a time writes decorate or stageBG.
     */
    private var userDecorateJob: Job? = null
    private var stageBgJob: Job? = null

    // The decorations previewed here are the signed-in user's.
    private val userId: String get() = CurrentUser.getUserId()

    init {
        launchTask {
            // A user whose profile is not saved on this device keeps the empty account.
            val res = UserSession.getInstance().getUserInfo(userId) ?: return@launchTask
            // A RecUser is built from the saved id, nickname and head URL.
            updateState { copy(account = RecUser(res.userId, res.nickName, res.headUrl)) }

        }
    }

    override fun getStateFlow() = state


    /**
     * The collectors are not cancelled and decorate and account are kept, so later emissions can
     * write to the state again.
     */
    private fun resetDecorate() {
        updateState { copy(headDress = null, stageBG = null, liveGift = null) }
    }

    private fun observeUserDecorate(showLoading: Boolean) {
        launchTask {
            val job = currentCoroutineContext()[Job]
            // The previous collector is cancelled before this job takes its place; the identity
            // check keeps a job from cancelling itself.
            if (userDecorateJob !== job) userDecorateJob?.cancel()
            userDecorateJob = job
            repository.watchUserDecorate(getRoomId()).collectFlow(onProgress = {
                copy(message = getString(R.string.decorate_preview_loading))
            }) {
                updateState { copy(decorate = it) }
                val status = it.stageBgAnimId
                // Only the head dress command passes true. A stageBgAnimId of 5 then starts a
                // stage background watch, while null or 0 leaves the current background as it is.
                if (showLoading && status != null && status > 0) {
                    observeStageBg(status, false)
                }
            }
        }
    }

    private fun observeStageBg(stageId: Int, isFull: Boolean) {
        launchTask {
            val job = currentCoroutineContext()[Job]
            if (stageBgJob !== job) stageBgJob?.cancel()
            stageBgJob = job
            // Equal successive values are dropped, so an unchanged background is not written to
            // the state again.
            val flow = repository.watchStageBg(stageId).distinctUntilChanged()
            flow.collectFlow(onProgress = {
                copy(message = getString(R.string.decorate_preview_loading))
            }) {
                updateState { copy(stageBG = it) }
            }
        }
    }

    private fun playGiftSound(name: String?, id: Int?) {
        // A null or empty name, or a null id, plays nothing.
        if (name.isNullOrEmpty() || id == null) return
        launchTask {
            soundManager.playResource(GiftSound(name, id))
        }
    }

    private fun sendLocalGift() {
        launchSafe {
            val currentGift = currentGift ?: return@launchSafe
            // Preview count: always 1 for type 3, otherwise a random count depending on the level
            val count = if (currentGift.age == 3) 1 else when (currentGift.vipLevel) {
                // The upper bound of nextInt is exclusive, so level 0 gives 1 to 98 and level 1
                // gives 1 to 35.
                0 -> Random.nextInt(1, 99)
                1 -> Random.nextInt(1, 36)
                else -> 1
            }

            val gift = currentGift.badge as LiveUtilsModels.GiftPayload
            // The same count goes into the payload's gift message and into giftCount, so both
            // carry the same number.
            val newGift = gift.copy(giftMsg = gift.giftMsg?.copy(count = count))

            val localGift = currentGift.copy(
                giftCount = count,
                json = newGift.toJson(),
            )

            // Each ReloadEvent runs this again and emits the same gift with a freshly drawn count.
            giftEvents.emit(localGift)
        }
    }

    private fun handleWebCommand(webCommand: WebCommand) {
        launchTask {
            when (webCommand.command) {
                CommandName.theme() -> {
                    // The first argument must parse as an integer. "12" gives 12, while a missing
                    // or non-numeric argument shows the parser error toast and stops.
                    val stageId = webCommand.args.firstOrNull()?.toIntOrNull()
                    if (stageId == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    // User decorate is restarted without showLoading, so it does not start a stage
                    // watch that would replace the one started next. Theme and stage differ only
                    // in the isFull flag.
                    observeUserDecorate(false)
                    observeStageBg(stageId, isFull = false)
                }

                CommandName.stage() -> {
                    val stageId = webCommand.args.firstOrNull()?.toIntOrNull()
                    if (stageId == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    observeUserDecorate(false)
                    observeStageBg(stageId, isFull = true)
                }

                CommandName.headDress() -> {
                    // The argument is hex-decoded and then parsed with Gson. If either step yields
                    // null, the error toast is shown.
                    val headDressJson = webCommand.args.firstOrNull()?.decryptHexString()
                    val headDress = headDressJson?.let {
                        GsonProvider.getGson().fromJson(it, HeadDressDecor::class.java)
                    }
                    if (headDress == null) {
                        showToast(getString(R.string.sorry_parser_error))

                        return@launchTask
                    }
                    // The user decorate watch runs with showLoading, so its stage animation id can
                    // start a background watch alongside this head dress.
                    observeUserDecorate(true)
                    updateState { copy(headDress = headDress) }

                }

                CommandName.gift() -> {
                    val giftId = webCommand.args.firstOrNull()?.toIntOrNull()
                    if (giftId == null) {
                        showToast(getString(R.string.sorry_parser_error))
                        return@launchTask
                    }
                    if (currentGift == null) {
                        // Once a gift has loaded, currentGift is set and later gift commands skip
                        // this registration.
                        soundManager.listenLoadComplete(viewModelScope)
                    }
                    repository.fetchGift(getRoomId(), giftId).collectFlow(
                        onProgress = {
                            copy(message = getString(R.string.gift_preview_loading))
                        }) { result ->

                        giftEvents.resetReplayCache()
                        // Because the replay cache was cleared just above, rebinding liveGift does
                        // not replay the previous gift.
                        updateState { copy(headDress = result.headDress, liveGift = giftEventsShared) }


                        val state = uiState.value
                        // The payload starts with an empty GiftMsg. sendLocalGift later copies the
                        // chosen count into it.
                        val gift = LiveMessage(
                            MessageType.GIFT,
                            fromId = userId,
                            userName = state.userName,
                            avatar = state.userAvatar,
                            giftId = giftId,
                            animDur = result.gift?.animDur,
                            json = LiveUtilsModels.GiftPayload(giftMsg = GiftMsg()).toJson(),
                            lfStr = result.gift?.lfStr,
                            animNum = result.gift?.animNum,
                            count = result.gift?.count,
                            reward = result.gift?.reward,
                            rewardCount = result.gift?.rewardCount,
                            ids = result.gift?.ids,
                            animId = result.gift?.animId,
                            animStr = result.gift?.animStr,
                            animNumDur = result.gift?.animNumDur,
                            animType = result.gift?.animType,
                        )

                        // If loading fails, currentGift keeps the previous gift, so a reload
                        // replays that one.
                        val res = giftRepository.loadGiftResource(gift)
                        if (res) {
                            currentGift = gift
                            sendLocalGift()
                        } else {
                            showToast(getString(R.string.load_svg_gift_fail))
                        }
                    }

                }

            }
        }
    }

    override fun handleIntent(intent: NavigationEvent) {
        when (intent) {
            is NavigationEvent.WebCommandEvent -> handleWebCommand(intent.webCommand)
            NavigationEvent.CloseEvent -> resetDecorate()
            NavigationEvent.ReloadEvent -> sendLocalGift()
            is NavigationEvent.OpenUrlEvent -> playGiftSound(intent.url, intent.version)
        }
    }

    override fun onCleared() {
        // Sounds are released before the base class finishes clearing.
        soundManager.releaseAll()
        super.onCleared()
    }

}
