/*
 * Runs a live room screen: it inflates the room layout, sends clicks from the header, the user bar
 * and the bottom bar to one handler, and wires several view models whose flows drive the views
 * while the activity is at least STARTED. Room state from LiveViewModel sets the header text, the
 * cover image, the user bar's visibility and a floating price view, while events from the bottom
 * sheet and the legacy view model are fed back into LiveViewModel or the bottom sheet. One
 * fragment manager holds a reused audience fragment in widget_frame, a gift panel kept on the back
 * stack under its class name, and a decoration fragment added once. The Launcher companion builds
 * CLEAR_TOP intents with "live#" extras, which onNewIntent reads back to finish the screen, tag a
 * user or reconnect to another room.
 */
package com.app.hero.ui.page.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.allViews
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import audio.VocalVolumeController
import chat.installHelper
import com.app.hero.model.CurrencyType
import com.app.hero.model.Payable
import com.app.hero.ui.R
import com.app.hero.ui.live.LivePrivateChatActivity
import com.app.hero.ui.live.LiveRoomPrivinixActivity
import com.app.hero.ui.page.live.audience.AudienceTabsFragment
import com.app.hero.ui.page.live.audience.LiveDrawerViewModel
import com.app.hero.ui.page.live.bottomsheet.LiveBottomSheetViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.song.LiveSongViewModel
import com.app.hero.ui.page.live.utils.NetworkOptimizer
import com.app.hero.ui.page.live.utils.NetworkState
import pagetrack.PageTracker
import core.Preloader
import app.live.binding.ActivityBinding
import app.live.binding.RoomHeaderBinding
import app.live.binding.UserBinding
import dialog.LiveDialogHelper
import decorate.DecorateFragment
import display.adjustDisplay
import app.gift.GiftInfo
import app.gift2.UserInfo
import app.coroutine.launchInLifecycleScope as launchInLifecycle
import ext.launchRepeating
import app.coroutine.toIntOrZero
import app.live.gift3.GiftPanelFragment
import app.live.gift3.observeLiveState
import feature.InputDialogFragment
import feature.bindData
import feature.bindGiftViews
import feature.bindRoomEvents
import feature.bindRoomStates
import feature.observeGiftCombo
import feature.observeGiftEffects
import app.live.event.LiveIntent
import app.live.event.LiveEffect
import app.live.event.LiveRoomAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import model.CheckResult
import app.carshop.dialog.RequestListener
import observe.lifecycleStateFlow
import player.MusicPlayer
import popup.SignTipPopupWindow
import app.obtafen.ObtaFenManager
import app.obtafen.SongPage
import service.ProtocolService
import share.setupShare
import songbook.bindTo
import util.DrawerBackCallback
import insets.bottomInset as bottom
import util.drawerEvents
import widget.lazyGlide
import dialog.showAlertDialog
import insets.topInset as top
import app.ui.gift.GiftListener
import app.live.gift2.GiftPanelHost
import app.util.MessageHelper
import widget.LiveDrawerView

/**
 * Serves as the click listener for every host button and as the gift panel's host, so panel
 * callbacks and clicks end up in the same private helpers.
 */
class LiveActivity : HiltLiveActivity<ActivityBinding>(), RequestListener, View.OnClickListener, GiftPanelHost {

    /**
     * Internal rather than private, so code elsewhere in the module can reach the same
     * activity-scoped instance.
     */
    internal val liveViewModel by viewModels<LiveViewModel>()
    private val bottomSheetViewModel by viewModels<LiveBottomSheetViewModel>()

    internal val glideManager by lazyGlide()
    /**
     * A single instance is reused: showWidgetFragment removes it and adds it again each time
     * widget_frame is empty.
     */
    private val audienceFragment by lazy { AudienceTabsFragment() }
    private val drawerView by lazy { LiveDrawerView(this) }
    /**
     * Built once so playWith's identity check can skip reassigning it; when the play ends it takes
     * the floating view off the root.
     */
    private val closeListener by lazy {
        GiftListener {
            binding.root.removeView(drawerView)
        }
    }

