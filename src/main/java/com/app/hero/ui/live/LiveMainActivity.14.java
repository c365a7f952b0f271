package com.app.hero.ui.live;

import app.chorus.download.UserSession;
import app.live.adapter.LiveMsgAdapter;
import adapter.LiveRepository;
import adapter.MicUserAdapter;
import adapter.OnlineUserAdapter;
import adapter.ResourceTextHelper;
import app.live.adapter.SongEventListener;
import adapter.SongMetaAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import app.api.LiveApiClient;
import app.api.ProfileData;
import app.api.RoomApi;
import bgmusic.BackgroundItem;
import app.bgmusic.BlackListManager;
import chat.ChatListener;
import chat.Flow;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.kt.UserInfoTask;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.live.view.SvgaIconLoader;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.page.live.LiveActivity;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.ui.gift.GiftListener;
import app.gift2.Badge;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import gift2.SeatInfo;
import app.gift2.SongInfo;
import app.gift2.SongMeta;
import app.gift2.TagInfo;
import app.gift2.UserInfo;
import giftpanel.GiftPanelDialog;
import app.live.gift2.GiftPanelHost;
import java.util.ArrayList;
import java.util.Map;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.data.LrcParser;
import pay.PayInfo;
import app.carshop.dialog.DialogCallback;
import popup.LiveItemType;
import app.carshop.dialog.RequestDialog;
import popup.RoomInfoDialog;
import refresh.RefreshListener;
import request.RequestBuilder;
import app.reward.OnlineRewardPanel;
import app.live.LiveAlbumPresenter;
import app.live.LiveManager;
import session.SessionListener;
import app.speedtest.SpeedTestListener;
import app.util.AppUtils;
import app.util.DeviceInfo;
import app.util.Logger;
import app.util.MessageHelper;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener,
        GiftListener, RefreshListener, LiveItemType, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback,
        View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener,
        View.OnLongClickListener, ChatListener, Flow, ResourceTextHelper.Callback, LiveRepository.Callback,
        View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicrophoneHeadFragment.LinkMicrophoneListener,
        SessionListener, SvgaIconListener, OnlineRewardPanel.PanelHost, GiftPanelHost {
    private static boolean cachedFlag;
    public static PhotoImgsActivity.PhotoListener photoListener;
    private ImageView coverView;
    private boolean roomReady;
    private final String roomName;
    private final String roomCode;
    private final int lineHeight;
    private final int iconSize;
    private final int maxItems;
    private final int minItemWidth;
    private final int maxItems2;
    private final int lyricLineCount;
    private final int familyTabType;
    private final String currentUserName;
    private int pendingAction;
    private int backAction;
    private LinearLayout roomInfoLayout;
    private String roomKey;
    private int giftLayerIndex;
    private String currentUserId;
    private RoomApi dialogHolder;
    public RoomInfo roomInfo;
    private RequestDialog giftPanel;
    private ConfirmDialog confirmDialog;
    private LiveApiClient rankModel;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private LrcParser lrcParser;
    private String lastSongTitle;
    private Animation roomInfoHideAnim;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    public boolean animating;
    private LiveMsgAdapter chatAdapter;
    public MicUserAdapter micUserAdapter;
    private SongMetaAdapter songMetaAdapter;
    private OnlineUserAdapter onlineUserAdapter;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<GiftMessage> chorusSongs;
    private ArrayList<SongMeta> seatList;
    private FrameLayout bottomGiftContainer;
    private RelativeLayout giftLayout;
    private EditText inputEdit;
    private RoomRoundProgressBar progressBar;
    private View challengeBadge;
    private boolean chatVisible;
    private int challengeSeconds;
    public final int tabNormal;
    public final int tabChat;
    public int currentTab;
    private TextView chatTabText;
    private TextView countText;
    private RoomInfoDialog roomInfoDialog;
    private int panelHeight;
    private int roomInfoHeight;
    private boolean flinging;
    private OnlineRewardPanel dialogManager;
    public LiveAlbumPresenter musicPlayer;
    private final int lyricsMode;
    private ImageView micIcon;
    private LinearLayout quickMessageLayout;
    private Map<Integer, ArrayList<TagInfo>> quickMessageMap;
    private Button speakButton;
    private String lastMessage;
    private boolean speakPressed;
    private boolean speaking;
    private LinearLayout bottomBar;
    private RelativeLayout bottomLayout;
    private long lastClickTime;
    private GiftPanelDialog giftPanelDialog;
    private boolean isEditMode;
    private View overlayView;
    private SvgaIconLoader chatAdapter2;
    private int bottomMeasuredHeight;
    private TextView lyricView;
    private boolean chatPaused;
    private boolean scrolling;
    private Runnable heartbeatTask;
    private boolean isConnected;
    private Handler mainHandler2;
    private Handler uiHandler;
    private Runnable cleanupRunnable;
    private boolean micOn;
    private Runnable pendingRunnable;

    /**
     * Routes each incoming room message by type. The early returns decide which types never reach
     * the chat list. Type 18 is dropped before any state changes. Type 9 goes only to the reward
     * panel. Type 6 sent by the current user is dropped, because it is already known locally.
     */
    @Override
    public void onUserShow(GiftMessage chatText) {
        if (chatText == null)
            return;
        if (chatText.getType() == 18) return;
        if (chatText.getType() == 9) {
            this.dialogManager.handleGift(chatText);
            return;
        }
        // The null check on currentUserId here lets a missing session fall through instead of
        // failing on equals.
        if (chatText.getType() == 6 && currentUserId != null && currentUserId.equals(chatText.getSendUserId())) {
            return;
        }
        boolean showPlay = false;
        // Cleared on every message that gets this far, so a message shown before with the flag set
        // is not kept hidden by the checks below.
        chatText.isHidden = false;
        FriendInfo hostInfo = LiveManager.getInstance().getCurrentSong();
        // Type -1 only carries the current user's own price, worth and owner data. It is stored in
        // LiveManager and the auction info is rebound if the current song has one. It is never
        // added to the chat.
        if (chatText.getType() == -1) {// 1.set self info
            LiveManager.getInstance().setSelfInfo(chatText.getActorPrice(), chatText.getWorth(), chatText.getOwnerId(), chatText.getOwnerName());
            if (hostInfo != null && hostInfo.getAuctionInfo() != null) {
                this.musicPlayer.bindAuctionInfo(hostInfo.getAuctionInfo());
            }
            return;
        }
        // For a viewer (not the owner) while a song is active, type 3 only updates the challenge
        // countdown. A gift time that does not parse becomes 0, and getChallengeSeconds then
        // returns 0.
        if (hostInfo != null && chatText.getType() == 3 && !LiveManager.getInstance().isOwner()) {
            this.challengeSeconds = AppUtils.parseIntOrZero(chatText.getGiftTime());
        } else if (chatText.getType() != 1 || chatText.getMsgShowValue() == 0) {
            // A car animation is only considered when the show value is 0 and someone other than
            // the current user sent the message.
            boolean showCar = chatText.getMsgShowValue() == 0 && !currentUserId.equals(chatText.getSendUserId());
            if (chatText.isSelfMessage()) {
                if (chatText.getSendUserId().equals(currentUserId)) return;
                // Entrance effects run only while roomInfo.state is 0. In any other state the
                // message produces no animation.
                if (roomInfo != null && roomInfo.state == 0) {
                    if (chatText.isPlayTitleLevelAnim()) {
                        UserInfo ph = LiveManager.getInstance().findUser(chatText.getSendUserId());
                        // If the sender is not found in LiveManager, seat index 0 is used, so the
                        // first queue slot supplies the seat info.
                        int seat = ph != null ? ph.getSeatIndex() : 0;
                        SeatInfo seatInfo = LiveManager.getInstance().getSongQueue().get(seat);
                        if (seatInfo != null) {
                            String songPath = UserSession.getInstance().getSongPath(chatText.getSendUserId());
                            String carIconUrl = null;
                            String title = null;
                            // The car icon and title are passed on only when showCar holds.
                            // Otherwise the request is built with nulls for both.
                            if (showCar && chatText.getCarInfo() != null) {
                                carIconUrl = chatText.getCarInfo().getIconUrl();
                                title = chatText.getCarInfo().getTitle();
                            }
                            // The result tells whether the combined entrance already covered the
                            // car. It decides whether the plain car animation below still runs.
                            showPlay = handlePurchaseCheck(RequestBuilder.instance.build(seatInfo, carIconUrl, title, songPath, chatText.getSendUserName()), showCar);
                        }

                    }
                    // Fallback so a car is shown exactly once: only when no combined entrance was
                    // played.
                    if (!showPlay && showCar) {
                        showCarAnimation(chatText.getCarInfo());
                    }
                }
            } else {
                if (chatText.getType() == 5) {
                    // The car plays only when getNewCarMsg is below 1. Type 5 still reaches
                    // updateMsgAdapter below, because it is not type 10.
                    if (showCar && chatText.getNewCarMsg() < 1) { // play car
                        if (roomInfo != null && roomInfo.state == 0) {
                            showCarAnimation(chatText.getCarInfo());

                        }
                    }
                }
                // Type 10 is never added to the chat. Only system messages (user id "-1") from
                // other users with MUTE_ON or MUTE_OFF content trigger onMuteChanged.
                if (chatText.getType() == 10) {
                    if (chatText.getUserId().equals("-1") && !chatText.getSendUserId().equals(currentUserId)) {
                        if ("MUTE_ON".equals(chatText.getMsgContent()) || "MUTE_OFF".equals(chatText.getMsgContent())) {
                            onMuteChanged(chatText.getSendUserId());
                        }
                    }
                } else {
                    updateMsgAdapter(chatText);
                }
            }
        }
    }

    @Override
    public void onNameClick(String openTabNumber, GiftMessage self) {
        Logger.getInstance().debugLog("**************onShowUserInfo");
        // "-1" on a type 5 message opens the song picker with the sender's first level, or 0 when
        // the level list is null or empty. A numeric value opens the user popup. Any other value
        // is ignored.
        if ("-1".equals(openTabNumber) && self != null && self.getType() == 5) {
            int lv = (self.getUserlvArrays() != null && self.getUserlvArrays().size() > 0) ? self.getUserlvArrays().get(0) : 0;
            showSongPicker(self.getCarInfo(), self.getSendUserId(), lv, null, 2);
        } else if (AppUtils.isNumeric(openTabNumber)) {
            showPopupDialog(null, openTabNumber, null, roomKey);
        }
    }

    @Override
    public void openQuickMessages() {
        Intent intent = new Intent(this, AddLiveQuickMessageActivity.class);
        // Request code 5 identifies this result when it returns to the activity.
        startActivityForResult(intent, 5);
    }

    public void showBottomBarAnimation() {
        if (roomInfoHideAnim == null) {
            // Built once from the panelHeight at the first call. It slides down by that many
            // pixels (ABSOLUTE), and later changes to panelHeight do not affect it.
            roomInfoHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, this.panelHeight);
            roomInfoHideAnim.setDuration(500L);
            roomInfoHideAnim.setAnimationListener(this);
        }
        challengeBadge.startAnimation(roomInfoHideAnim);
    }

    @Override
    public void onTouch2(MotionEvent ev) {
        // Touches are handled only on tab 1. Other tabs leave the auto-scroll timer untouched.
        if (currentTab != 1) return;
        Logger.kLog("-------> onItemTouch ,action=" + ev.getAction());
        // Down, pointer-down and move mark the list as being dragged. Up and pointer-up clear it.
        // Other actions, such as cancel, keep the previous flag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_POINTER_DOWN
                || ev.getAction() == MotionEvent.ACTION_MOVE) {
            this.flinging = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP) {
            this.flinging = false;
        }
        // Any pending scroll-back is cancelled on every touch, so the 5 s delay counts from the
        // last lift. Example: lift at 0 s, touch at 3 s, lift at 4 s scrolls back at 9 s.
        uiHandler.removeMessages(113);
        Logger.kLog("------->  onItemTouch listViewContent, isFlingListView:" + this.flinging + ",action:" + ev.getAction());
        if (chatAdapter == null) return;
        // chatPaused is true only while a scroll-back is pending after the finger is lifted.
        this.chatPaused = false;
        if (!this.flinging) {
            Logger.kLog("-------> onItemTouch msg:LISTVIEW_TO_LAST");
            this.chatPaused = true;
            // scroll the chat list back to its last item after a pause
            uiHandler.sendEmptyMessageDelayed(113, 5000L);
        }
    }

    @Override
    public void onNoticeMessage(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
        // A notice replaces the lyric line, so the lyric view is hidden while notices are shown.
        if (lyricView.getVisibility() == View.VISIBLE) {
            lyricView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the room in place. Lists are cleared first and the cleared lists are then handed to
     * the adapters, so no stale rows are drawn. Panels are released and nulled so the next use
     * creates fresh ones.
     */
    @Override
    public void onRoomReset() {
        musicPlayer.reset();
        ArrayList<GiftMessage> messages = chatMessages;
        if (messages != null) {
            messages.clear();
            LiveMsgAdapter adapter = chatAdapter;
            if (adapter != null) {
                adapter.updateMessages(chatMessages);
                chatAdapter.refresh();
            }
        }
        ArrayList<GiftMessage> songs = chorusSongs;
        if (songs != null) {
            songs.clear();
        }
        ArrayList<SongMeta> seats = seatList;
        if (seats != null) {
            seats.clear();
            SongMetaAdapter adapter = songMetaAdapter;
            if (adapter != null) {
                adapter.setItems(seatList);
                songMetaAdapter.refresh();
            }
        }
        GiftPanelDialog panelDialog = this.giftPanelDialog;
        if (panelDialog != null) {
            panelDialog.release();
            this.giftPanelDialog = null;
        }
        RequestDialog panel = giftPanel;
        if (panel != null) {
            panel.release();
            giftPanel = null;
        }
        setCurrentMode(1);
        resetPlayer();
        // The listener and user id are set again before initRoom so that initialisation sees the
        // current session.
        LiveManager.getInstance().setRoomListener(this);
        currentUserId = UserSession.getInstance().getUserId();
        initRoom();
    }

    public void hideTopBarAnimation() {
        // With the mic on, nothing animates. The bar and the lyric line are hidden immediately.
        if (this.micOn) {
            Logger.kLog("hideTopBarAnimation  myMicIsOn roomInfoLayout => GONE");
            lyricView.setVisibility(View.GONE);
            roomInfoLayout.setVisibility(View.GONE);
            return;
        }
        // Created once with the roomInfoHeight at that time. Only the duration is reapplied on
        // each call.
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -roomInfoHeight);
            fadeOutAnimation.setAnimationListener(this);
        }
        fadeOutAnimation.setDuration(500L);
        roomInfoLayout.startAnimation(fadeOutAnimation);
    }

    @Override
    public void onUserQueue(GiftMessage ph, QueueUser seat) {
        updateMsgAdapter(ph);
        refreshMessages();
    }

    @Override
    public void onBackAction() {
        // pendingAction is set to 3 for every back action. Only values 1 and 2 finish the
        // activity. Values 4 and 5 only cancel work.
        pendingAction = 3;
        if (backAction == 1) {
            finish();
        } else if (backAction == 2) {
            if (dialogHolder != null) {
                dialogHolder.shutdown();
            }
            finish();
        } else if (backAction == 4) {
            if (rankModel != null) rankModel.releaseClient();
        } else if (backAction == 5) {
            BlackListManager.Companion.getInstance().cancelRequests();
        }
        // Reset so that a repeated back press does not rerun the same action. Unknown values are
        // just cleared.
        backAction = 0;
    }

    public void showTopBarAnimation() {
        // While isConnected is set, the top bar stays as it is.
        if (isConnected) return;
        uiHandler.removeCallbacks(this.heartbeatTask);
        if (this.micOn) {
            Logger.kLog("showTopBarAnimation myMicIsOn roomInfoLayout => VISIBLE");
            roomInfoLayout.setVisibility(View.VISIBLE);
            // The lyric line shows only when not live, the user is owner or on stage, and the
            // background feature is enabled.
            if (!LiveManager.getInstance().isLive() && isLiveRoomMode() && BackgroundItem.helper.getInstance().isEnabled())
                lyricView.setVisibility(View.VISIBLE);
            else
                lyricView.setVisibility(View.GONE);
            return;
        }
        if (fadeInAnimation == null) {
            // fillAfter keeps the bar at its final position once the slide ends.
            fadeInAnimation = new TranslateAnimation(0.0f, 0.0f, (-roomInfoHeight), 0.0f);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(this);
        }
        Logger.kLog("showTopBarAnimation  roomInfoLayout => VISIBLE");
        fadeInAnimation.setDuration(500L);
        // Padding is cleared before showing so the slide starts from a known layout.
        roomInfoLayout.setPadding(0, 0, 0, 0);
        roomInfoLayout.setVisibility(View.VISIBLE);
        roomInfoLayout.startAnimation(fadeInAnimation);
    }

    private static void suspendOnlineActivities() {
        LiveManager.getInstance().clearPendingMessages();
    }

    private static void onSeatChanged(int bt) {
    }

    private void handlePlayerState(PayInfo ph, int state) {
        if (state == 1) {
            this.requestRoomEntry(ph);
        }
    }

    private void sendMessageToPeer(GiftMessage giftMessage, boolean type2) {
        this.chatAdapter2.loadIcon(giftMessage, type2);
    }

    private static void openActivity(Activity activity, String roomKey, int position) {
        // Only position 1 opens a room. Other positions do nothing.
        if (position == 1) {
            LiveActivity.ViewerNavigator.openRoom(activity, roomKey);
        }
    }

    private void setQueueVisible(boolean queueVisible) {
        isEditMode = queueVisible;
    }

    private void showSongInfo(ProfileData profileData) {
        this.showPopupDialog(profileData.signature, profileData.name, profileData.avatarUrl, roomKey);
    }

    private void onQueueSong(QueueSong song) {
        mainHandler2.sendEmptyMessage(0);
    }

    private void showGiftMessage(GiftMessage gift, UserInfoTask userInfoTask, boolean chatPressed) {
        this.onUserEnter(gift, userInfoTask.getUserInfo(), chatPressed);
    }

    private boolean isBottomBarVisible() {
        return quickMessageLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isLiveRoomMode() {
        return LiveManager.getInstance().isOwner() || LiveManager.getInstance().isOnStage();
    }

    private boolean isAnyModeActive() {
        return LiveManager.getInstance().isOwner() || LiveManager.getInstance().isOnStage() || LiveManager.getInstance().isInQueue();
    }

    private void onMessageVc(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    /**
     * True only for room type 3 with a positive level. The level is not compared against anything
     * else.
     */
    private boolean canSpeakAtLevel(int minHigh) {
        RoomInfo info = this.roomInfo;
        return info != null && info.type == 3 &&
                minHigh > 0;
    }

    private void onMessageWc(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    private static void releaseResources() {
        MessageHelper.dismissProgress();
    }

    private void postNcUpdate() {
        runOnUiThread(() -> this.resetRoomState());
    }

    private void postOcUpdate(boolean ocMode) {
        // The margin update runs 70 ms later on the main thread, not immediately.
        new Handler(Looper.getMainLooper()).postDelayed(() -> this.updateLayoutMargins(ocMode), 70L);
    }

    private void clearScrolling() {
        this.scrolling = false;
    }

    private void refreshBoard() {
        this.initTitleViews();
    }

    private void refreshTopBar() {
        this.showTabView();
    }

    private void onEmptyAction() {
    }

    private void showNotice(String notify) {
        this.showNoticeText(notify);
    }

    private static void releaseAudio() {
        MessageHelper.dismissProgress();
    }

    private void showRoomMessage(FriendInfo friendInfo, String isUse) {
        this.parseAndShowLrc(friendInfo.getTimeMs(), isUse, null);
    }

    private void updateSongPanel() {
        this.lrcView.setLyric(this.lrcParser, null, 0);
    }

    private void updateLyricsPanel(FriendInfo friendInfo) {
        this.mulLrcView.setLyric(this.lrcParser, friendInfo.getLyrics());
    }

    private void updateStaticLyrics() {
        this.staticLrcView.setLyric(null, lastSongTitle, 3);
    }

    @Override
    public void onSeatUpdate(UserInfo friendInfo) {
        notifyRoomMessage(roomKey, friendInfo);
    }

    @Override
    public void onStateUnchanged() {
    }

    /**
     * Accepted and cancelled both leave link-mic with the same arguments.
     */
    @Override
    public void onLinkMicAccepted(long userId, String dataId) {
        LiveManager.getInstance().exitLinkMic(userId, dataId, true);
    }

    @Override
    public void onLinkMicCancelled(long userId, String dataId) {
        LiveManager.getInstance().exitLinkMic(userId, dataId, true);
    }

    /**
     * Runs on the UI thread because it touches views. Both speak flags and the button are reset
     * together so the button cannot stay in the pressed state.
     */
    @Override
    public void onSpeakReleased() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveMainActivity.this.dismissLoadingDialog();
                LiveMainActivity.this.speaking = false;
                LiveMainActivity.this.speakPressed = false;
                LiveMainActivity.this.speakButton.setBackgroundResource(com.app.hero.ui.R.drawable.shape_press_speak);
                LiveMainActivity.this.speakButton.setText("按住 说话");
            }
        });
    }

    /**
     * Only the start of speech acts. The message id becomes the playing item and the list scrolls
     * to it. An end signal is ignored here.
     */
    @Override
    public void onSpeakText(String pid, boolean speaking) {
        final String text = pid;
        if (speaking) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (LiveMainActivity.this.chatAdapter != null) {
                        LiveMainActivity.this.chatAdapter.playingMsgId = text;
                        LiveMainActivity.this.chatAdapter.autoScroll = true;
                        LiveMainActivity.this.chatAdapter.updateMessages(LiveMainActivity.this.chatMessages);
                        LiveMainActivity.this.chatAdapter.refresh();
                    }
                }
            });
        }
    }

    @Override
    public void onSeatTake(long userId, UserInfo userInfo) {
        LiveManager.getInstance().acceptLinkMic(userId, userInfo);
    }

    @Override
    public void onTagUser(String comment) {
        showNoticeText(comment);
    }

    @Override
    public void onMicStateChanged(boolean microphoneEnabled, boolean isMixing) {
        runOnUiThread(() -> this.releaseLrcTasks());
    }

    @Override
    public void onUserMuted(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onUserAdminSet(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onMicUser(UserInfo info, boolean count) {
        this.handleMicUser(info, count);
    }

    @Override
    public void onReconnect() {
        refreshCurrentSong();
    }

    @Override
    public void onAttentionSuccess(String comment) {
        this.onSongRemoved(comment);
    }

    @Override
    public void onUserBanned(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPositionChanged(int from, int to) {
    }

    @Override
    public void onAnimatingChanged(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void onUserRank(GiftMessage ph, SongInfo friendInfo) {
        updateMsgAdapter(ph);
    }

    @Override
    public void onUserLeft(GiftMessage ph) {
        updateMsgAdapter(ph);
    }

    @Override
    public void onRoomLevelChanged(int roomLevel) {
        addScrollOffset(roomLevel);
    }

    public void requestUser(long userId) {
        LiveManager.getInstance().requestUser(userId);
    }

    @Override
    public int getChallengeSeconds() {
        return challengeSeconds;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void setInputText(String newString) {
        this.inputEdit.setText(newString);
    }

    @Override
    public void onPanelClose() {
        this.dialogManager.close();
    }

    @Override
    public void onUserRoleChanged(GiftMessage ph, UserInfo friendInfo) {
        updateMsgAdapter(ph);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.animating = true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        Logger.kLog("-------> onDown ");
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setQuickMessageVisible(false);
        }
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) { }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) { }

    @Override
    public void onUserRequest(long userId) {
        requestUser(userId);
    }

    @Override
    public boolean canShowDialogs() {
        // Dialogs are refused once the activity is finishing or destroyed.
        return !this.isFinishing() && !this.destroyed;
    }

    @Override
    public void addOverlayView(View modal, WindowManager.LayoutParams params) {
        // The view is added on top of the existing content instead of replacing it.
        addContentView(modal, params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onMicSeatChanged(UserInfo userInfo, boolean seated) {
        updateMicSeat(userInfo, seated);
    }

    public void postUserNotice(String first, String second, String third) {
        runOnUiThread(() -> this.showUserNotice(first, second, third));
    }

    @Override
    public void onSpeakMessage(GiftMessage giftMessage, boolean isSpeakerOn) {
        if (giftMessage != null) {
            onUserSpeak(giftMessage, isSpeakerOn);
        }
    }

    public void refreshMessages() {
        runOnUiThread(() -> this.refreshScoreboard());
    }

    @Override
    public void onUserRemoved(GiftMessage ph) {
        updateMsgAdapter(ph);
    }

    @Override
    public void onCancelAttentionSuccess(String comment) {
        this.onSongCancelled(comment);
    }

    @Override
    public void setSpeakIconVisible(boolean isSpeaking) {
        this.coverView.setVisibility(isSpeaking ? View.VISIBLE : View.GONE);
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio());
        }
    }
}
