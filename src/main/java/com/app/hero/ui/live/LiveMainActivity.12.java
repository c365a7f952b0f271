package com.app.hero.ui.live;

import app.live.adpoint.AdPointBanner;
import app.live.adpoint.AdPointLoader;
import app.bgmusic.BgmPlayer;
import app.bgmusic.GiftEffectManager;
import app.bgmusic.GalnoTecManager;
import app.bgmusic.LiveResourceManager;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.Md5Util;
import app.util.Prefs;
import app.util.ScheduledTask;
import app.util.StorageUtil;
import app.util.TextLayout;
import app.util.AppUtils;
import app.util.Logger;
import app.util.DrawableCache;
import app.util.MessageHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import app.listener.TabListener;
import app.listener.ClickListener;

import app.listener.RoomEventListener;
import com.app.hero.ui.R;
import com.app.hero.ui.SongListActivity;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconLoader;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import app.live.adapter.ChatAdapterType3;
import app.live.adapter.SongEventListener;
import app.live.adapter.LiveMsgAdapter;
import app.live.adapter.ChatAdapterType5;
import app.live.adapter.ChatAdapterType2;
import app.live.adapter.EffectController;
import app.live.adapter.VoiceAdapter;
import app.live.adapter.MsgAdapter;
import app.live.adapter.VipSeatAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.dialog.PopupController;

import app.live.gift2.GiftPanelHost;
import app.live.gift2.LiveRoomBottomGiftView;

import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.CarShopDialog;
import app.carshop.dialog.CountdownTimer;
import app.carshop.dialog.RequestListener;
import app.carshop.dialog.MoreMenuDialog;
import app.carshop.dialog.MicVolumeDialog;
import app.carshop.dialog.SongBuyDialog;
import app.carshop.dialog.SongEditDialog;

import app.reward.OnlineRewardPanel;

import app.gift2.RoomInfo;
import app.gift2.FriendInfo;
import app.gift2.SongMeta;
import app.gift2.GiftMessage;
import app.gift2.TagInfo;
import app.gift2.UserInfo;

import app.chat.ChatMicListener;
import app.chat.ChatRecordCallback;
import app.chat.VoiceRecorder;
import app.chat.VoicePlayer;

import app.live.LiveManager;
import app.live.LiveAlbumPresenter;

import app.ui.gift.GiftListener;
import app.refresh.RefreshListener;
import app.speedtest.NetworkOptimizer2;
import app.speedtest.SpeedTestListener;
import app.record.RecordStateListener;
import app.voice.VoiceInputPanel;
import app.note.image.KeyboardUtil;
import app.honor.HonorManager;
import app.track.ActivityTracker;
import app.statusbar.StatusBarUtil;
import app.message.RoomMessageCenter;
import app.notify.NotificationCenter;
import app.room.RoomStateHolder;
import app.intent.ActivityResultDispatcher;