    /**
     * Both are bound in onCreate from the same root view; reading them earlier, including through
     * the Launcher accessors, throws UninitializedPropertyAccessException.
     */
    internal lateinit var titleBinding: RoomHeaderBinding
    internal lateinit var userBinding: UserBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before the header and user bindings are made from its root, and
        // before any listener or collector below touches a view.
        setBinding(ActivityBinding.inflate(layoutInflater))
        setContentView(binding.root)

        titleBinding = RoomHeaderBinding.bind(binding.root)
        userBinding = UserBinding.bind(binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applyInsets(v, insets)
        }

        // Results sent under the key "LiveActivity" reach onFragmentResult only while this
        // activity's lifecycle allows delivery.
        supportFragmentManager.setFragmentResultListener("LiveActivity", this) { _, result ->
            onFragmentResult(result)
        }
        // The decoration preview lies over the room's layers; the sheet's decoration orders go to it.
        if (savedInstanceState == null) {
            // Only on a fresh start, because after recreation the fragment manager restores this
            // fragment and adding it again would duplicate it.
            supportFragmentManager.commit { add(R.id.content, DecorateFragment()) }
        }

        titleBinding.closeButton.setOnClickListener(this)
        // Every view that routes its clicks to onClick
        val allHostButton = sequence<View> {
            yield(titleBinding.closeButton)
            yield(titleBinding.roomInfo)
            yield(userBinding.userPreviewBar)
            yieldAll(binding.bottomAppBar.root.allViews)
        }

        allHostButton.forEach { it.setOnClickListener(this) }
        // A TextView with marquee ellipsizing only scrolls while it is selected or focused.
        titleBinding.roomName.isSelected = true
        observeDialogState()
        observeStarted()
        startCollectors()
        setupDrawer()
        setupViews()
        startChatObservers()
        setupHelper()
        setupGift()
        setupSharing()
        setupFloating()
        initGuide()
        initDataObservers()
        observeRoomStates()
        bindDrawerListener()
        observeForeground()
        setupSong()

        PageTracker.enter(PageTracker.Page.KLive, null)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updates the stored intent so later getIntent calls return this one rather than the
        // launch intent.
        setIntent(intent)
        // Actions take priority: "exit_live" and "tag_user" return before the room id is looked
        // at.
        when (intent.getStringExtra("live#action")) {
            "exit_live" -> {
                finish()
                return
            }

            "tag_user" -> {
                onTagUser(intent.getStringExtra("live#data"))
                return
            }
        }
        // A missing extra gives 0 and is dropped, as is the current room's id; for example, with
        // room 120 open, 120 is ignored and 130 triggers a reconnect.
        val roomId = intent.getIntExtra("live#room_id", 0).takeIf { it > 0 && it != liveViewModel.state.value.roomId }
        roomId?.let { liveViewModel.onIntent(LiveEvent.Reconnect(it)) }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the screen stays on only while the activity is resumed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Room info is refreshed on every resume, not only on the first one.
        ProtocolService.getInstance().roomInfo.refresh()
        VocalVolumeController.getInstance().attach(this)
        MusicPlayer.instance.resume()