/**
 * Main live-room screen. It registers itself as the listener for most of its own views, dialogs
 * and room callbacks, so many of the interface methods below are entered from outside this class.
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener, GiftListener, RefreshListener, RequestListener, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatMicListener, ChatRecordCallback, MsgAdapter.MsgAdapterListener, VoiceAdapter.VoiceAdapterListener, View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicrophoneHeadFragment.LinkMicrophoneListener, RecordStateListener, SvgaIconListener, OnlineRewardPanel.PanelHost, GiftPanelHost {

    /**
     * Static, so it is shared across instances. It is true from onCreate until onDestroy, and
     * onDestroy reads it before clearing it.
     */
    private static boolean isRoomActive;
    private static boolean isRoomOpened;
    /**
     * Public static reference. onDestroy clears it so it does not outlive the screen.
     */
    public static PhotoImgsActivity.PhotoListener photoListener;
    private String recordPath;
    private ActionReceiver actionReceiver;
    private FriendInfo currentSong;
    private NetworkOptimizer2 chatManager2;
    private final int configFlag;
    private boolean isCollected;
    private String roomKey;
    private String currentUserId;
    public RoomInfo roomInfo;
    private InputMethodManager inputMethodManager;
    private CountdownTimer countdownTimer;
    private PopupController popupController;
    private boolean connected;
    private OnlinePlayerLrcView lrcView;
    private RelativeLayout topLayout;
    public boolean animating;
    private LiveMsgAdapter chatAdapter;
    public VipSeatAdapter favoriteAdapter;
    public EffectController effectController;
    private ChatAdapterType2 chatAdapterType2;
    private ChatAdapterType3 chatAdapterType3;
    private ChatAdapterType5 chatAdapterType5;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<GiftMessage> giftMessages;
    private ArrayList<SongMeta> songMetas;
    private EditText inputEdit;
    private LinearLayout bottomBar2;
    private boolean hasPendingLayout;
    private RoomRoundProgressBar roundProgressBar;
    private CarShopDialog carShopDialog;
    private BgmPlayer bgmPlayer;
    private OnlineRewardPanel dialogManager;
    public LiveAlbumPresenter musicPlayer;
    private ArrayList<TagInfo> tagList;
    private Button addSongButton;
    private ImageView inviteIcon;
    private String anchorId;
    private Handler delayHandler;
    private Handler mainHandler;
    private VoiceRecorder voiceRecorder;
    private VoicePlayer voicePlayer;
    private boolean voiceEnabled;
    private ScheduledTask scheduledTask;
    private LiveRoomBottomGiftView giftView;
    public boolean isAdmin;
    private boolean isLiveMessageAllowed;
    private boolean isEditMode;
    private Lock chatLock;
    private SvgaIconLoader svgaIconLoader;
    private WebViewController webDialog;
    private boolean isWebReady;
    private SongBuyDialog songBuyDialog;
    private SongEditDialog priviNixEditDialog;
    private MicVolumeDialog micVolumeDialog;
    private boolean isJoinedMicrophone;
    private AdPointLoader adPointView;
    private Handler messageHandler;
    private Handler uiHandler;
    private Runnable uiRunnable;
    private BroadcastReceiver headsetReceiver;
    private BroadcastReceiver roomEventReceiver;
    private Handler timerHandler;
    private Runnable timerRunnable;
    private VoiceInputPanel voiceInputPanel;
    private MoreMenuDialog dialogPanel;

    @Override
    public void onClick(View view) {
        // While the dialogManager popup is showing, every tap handled here is ignored.
        if (dialogManager.isPopupShowing()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ivExit:
                checkLeaveRoom();
                break;
            case R.id.ivMore:
                // This and the other connected checks block the action until onEnterSuccess sets
                // connected; onDisConnected clears it again.
                if (!connected) {
                    return;
                }

                updateRoomConfig();
                break;
            case R.id.ivHead:
                openUserMenu(roomKey, LiveManager.getInstance().getCurrentSong());
                break;
            case R.id.iv_collection:
                if (isCollected) {
                    cancelCollection(currentUserId, roomKey);
                } else {
                    addCollection(currentUserId, roomKey, 0);
                }
                break;
            case R.id.iv_attent:
                FriendInfo currentSong = LiveManager.getInstance().getCurrentSong();
                if (currentSong != null && LiveManager.getInstance().getCurrentSingerId() != null) {
                    // When hasPendingLayout is true the tap cancels attention on the current
                    // singer; otherwise it starts attending asynchronously. Both paths need a
                    // current song and a singer id.
                    if (hasPendingLayout) {
                        cancelAttention(currentSong.getName(), LiveManager.getInstance().getCurrentSingerId());

                    } else {
                        getAttentionController().attendAsync(LiveManager.getInstance().getCurrentSingerId(), false);
                    }
                }

                break;
            case R.id.iv_chrous:
                FriendInfo currentSong2 = LiveManager.getInstance().getCurrentSong();
                if (LiveManager.getInstance().getCurrentSingerId() != null && currentSong2 != null) {
                    String uuId = LiveManager.getInstance().getCurrentSingerId();

                    // Mode 2 is passed when the current user is the singer, and 3 otherwise.
                    // currentUserId is dereferenced here, so it must be non-null once a singer id
                    // exists.
                    LiveChorusChooseActivity.start(this, TextLayout.isNotBlank(uuId) && currentUserId.equals(uuId) ? 2 : 3, roomInfo.roomCode, currentSong2.getIid(), currentSong2.getRank(), currentSong2.getRank());
                }
                break;
            case R.id.ivKFriend:
                if (!connected) {
                    return;
                }

                // The K-friend screen opens only while connectState2 is positive.
                if (LiveManager.getInstance().connectState2 > 0) {
                    LiveKFriendActivity.start(this, roomInfo.roomId, roomInfo, 2, isAdmin);
                }
                break;
            case R.id.ivPriviNix:
                if (!connected) {
                    return;
                }

                // A live owner gets the buy dialog. Any earlier instance is dismissed first, so
                // only one is ever shown. Auction rooms open the song list with request code 1000.
                if (LiveManager.getInstance().isLive() && LiveManager.getInstance().isOwner()) {
                    if (songBuyDialog != null) {
                        songBuyDialog.dismiss();
                    }
                    songBuyDialog = new SongBuyDialog(this);
                    songBuyDialog.show();
                } else if (roomInfo.isAuction) {
                    SongListActivity.startSongList(this, 1000, null, AppUtils.getStringRes(R.string.auction_actor), true);
                } else {
                    LiveRoomPrivinixActivity.start(this, true, false, isAdmin, false);
                }
                break;
            case R.id.ivPrivinixEdit:
                // Priority: singing opens the edit dialog, being queued opens mic volume, and
                // anything else opens the player settings.
                if (LiveManager.getInstance().isPresentSinging()) {
                    if (priviNixEditDialog != null) {
                        priviNixEditDialog.dismiss();
                    }
                    priviNixEditDialog = new SongEditDialog(this);
                    priviNixEditDialog.show();
                } else if (LiveManager.getInstance().isInQueue()) {
                    if (micVolumeDialog != null) {
                        micVolumeDialog.dismissDialog();
                    }
                    micVolumeDialog = new MicVolumeDialog(this, false);
                    micVolumeDialog.showDialog();
                } else {
                    showPlayerSettings();
                }
                break;
            case R.id.ivInput:
                if (!connected) {
                    return;
                }

                boolean canSpeak = LiveManager.getInstance().canSpeak();

                if (canSpeak) {
                    // An active voice recording is stopped before the text input is shown.
                    if (voiceInputPanel != null && voiceInputPanel.isRecording()) {
                        voiceInputPanel.setRecording(false);
                    }
                    showChatInput();
                    switchTab(1);
                    showEmojiPanel();
                    setQueueVisible(true);
                }
                break;
            case R.id.emojiIv_layout:
                if (!connected) {
                    return;
                }

                if (isEditMode) {
                    leaveSessionIfActive();
                } else {
                    hideEmojiPanel();
                }
                break;
            case R.id.etInput:
                leaveSessionIfActive();
                break;
            case R.id.ivStopSong:
                showStopSingDialog();
                break;
            case R.id.ivGift:
                if (!connected) {
                    return;
                }

                String name = null;
                String userId = null;
                FriendInfo currentSong3 = LiveManager.getInstance().getCurrentSong();
                // With no current song, or no user id on it, the gift view is built with null
                // target id and name. The name prefers the room user's nickname over the song's
                // name.
                if (currentSong3 != null && currentSong3.getUserId() != null) {
                    userId = currentSong3.getUserId();
                    UserInfo friend = LiveManager.getInstance().findUser(userId, null);
                    name = friend != null ? friend.getNickname() : currentSong3.getName();
                }
                releasePlayerTask();
                setGiftVisible(false);
                RelativeLayout giftRoot = (RelativeLayout) findViewById(R.id.gift_list_layout);
                // A new gift view is created on every tap. Back handling in onKeyDown drops the
                // reference once the view reports it has closed.
                giftView = new LiveRoomBottomGiftView(this, this, giftRoot, userId, name);
                giftView.show();
                break;
            case R.id.voice_chat_iv:
                if (!LiveManager.getInstance().canSpeak()) {
                    return;
                }

                // Toggles between typing and voice. The icon shows the mode the next tap switches
                // to: the keyboard icon while in voice mode, the voice icon while typing.
                if (inputEdit.getVisibility() == View.VISIBLE) {
                    inviteIcon.setImageResource(R.drawable.keyboard);
                    inputEdit.setVisibility(View.GONE);
                    addSongButton.setVisibility(View.VISIBLE);
                    KeyboardUtil.hide(inputEdit, this);
                } else {
                    inviteIcon.setImageResource(R.drawable.voice);
                    addSongButton.setVisibility(View.GONE);
                    inputEdit.setVisibility(View.VISIBLE);
                    inputEdit.requestFocus();
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputEdit, 0);
                    }
                }
                break;
            case R.id.quick_message_iv:
                if (isBottomBarVisible()) {
                    setQuickMessageVisible(false);
                    inputEdit.requestFocus();
                    showChatInput();
                } else {
                    setQuickMessageVisible(true);
                    hideChatInput();
                }
                break;
            case R.id.clear_word_iv:
                resetChatInput();
                break;
            case R.id.send_msg_btn:
                if (!LiveManager.getInstance().canSpeak()) {
                    return;
                }
                // Whitespace-only text is never sent; the input is just reset. Text over 200, as
                // measured by getGbkLength, is rejected with a toast and left in the box.
                if (inputEdit.getText() != null && inputEdit.getText().toString().trim().length() > 0) {
                    if (AppUtils.getGbkLength(inputEdit.getText().toString()) > 200) {
                        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
                        return;
                    }
                    sendChatText(inputEdit.getText().toString());

                } else {
                    resetChatInput();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The tracker is attached before anything else runs in this screen.
        ActivityTracker.Companion.getInstance().attach(this);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.getInstance().debugLog("intent.toURI = " + getIntent().toURI());
        // The per-user cache is initialised before the views that may read it.
        DataCache.Companion.init(StorageUtil.Companion.getUserId());
        DrawableCache.getInstance().clear();
        // Set before initViews so that anything created there sees an active room.
        isRoomActive = true;
        setContentView(R.layout.room_main_layout);
        StatusBarUtil.setup(this);
        svgaIconLoader = new SvgaIconLoader(this, this);
        // Only a stored value of 1 applies the earphone setting; a missing key reads as 0 and
        // skips it.
        if (Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1) {
            applyEarphoneSetting();
        }
        LiveManager.getInstance().setRoomListener(this);
        // Cleared again in onDestroy.
        RoomMessageCenter.getInstance().setListener(this);
        NotificationCenter.getInstance().addObserver(this, "updateLiveUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // The same receiver is registered for two actions. A single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(roomEventReceiver, new IntentFilter("signInKRoom"));
        registerReceiver(roomEventReceiver, new IntentFilter("notify_konline_reward_res"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupController != null) {
            popupController.dismiss();
        }
        if (carShopDialog != null && carShopDialog.isShowing()) {
            carShopDialog.dismiss();
        }
        Logger.kLog("Live destory 1");
        RoomStateHolder.Companion.getInstance().clear();
        // The identity check compares against the room this screen was given. A different current
        // room means the teardown below is skipped.
        RoomInfo currentRoom = LiveManager.getInstance().getCurrentRoom();
        // shared room state is only torn down while this screen still owns the current room
        if (isRoomActive && roomInfo == currentRoom) {
            LiveResourceManager.Companion.getInstance().release();
            GiftEffectManager.Companion.getInstance().clearEffects();
            LiveManager.getInstance().getAudioEngine().release();
            LiveManager.getInstance().leaveRoom();
            Logger.kLog("Live destory 4");
        }
        Logger.kLog("Live destory 4.1");
        // The static flags are cleared only after the ownership check above has read isRoomActive.
        // Moving this line earlier would skip the room teardown.
        isRoomActive = false;
        isRoomOpened = false;
        // dialogManager is dereferenced without a check, here and in onClick, so it must be set
        // during onCreate.
        dialogManager.release();
        Logger.kLog("Live destory 5");
        photoListener = null;
        if (chatManager2 != null) {
            chatManager2.release();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        Logger.kLog("Live destory 6");
        RoomMessageCenter.getInstance().setListener(null);
        if (uiHandler != null && uiRunnable != null) {
            uiHandler.removeCallbacks(uiRunnable);
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.removeCallbacksAndMessages(null);
        }
        Logger.kLog("Live destory 7");
        // The queue is cleared while holding chatLock, so it cannot interleave with other code
        // that holds the same lock.
        chatLock.lock();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        chatLock.unlock();
        Logger.kLog("Live destory 8");
        if (delayHandler != null) {
            // These handlers are nulled after clearing, so later null checks skip them.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        Logger.kLog("Live destory 9");
        if (lrcView != null) {
            lrcView.release();
        }
        // bgmPlayer and voicePlayer are released without null checks, so both must exist by the
        // time the screen is destroyed.
        bgmPlayer.release();
        Logger.kLog("Live destory 10");
        if (chatAdapter != null) {
            chatAdapter.release();
        }
        Logger.kLog("Live destory 11");
        if (chatAdapterType3 != null) {
            chatAdapterType3.release();
        }
        Logger.kLog("Live destory 12");
        if (favoriteAdapter != null) {
            favoriteAdapter.release();
        }
        Logger.kLog("Live destory 13");
        if (effectController != null) {
            effectController.release();
        }
        Logger.kLog("Live destory 14");
        if (chatAdapterType2 != null) {
            chatAdapterType2.release();
        }
        Logger.kLog("Live destory 15");
        if (chatAdapterType5 != null) {
            chatAdapterType5.release();
        }
        Logger.kLog("Live destory 16");
        if (scheduledTask != null) {
            scheduledTask.cancel();
            scheduledTask = null;
        }
        Logger.kLog("Live destory 17");
        voicePlayer.release();
        Logger.kLog("Live destory 18");
        // Both receivers were registered in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(roomEventReceiver);
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        Logger.kLog("Live destory 19");
        // The lists are emptied and nulled; code using them afterwards must null-check.
        if (chatMessages != null) {
            chatMessages.clear();
            chatMessages = null;
        }
        Logger.kLog("Live destory 20");
        if (giftMessages != null) {
            giftMessages.clear();
            giftMessages = null;
        }
        Logger.kLog("Live destory 21");
        if (songMetas != null) {
            songMetas.clear();
            songMetas = null;
        }
        Logger.kLog("Live destory 22");
        if (tagList != null) {
            tagList.clear();
            tagList = null;
        }
        releasePlayerTask();
        Logger.kLog("Live destory 23");
        AppUtils.unbindDrawables(findViewById(R.id.baseRootLayout));
        Logger.kLog("Live destory 24");
    }

    @Override
    public void onDisConnected() {
        isWebReady = false;
        connected = false;
        FriendInfo currentSong = LiveManager.getInstance().getCurrentSong();
        if (currentSong != null) {
            // The current singer is removed before the room state is reset, while the current song
            // can still be read.
            LiveManager.getInstance().removeSinger(currentSong.getUserId());
        }
        resetRoomState();
        if (chatManager2 != null) {
            chatManager2.release();
            // The mic-join flag is reset only when a chatManager2 exists.
            isJoinedMicrophone = false;
            // Posted to the UI thread so the audio release runs there, whatever thread delivered
            // the disconnect.
            runOnUiThread(() -> releaseAudio());
            Logger.kLog("######### cancelCheck Net Fast");
        }
    }

    @Override
    public void onEnterSuccess() {
        Logger.kLog("AutoReconnect++++>>> LiveMainActivity onEnterSuccess()");
        if (roomInfo != null) {
            LiveResourceManager.Companion.getInstance().checkUpdate(roomInfo.versionName, roomInfo.versionCode);
        }
        GiftEffectManager.Companion.getInstance().initEffects();
        isWebReady = false;
        dismissProgress();
        // Enables the actions gated on connected in onClick.
        connected = true;
        if (roomInfo != null && !LiveManager.getInstance().isChorusOn()) {
            // Skipped while chorus is on.
            uiHandler.sendEmptyMessageDelayed(106, 1000L);
        }
        resetPendingRefresh();
        refreshMessages();
        // The ad loader is created only once per screen, only when a positive refresh interval is
        // configured, and only while no banner is showing. The interval is converted from seconds
        // to milliseconds, so 30 gives 30000.
        if (roomInfo != null && roomInfo.adRefreshSeconds > 0 && adPointView == null && !AdPointBanner.Companion.isShowing()) {
            adPointView = new AdPointLoader((ConstraintLayout) findViewById(R.id.ktv_room_ad_point_layout), this);
            adPointView.scheduleRefresh(roomInfo.adRefreshSeconds * 1000);
        }
        GalnoTecManager.Companion.getInstance().setSdk(LiveManager.getInstance().getOkeLive());
        HonorManager.Companion.getInstance().start();
        LiveManager.getInstance().restartAudio();
    }

    @Override
    public void onExitLm(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2) {
        onQueueSong(queueSong);
        refreshMessages();
        scheduleHideRoomInfo();
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f9, float f10) {
        // Flings are ignored during an animation. This method never consumes the event.
        if (animating) {
            return false;
        }
        if (motionEvent != null && motionEvent2 != null) {
            if ((motionEvent.getY() - motionEvent2.getY()) > AppUtils.dipToPx(this, 15)) {//向上滑动
                return false;
            }
            motionEvent2.getY();
            motionEvent.getY();
            AppUtils.dipToPx(this, 15);
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the Enter key's ACTION_UP sends. Returning false leaves the event unconsumed in
        // every case.
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        {
            if (inputEdit.getText() != null && inputEdit.getText().toString().trim().length() > 0) {

                // Same 200 limit as the send button. An over-limit message keeps the input bar
                // open.
                if (AppUtils.getGbkLength(inputEdit.getText().toString()) > 200) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.msg_send_over_msg));
                    return false;
                }
                sendChatText(this.inputEdit.getText().toString());
                // The emoji panel closes before the input bar, mirroring the back-key order.
                if (isEditMode) {
                    closeEmojiPanel();
                    setEditMode(false);
                }
                closeInputBar();
                resetChatInput();
            } else {
                resetChatInput();
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.getInstance().debugLog("onKeyDown");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // 24 and 25 are KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN. Both adjust the music stream
        // with the system volume UI shown and are consumed here.
        if (keyCode != 24) {
            if (keyCode != 25) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Back closes, in order: the input bar, the gift view, the more-menu dialog,
                    // and only then asks about leaving the room.
                    if (bottomBar2.getVisibility() == View.VISIBLE) {
                        if (isEditMode) {
                            closeEmojiPanel();
                        }
                        closeInputBar();
                        return true;
                    } else if (giftView != null) {
                        // Back is consumed even when the gift view does not close; the reference
                        // is dropped only once it reports closing.
                        if (giftView.onBackPressed()) {
                            giftView = null;
                        }

                        return true;
                    } else if (dialogPanel != null && dialogPanel.isShowing()) {
                        dialogPanel.hide();
                        dialogPanel = null;
                        return true;
                    } else {
                        return checkLeaveRoom();
                    }
                }
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLmSwitch(QueueSong queueSong, QueueUser queueUser) {
        if (queueSong == null) {
            return;
        }
        FriendInfo friendInfo = currentSong;
        if (friendInfo != null) {
            // Only applied when the switch is for this screen's own current song, matched by iid.
            if (friendInfo.getIid() == queueSong.iid) {
                isLiveMessageAllowed = queueSong.lmSwitch;
                currentSong.setLmSwitch(isLiveMessageAllowed);
                onQueueSong(queueSong);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Recording needs the press-to-speak button, voice enabled and a ready recorder. The 100
        // ms buzz happens even when the owner is then refused.
        if (view.getId() == R.id.press_speak_btn && voiceEnabled && voiceRecorder.isReady()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                // VibrationEffect exists from API 26; older devices use the plain duration
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibe = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);
                    vibrator.vibrate(vibe);
                } else {
                    vibrator.vibrate(100);
                }
            }
            if (LiveManager.getInstance().isOwner()) {
                MessageHelper.showShortToast("演唱过程中不能发送语音");
            } else {
                showPendingDialog();

                // ".spx" is hashed together with the date and anchorId rather than appended, so
                // the stored name is only the hash.
                recordPath = Md5Util.stringMd5(new Date().toString() + anchorId + ".spx");
                voiceRecorder.startRecord(AppUtils.getChatMessageCachePath(recordPath, anchorId), this);
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to an existing instance are handed to the dispatcher instead of
        // restarting the screen.
        ActivityResultDispatcher.getInstance().dispatch(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rotation stops while paused. The web dialog is paused only when it is showing.
        musicPlayer.autoRotate = false;
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.onPause();
        }
    }

    @Override
    public void onRecordIsOpend() {
        Logger.getInstance().debugLog("开始演唱 1111");
        if (isLiveRoomMode()) {
            applySingingSettings();
        }
    }

    private final class ActionReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Every broadcast received here reapplies the device volume ratio to the room.
            LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio());
        }
    }

}