        ObtaFenManager.setCurrentEventIn(SongPage.KROOM)
    }

    private fun observeDialogState() {
        bindViewModel(liveViewModel)
        bindViewModel(bottomSheetViewModel)
    }

    /**
     * Each launchRepeating block is restarted whenever the activity reaches STARTED again, and it
     * is cancelled when the activity drops below STARTED.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observeStarted() {
        launchRepeating(Lifecycle.State.STARTED) {
            // The user bar changes only when isLive flips, not on every other state change.
            liveViewModel.uiState
                .distinctUntilChangedBy { it.isLive }
                .mapLatest { it.isLive }
                .collectLatest { live ->
                    userBinding.userPreviewBar.isVisible = live
                }
        }
        launchRepeating(Lifecycle.State.STARTED) {
            // Every uiState emission reloads the cover, even when roomCover has not changed.
            liveViewModel.uiState.collectLatest { state ->
                glideManager.load(state.roomCover).into(titleBinding.roomCover)
            }
        }
        // Cancelling this block's own scope stops further collection before finish runs, so a
        // closed state acts once per start.
        launchRepeating(Lifecycle.State.STARTED) {
            val scope = this
            liveViewModel.uiState.collectLatest { state ->
                if (state.isClosed) {
                    scope.cancel()
                    finish()
                }
            }
        }
        launchInLifecycle {
            // Only Action effects are forwarded, turned into a bottom-sheet Action intent; other
            // events are ignored here.
            liveViewModel.events.collect { event ->
                if (event is LiveEffect.Action) bottomSheetViewModel.handleIntent(LiveIntent.Action(event.action))
            }
        }
        bindRoomEvents(liveViewModel)
    }

    /**
     * A viewModels delegate declared inside a method still returns the activity-scoped instance,
     * so these view models outlive the method.
     */
    private fun startCollectors() {
        val networkOptimizer by viewModels<NetworkOptimizer>()
        val legacyViewModel by viewModels<LegacyViewModel>()
        legacyViewModel.bindLiveManager()
        bindViewModel(legacyViewModel)
        bindViewModel(networkOptimizer)
        launchInLifecycle {
            // Legacy events are passed to liveViewModel unchanged as intents.
            legacyViewModel.events.collect { event ->
                liveViewModel.onIntent(event)
            }
        }
        // The gates before the room plays: agreement, password, paid room, failure.
        observeLiveState(liveViewModel)
    }

    /**
     * The back callback is enabled only while the drawer is open, so a back press first closes the
     * drawer.
     */
    private fun setupDrawer() {
        val callback = DrawerBackCallback(binding.root)
        onBackPressedDispatcher.addCallback(callback)
        val drawerViewModel by viewModels<LiveDrawerViewModel>()
        launchRepeating(Lifecycle.State.STARTED) {
            // The root is enabled only when the drawer is closed and the room is live; for
            // example, live with the drawer open gives closed=false, so the root is disabled.
            combine(
                drawerViewModel.state.map { it.isOpen }.map { !it },
                liveViewModel.uiState.map { it.isLive }.distinctUntilChanged()
            ) { closed, live -> closed && live }
                .collectLatest { enabled ->
                    binding.root.isEnabled = enabled
                }
        }
        // Declared outside the repeating block, so the last offset survives stop/start restarts
        // and a re-delivered state does not count as a change.
        var lastOffset = 0f
        launchRepeating(Lifecycle.State.STARTED) {
            drawerViewModel.state.collectLatest { state ->
                callback.isEnabled = state.isOpen
                if (state.offset != lastOffset) {
                    lastOffset = state.offset
                    if (state.isOpen) {
                        // A no-op if widget_frame already holds a fragment, so repeated offset
                        // changes while open do not re-add it.
                        showWidgetFragment(state.tab)
                    }
                }
            }
        }
        launchInLifecycle {
            // Drawer gestures go into the drawer view model, whose state flows back into the two
            // collectors above.
            binding.root.drawerEvents().collect { event ->
                drawerViewModel.onDrawerEvent(event)
            }
        }
    }

    private fun setupViews() {
        applyWindowPadding(binding.content, binding.widgetFrame)
        // Both values sit outside the repeating block: the first state only marks the room as
        // shown, and later states hide the widget only if they differ.
        var roomShown = false
        var lastRoomState: Any? = null
        launchRepeating(Lifecycle.State.STARTED) {
            liveViewModel.state.collectLatest { state ->
                if (roomShown && state != lastRoomState) {
                    hideWidget()
                } else {
                    roomShown = true
                }
                lastRoomState = state
            }
        }
    }

    private fun startChatObservers() {
        launchRepeating(Lifecycle.State.STARTED) {
            bottomSheetViewModel.state.collectLatest { state ->
                if (state.isShowing) {
                    // An open bottom sheet always closes the drawer before the sheet is synced to
                    // the new state.
                    binding.root.close()
                }
                LiveBottomSheetSync(this@LiveActivity).invoke(state)
            }
        }
        launchRepeating(Lifecycle.State.STARTED) {
            bottomSheetViewModel.events.collectLatest {
                // A gift action opens the gift panel, and any other event removes the audience
                // widget before the handler runs.
                if ((it as? LiveEffect.Action)?.action == LiveRoomAction.GiftAction) showGiftPanel() else hideWidget()
                LiveEventHandler(this@LiveActivity)(it)
            }
        }
    }

    private fun setupHelper() {
        installHelper()
    }

    private fun setupGift() {
        val giftViewModel by viewModels<LiveGiftViewModel>()
        launchInLifecycle {
            // Each gift sent is shown through the floating price view.
            giftViewModel.sentGift.collect { gift ->
                gift.showPrice()
            }
        }
        bindViewModel(giftViewModel)
        observeGiftEffects(giftViewModel)
        observeGiftCombo(giftViewModel)
        bindGiftViews(giftViewModel, binding)
    }

    private fun setupSharing() {
        setupShare()
    }

    private fun setupFloating() {
        launchRepeating(Lifecycle.State.STARTED) {
            // Only a change in giftPrice triggers an update; a change in isDiamondPrice alone is
            // not shown until the price changes.
            liveViewModel.uiState
                .distinctUntilChangedBy { it.giftPrice }
                .collectLatest { state ->
                    updateGiftPrice(state.giftPrice, state.isDiamondPrice)
                }
        }
    }

    private fun initGuide() {
        launchRepeating(Lifecycle.State.STARTED) {
            // The header is set when the room becomes live and afterwards only when the name
            // changes; a new roomId with the same name is not written.
            liveViewModel.uiState
                .distinctUntilChangedBy { it.isLive }
                .filter { it.isLive }
                .distinctUntilChangedBy { it.roomName }
                .collectLatest { state ->
                    titleBinding.roomName.text = state.roomName
                    titleBinding.roomId.text = state.roomId.toString()
                }
        }
    }

    private fun initDataObservers() {
        bindData(liveViewModel)
    }

    private fun observeRoomStates() {
        bindRoomStates(liveViewModel)
    }

    private fun bindDrawerListener() {
        // Runs on the IO dispatcher; the child launch inherits it and starts only after
        // Preloader's load call returns.
        launchInLifecycle(Dispatchers.IO) {
            Preloader.getInstance().load()
            launch {
                liveViewModel.preload()
            }
        }
    }

    private fun observeForeground() {
        launchInLifecycle {
            // Starts false, so the first start never reconnects; only a return to STARTED after a
            // stop while the network is Disconnected does.
            var wasStopped = false
            isStartedFlow().collect { started ->
                if (!started) {
                    wasStopped = true
                } else if (wasStopped) {
                    wasStopped = false
                    if (liveViewModel.networkState.value == NetworkState.Disconnected) {
                        liveViewModel.onIntent(LiveEvent.Reconnect(liveViewModel.state.value.roomId))
                    }
                }
            }
        }
    }

    private fun setupSong() {
        val songViewModel by viewModels<LiveSongViewModel>()
        songViewModel.bindTo(this)
    }

    /**
     * Both STARTED and RESUMED map to true, and distinctUntilChanged keeps the move between them
     * from emitting.
     */
    private fun LifecycleOwner.isStartedFlow(): Flow<Boolean> =
        lifecycleStateFlow().map { it.isAtLeast(Lifecycle.State.STARTED) }.distinctUntilChanged()

    /**
     * The base context is wrapped before super, so the activity works from the adjusted context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.adjustDisplay())
    }

    @Deprecated("Deprecated in Java", ReplaceWith("onBackPressedDispatcher.onBackPressed()"))
    override fun onBackPressed() {
        // Sent through the dispatcher so enabled callbacks, such as the drawer's, handle the press
        // first.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Views not listed here, including bottom bar views with other ids, are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            android.R.id.closeButton -> onBackPressedDispatcher.onBackPressed()

            R.id.chatButton -> {
                showWidget(0)
            }

            R.id.giftButton -> {
                showGiftPanel()
            }

            R.id.moreButton -> {
                bottomSheetViewModel.handleIntent(LiveIntent.Bottom)
            }

            R.id.inputButton -> {
                sendAtMessage()
            }

            R.id.user_preview_bar -> {
                showWidget(1)
            }

            R.id.singButton -> {
                openPrivinix()
            }

            R.id.roomInfo -> {
                LiveDialogHelper.showRoomInfo(this)
            }

        }
    }

    private fun showWidget(order: Int) {
        // The fragment is added before the drawer opens, so the drawer opens onto its content.
        showWidgetFragment(order)
        binding.root.open()
    }

    private fun showWidgetFragment(order: Int) {
        // The tab order is applied only when the frame is empty; if a widget is already shown, the
        // order argument has no effect.
        if (supportFragmentManager.findFragmentById(R.id.widget_frame) == null) {
            audienceFragment.setTabOrder(order)
            // commitNow makes the change visible at once, so the next findFragmentById check sees
            // it; removing first lets the reused instance be added again in one transaction.
            supportFragmentManager.commitNow {
                setReorderingAllowed(true)
                remove(audienceFragment)
                add(R.id.widget_frame, audienceFragment)
            }
        }
    }

    private fun updateGiftPrice(priceNum: Int, isDiamond: Boolean) {
        // Removing and then adding places the view last among the root's children, drawn on top;
        // the removal does nothing if it is not attached.
        binding.root.removeView(drawerView)
        binding.root.addView(drawerView)
        // The second argument is 1 for diamonds and 3 otherwise; onGiftPriceSent treats priceType
        // 1 as diamond, so a priceType of 2 arrives here as 3.
        drawerView.setPrice(priceNum, if (isDiamond) 1 else 3)
        drawerView.playWith(closeListener)
    }

    private fun Payable.showPrice() {
        updateGiftPrice(payPrice.toInt(), payType == CurrencyType.Diamond)
    }

    private fun LiveDrawerView.playWith(listener: GiftListener) {
        if (this.listener != listener) {
            this.listener = listener
        }
        play()
    }

    private fun showGiftPanel() {
        // The bottom bar is hidden even when the panel is already present and no new fragment is
        // added.
        setBottomBarVisible(false)
        val tag = GiftPanelFragment::class.java.name
        supportFragmentManager.run {
            // The tag and the back-stack name are both the class name, which lets hideGiftPanel's
            // inclusive pop by that name remove it and blocks a second copy.
            if (findFragmentByTag(GiftPanelFragment::class.java.name) == null) {
                commit {
                    add(R.id.gift_panel, GiftPanelFragment(), tag)
                    addToBackStack(tag)
                }
            }
        }
    }

    // The gift panel's host: a gift sent plays its price, the panel closed pops its fragment.
    override fun onGiftPriceSent(priceType: Int, price: Int) = updateGiftPrice(price, priceType == 1)

    override fun showSystemMessage(message: String?) = MessageHelper.showWarningToast(message)

    /**
     * Panel height changes cause no layout change here.
     */
    override fun onPanelHeightChanged(height: Int) {}

    override fun onGiftPanelHidden() = hideGiftPanel()

    // A gift given from the panel goes to the room as its gift line.
    override fun onGiftGiven(receiverId: String?, receiverName: String?, gift: GiftInfo, count: Int, result: CheckResult) {
        // Resolves the same activity-scoped view model that setupGift observes.
        val giftViewModel by viewModels<LiveGiftViewModel>()
        giftViewModel.sendGift(receiverId, receiverName, gift, count, result.appendGiftMsg)
    }

    private fun hideWidget() {
        supportFragmentManager.findFragmentById(R.id.widget_frame)?.let {
            // Removal is committed at once, so a showWidgetFragment call right after finds the
            // frame empty.
            supportFragmentManager.commitNow {
                setReorderingAllowed(true)
                remove(it)
            }
        }
    }

    private fun hideGiftPanel() {
        // The inclusive pop removes the panel's entry and anything stacked above it, then the
        // bottom bar returns.
        supportFragmentManager.popBackStack(GiftPanelFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        setBottomBarVisible(true)
    }

    private fun openPrivinix() {
        // Opens with the privinix room from the current state snapshot.
        LiveRoomPrivinixActivity.start(this, true, false, false, liveViewModel.state.value.privinixRoom)
    }

    private fun sendAtMessage(placeholder: String = "") {
        InputDialogFragment.newInstance(placeholder).show(supportFragmentManager, null)
    }

    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        titleBinding.run {
            closeButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = insets.top
            }
        }
        binding.bottomAppBar.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = insets.bottom
        }
        return insets
    }


    override fun onTagUser(userName: String?) {
        binding.root.setDrawerAnimate(false)
        // A null name still gives the text "@"; drawer animation is turned off before the input
        // dialog opens.
        sendAtMessage("@${userName.orEmpty()}")
    }

    override fun onPrivateChat(info: UserInfo?, userName: String?) {
        openPrivateChat(this, info, userName)
    }

    fun onUserClicked(userId: String?) {
    }

    fun onUserLongClicked(userId: String?) {
    }

    override fun onSendGift(userId: String?, userName: String?, songKeyId: Long) {
        // A name picked in the popup is routed back through onTagUser.
        SignTipPopupWindow.show(this, userId, userName, songKeyId) {
            onTagUser(it)
        }
    }

    private fun onFragmentResult(result: Bundle) {
        // Unknown actions or a missing "action" key are ignored.
        when (result.getString("action")) {
            "HideGiftPanel" -> {
                hideGiftPanel()
            }

            "SongBook" -> {
                openPrivinix()
            }

        }
    }

    /** Moves between the room screen and the pages opened from it. */
    object ViewerNavigator {
        /** Leaves the room: the room screen finishes (see exitLive). */
        fun open(activity: Activity) = LiveActivity.exitLive(activity)

        /** Brings the room screen back over the page that was opened from it. */
        fun openViewer(activity: Activity) = LiveActivity.launch(activity)
    }

    /** Opening a room, under the name the Java room list calls (LiveActivity.Companion.start). */
    object Companion {
        @JvmStatic
        fun start(activity: Activity, roomId: String) = with(Launcher) { activity.openRoom(roomId) }
    }

    /**
     * Every starter adds CLEAR_TOP, which clears activities above an existing LiveActivity in the
     * task; whether that instance gets onNewIntent or is recreated depends on its launch mode.
     */
    companion object Launcher {

        /**
         * Gives outside code the header and user bindings, which only exist after onCreate.
         */
        fun titleBindingStatic(activity: LiveActivity): RoomHeaderBinding = activity.titleBinding

        fun userBindingStatic(activity: LiveActivity): UserBinding = activity.userBinding

        /**
         * No extras, so onNewIntent takes no action and does not reconnect; the room screen just
         * comes back to the front.
         */
        fun launch(activity: Activity) {
            Intent(activity, LiveActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.also {
                activity.startActivity(it, null)
            }
        }

        fun exitLive(activity: Activity) {
            Intent(activity, LiveActivity::class.java)
                .apply {
                    putExtra("live#action", "exit_live")
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }.also {
                    activity.startActivity(it, null)
                }
        }

        fun openWithUserTag(activity: Activity, userName: String) {
            Intent(activity, LiveActivity::class.java)
                .apply {
                    putExtra("live#action", "tag_user")
                    putExtra("live#data", userName)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }.also {
                    activity.startActivity(it, null)
                }
        }

        fun Activity.openRoom(roomId: String) {
            Intent(this, LiveActivity::class.java)
                .apply {
                    // The id is stored as an Int; onNewIntent reconnects only for values above
                    // zero that differ from the current room.
                    putExtra("live#room_id", roomId.toIntOrZero())
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }.also {
                    startActivity(it, null)
                }
        }

        fun openPrivateChat(activity: Activity, info: UserInfo?, userName: String?) {
            // With no user info nothing happens; the nickname is preferred over the passed name.
            if (info == null) return
            val name = info.nickName ?: userName
            // Chat opens only for users the protocol service reports in the room; otherwise an
            // alert explains why.
            val isOk = ProtocolService.getInstance().isUserInRoom(info.userId)
            if (!isOk) {
                // With no name the alert uses the "user not in room" string resource and an empty
                // message; with a name the resource id is 0 and the message is formatted with that
                // name.
                val isEmpty = name == null || name.isEmpty()
                val msgId1 = if (isEmpty) R.string.live_room_chat_private_user_no_in_room else null
                val msgId2 = if (name.isNullOrEmpty()) null else R.string.live_room_chat_private_no_in_room
                val message = if (msgId2 != null) activity.getString(msgId2, name) else ""
                activity.showAlertDialog(
                    R.string.dia_prompt_str,
                    contentRes = msgId1 ?: 0,
                    content = message,
                    rightTextRes = R.string.dia_ok_str
                )
            } else {
                // Disabled state, user name and room level come from the current live info at the
                // moment of the call.
                val room = ProtocolService.getInstance().roomInfo.observeLiveInfo().value
                room.let {
                    LivePrivateChatActivity.start(activity, it.isDisabled, it.userName, it.curRoomLevel, info.userId, info.avatar, info.nickName, info.gender)
                }
            }
        }
    }
}
