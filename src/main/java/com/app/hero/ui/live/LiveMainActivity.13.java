package com.app.hero.ui.live;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import app.chorus.download.UserSession;
import adapter.ChatAdapterCallback;
import adapter.ChatAdapterType3;
import app.live.adapter.LiveMsgAdapter;
import app.live.adapter.SongEventListener;
import adapter.SongListCallback;
import app.live.adapter.VipSeatAdapter;
import audio.VocalVolumeController;
import bgmusic.BgmPlayer;
import app.bgmusic.GalnoTecManager;
import chat.ChatEventListener;
import chat.ChatListener;
import chat.ChatSettings;
import clipboard.ClipboardHelper;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.dialog.ReportHelper;
import emotion.EmotionData;
import app.ui.gift.GiftListener;
import app.live.gift2.GiftPanelHost;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.live.LiveAlbumPresenter;
import app.live.LiveManager;
import app.gift2.Badge;
import app.gift2.ChatBgItem;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.RoomInfo;
import app.gift2.SongInfo;
import app.gift2.SongMeta;
import app.gift2.UserInfo;
import music.MusicPlayer;
import refresh.RefreshListener;
import app.reward.OnlineRewardPanel;
import roomdialog.BgMusicHelper;
import app.carshop.dialog.DialogCallback;
import app.carshop.dialog.MoreMenuDialog;
import roomdialog.PlaylistDialog;
import app.carshop.dialog.RequestListener;
import scoreboard.ScoreboardDialog;
import session.SessionListener;
import app.speedtest.NetworkOptimizer2;
import app.speedtest.SpeedTestListener;
import tracker.SingTracker;
import app.util.AppUtils;
import util.Logger;
import app.util.MessageHelper;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.family.FamilyRoomSetupActivity;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.app.hero.ui.live.kt.UserInfoTask;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.app.hero.ui.webview.WebViewDialog;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;

public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener, GiftListener, RefreshListener, RequestListener, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatListener, ChatEventListener, ChatAdapterCallback.Listener, SongListCallback.Listener, View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicrophoneHeadFragment.LinkMicrophoneListener, SessionListener, SvgaIconListener, OnlineRewardPanel.PanelHost, GiftPanelHost {

    private static boolean isRoomOpen;
    private static boolean atRoom;
    public static PhotoImgsActivity.PhotoListener photoListener;
    private OnlinePlayerLrcListView lrcListView;
    private OnlinePlayerLrcListView lrcListViewSecond;
    private LinearLayout bgmLayout;
    private LinearLayout chatContainer;
    private EmotionData emotionData;
    private final String logTag;
    private final int tabIndex;
    private final int minHeight;
    private final int maxHeight;
    private final int bannerHeight;
    private final int maxCount;
    private final int sizeLimit;
    private final int countLimit;
    private final int lyricLineCount;
    private float effectVolume;
    private int pitchOffset;
    private float dragDistance;
    private String roomKey;
    private String currentUserId;
    public RoomInfo roomInfo;
    private GestureDetector gestureDetector;
    private MoreMenuDialog giftModel;
    private boolean isLoading0;
    private boolean isLoading1;
    private boolean connected;
    private OnlinePlayerLrcView lrcView;
    private RelativeLayout topLayout;
    public boolean animating;
    private BaseRecyclerView songListView;
    private View emptyView;
    private LinkMicrophoneHeadFragment chorusAdapter;
    private LiveMsgAdapter chatAdapter;
    public ChatAdapterType3 chatAdapterType3;
    public VipSeatAdapter favoriteAdapter;
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<GiftMessage> chorusSongs;
    private ArrayList<SongMeta> seatList;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout leftPanel;
    private TextView titleText;
    private ImageView avatarView3;
    private RoomRoundProgressBar progressBar;
    private View challengeBadge;
    private ReportHelper reportDialog;
    private boolean chatVisible;
    public final int maxItems2;
    public int currentTab;
    private TextView countText;
    private View bottomDivider;
    private WebViewController webDialog2;
    private boolean isGiftPanelOpen;
    private boolean flinging;
    private BgmPlayer bgmPlayer;
    private OnlineRewardPanel dialogManager;
    public LiveAlbumPresenter musicPlayer;
    private final int initialRoomType;
    private ArrayList<ChatBgItem> backgroundList;
    private boolean isEditMode;
    private int orientation;
    private Lock chatLock;
    private WebViewDialog webDialog;
    private BgMusicHelper bgMusicHelper;
    private boolean isLoaded;
    private TextView lyricView;
    private boolean chatPaused;
    private boolean isHeartbeatOn;
    private Handler uiHandler;
    private Runnable pendingRunnable;
    private boolean isActivityVisible;

    @Override
    public void onReqLm(QueueSong song, QueueUser badge) {
        onQueueSong(song);
        // The divider is shown only when the queued song belongs to the current user, that user is
        // presenter, and the tab is not 5.
        if (currentUserId.equals(song.userId) && LiveManager.getInstance().isPresenter() && currentTab != 5) {
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        // ChatSettings is marked active unless the current song has type 5.
        super.onResume();
        musicPlayer.autoRotate = true;
        musicPlayer.startAlbumThread();

        FriendInfo currentSong = LiveManager.getInstance().getCurrentSong();
        if (currentSong == null || currentSong.getType() != 5) {
            ChatSettings.setActive(HeroApplication.getInstance(), true);
        }

        VocalVolumeController.Companion.getInstance().attach(this);
        // atRoom is true from onResume until onStop, so it tells whether this screen is on screen
        // in the room.
        LiveMainActivity.atRoom = true;
        Logger.kLog(">>>>>>>>>>>>> onResume: isAtRoom = " + LiveMainActivity.atRoom);
        LiveManager.getInstance().bindActivity(this);
        LiveManager.getInstance().registerListener(this);
        LiveManager.getInstance().registerCallback(this);
        MusicPlayer.getInstance().resume();
        // The chat adapter is refreshed and scrolled to the bottom only once connected.
        if (this.connected) {
            updateAdapter();
            scrollChatToBottom();
        }
        // The static listener is re-pointed to this instance on every resume.
        LiveMainActivity.photoListener = this;
        registerEmotionListener();
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.onPause();
        }
        if (bgMusicHelper != null) {
            bgMusicHelper.HostSingChangeBgMusicNotification();
        }
        LiveManager.getInstance().getChatList().refresh();
        // Lyric guidance is re-evaluated on each resume. It is shown only when a mode is active,
        // the user is not live, and the lead-sing config is enabled.
        if (isAnyModeActive() && !LiveManager.getInstance().isLive() && GalnoTecManager.helper.getConfig().isEnabled()) {
            lyricView.setVisibility(View.VISIBLE);
        } else {
            lyricView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Logger.getInstance().debugLog("onSingleTapUp ");
        if (leftPanel.getVisibility() == View.VISIBLE) {
            if (isEditMode) {
                hideEmojiPanel2();
            }
            showChatInput2();
        } else {
            if (animating) {
                return false;
            }
            // With the gift panel open, the top bar is hidden only when no mode is active.
            if (isGiftPanelOpen) {
                showBottomBarAnimation();
                if (!isAnyModeActive()) {
                    hideTopBarAnimation();
                }
            } else {
                showRoomInfoAnimation();
                showTopBarAnimation();
            }
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LiveMainActivity.atRoom = false;
        Logger.kLog(">>>>>>>>>>>>> onStop: isAtRoom = " + LiveMainActivity.atRoom);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // While the reward popup is showing, no touch is handled or consumed here.
        if (dialogManager.isPopupShowing()) {
            return false;
        }
        if (songListView == view && currentTab == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {//滑动消息 5秒不刷新
                this.flinging = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
                this.flinging = false;
            }
            // Every touch on the list cancels the pending 113 message first, so at most one is
            // queued and a new touch restarts the 5000 ms wait.
            uiHandler.removeMessages(113);
            if (chatAdapter != null) {
                this.chatPaused = false;
                // Only an up or pointer-up clears flinging, so the list is marked paused and 113
                // is scheduled only after a finger lifts, never mid-drag. Other actions, such as
                // cancel, leave flinging as it was.
                if (!this.flinging) {
                    this.chatPaused = true;
                    uiHandler.sendEmptyMessageDelayed(113, 5000);
                }
            }
            // Returns false so the list still gets the event and scrolls itself.
            return false;
        }
        // A down on the press-to-speak button turns on voice routing. From then on every touch, on
        // any view, goes to onVoiceTouch before any other branch is checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.press_speak_btn) {
            isHeartbeatOn = true;
        }
        if (isHeartbeatOn) {
            onVoiceTouch(view, event);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.etInput) {
            scrollToLastItem();
            if (isEditMode) {
                leaveSessionIfActive();
            }
            // Consumes the down on the input field, so the view does not handle that touch itself.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && view.getId() == R.id.emojiIv_layout) {
            scrollToLastItem();
            return true;
        } else if (musicPlayer.isAlbumView(view)) {
            if (gestureDetector == null) {
                return false;
            }
            return gestureDetector.onTouchEvent(event);
        } else if (bgmPlayer.isBgmView(view)) {
            if (view == bgmLayout && event.getAction() == MotionEvent.ACTION_DOWN && leftPanel.getVisibility() == View.VISIBLE) {
                if (isEditMode) {
                    hideEmojiPanel2();
                }
                showChatInput2();
            }
            return bgmPlayer.onBgmTouch(view, event);
        } else if (view == songListView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (leftPanel.getVisibility() == View.VISIBLE) {
                    if (isEditMode) {
                        hideEmojiPanel2();
                    }
                    showChatInput2();
                    return true;
                }
            }
        } else if (view == lrcListView || ((view == chatContainer && chatContainer.getVisibility() != View.GONE) || (view == lrcListViewSecond))) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onPageSelected(int position) {
        // While the left panel is open, a page change only closes the emoji panel and input state
        // and returns. No tab action runs.
        if (leftPanel.getVisibility() == View.VISIBLE) {
            if (isEditMode) {
                hideEmojiPanel2();
                setQueueVisible(false);
            }
            showChatInput2();
            return;
        }
        // Tab 4 items may be full UserInfo objects or bare Long ids. A Long is wrapped in a new
        // UserInfo that carries only the id.
        int i = currentTab;
        if (i == 4) {
            if (favoriteAdapter != null && favoriteAdapter.getItems().size() > 0 && position < favoriteAdapter.getItems().size()) {
                UserInfo favoritedUserInfo = null;
                Object userInfo = favoriteAdapter.getItems().get(position);
                if (userInfo instanceof UserInfo) {
                    favoritedUserInfo = (UserInfo) userInfo;
                } else if (userInfo instanceof Long) {
                    long favoritedId = ((Long) userInfo).longValue();
                    favoritedUserInfo = new UserInfo();
                    favoritedUserInfo.setUserId(favoritedId + "");
                }
                if (favoritedUserInfo != null) {
                    notifyRoomMessage(roomKey, favoritedUserInfo);
                }
            }
        } else if (i == 3) {
            if (chatAdapterType3 != null && chatAdapterType3.getItems().size() > 0 && position < chatAdapterType3.getItems().size()) {
                UserInfo userInfo = (UserInfo) chatAdapterType3.getItems().get(position);
                notifyRoomMessage(roomKey, userInfo);
            }
        } else if (i == 2) {
            if (seatList != null && seatList.size() > position) {
                // The seat's count is set to 0 before the adapter refresh, so the list redraws
                // with the reset value.
                seatList.get(position).setCount(0);
                updateAdapter();
                // If reading any seat field throws, the exception is ignored and no private chat
                // is opened.
                try {
                    String userId = seatList.get(position).getUserId();
                    String artist = seatList.get(position).getArtist();
                    String title = seatList.get(position).getTitle();
                    int status = seatList.get(position).getStatus();
                    openPrivateChat(userId, artist, title, status, "100");
                } catch (Exception e2) {
                }
            }
        } else {
            if (i == 1 && chatMessages != null && chatMessages.size() > position) {
                GiftMessage presenceInfo = chatMessages.get(position);
                // On tab 1, only message types 4, 7 and 8 open a private chat.
                if ((presenceInfo == null || presenceInfo.getType() != 4) && presenceInfo.getType() != 7 && presenceInfo.getType() != 8) {
                    return;
                }
                if (presenceInfo != null) {
                    // If the current user sent the message, the other party is looked up by the
                    // message's user id; otherwise it is looked up by the sender id.
                    SongMeta songMeta = findUserByName((currentUserId == null || !currentUserId.equals(presenceInfo.getSendUserId())) ? presenceInfo.getSendUserId() : presenceInfo.getUserId());
                    if (songMeta != null) {
                        openPrivateChat(songMeta.getUserId(), songMeta.getArtist(), songMeta.getTitle(), songMeta.getStatus(), "100");
                    }
                }
            }
        }
    }

    @Override
    public void onSendGift(String userId, String text, long presenceInfo) {
        // A non-zero id selects the song by id; zero falls back to looking it up by user id.
        SongInfo songInfo = presenceInfo != 0 ? LiveManager.getInstance().getSongById(presenceInfo) : LiveManager.getInstance().findSongById2(userId);
        if (userId == null || text == null || roomInfo == null) {
            return;
        }
        LiveGiftTypeActivity.start(this, userId, text, roomInfo, songInfo, null, 3);
    }

    @Override
    public void onIndexSelected(int index) {
        int i = this.currentTab;
        if (i == 2) {
            handleMessageItem(chorusSongs.get(index));
        } else if (i == 1) {
            handleMessageItem(chatMessages.get(index));
        } else if (i == 4) {
            // Out-of-range indexes and non-UserInfo items are ignored. A profile opens only for
            // users with a non-empty tag.
            if (favoriteAdapter != null && index >= 0 && index < favoriteAdapter.getItems().size()) {
                Object userInfo = favoriteAdapter.getItems().get(index);
                if (userInfo instanceof UserInfo) {
                    UserInfo musicUserInfo = (UserInfo) userInfo;
                    if (musicUserInfo.getTag() != null && musicUserInfo.getTag().length() > 0) {
                        showUserProfile(musicUserInfo.getBadge(), musicUserInfo.getUserId(), musicUserInfo.getLevel(), musicUserInfo.getDisplayName(), 2);
                    }
                }
            }
        }
    }

    @Override
    public void onSeatUpdated(FriendInfo currentSong, GiftMessage song) {
        Logger.getInstance().debugLog("**************Activity onStartSing");
        chatVisible = true;
        lyricView.setVisibility(View.GONE);
        if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            challengeTimeView.setOnLiveState(chatVisible);
        }
        if (currentSong != null) {
            // A newly started song resets the room effect volume and pitch to 0.
            if (roomInfo != null && roomInfo.effect != null) {
                roomInfo.effect.setVolume(0);
                roomInfo.effect.setPitch(0);
            }
            refreshAddSongButton();
            if (isAnyModeActive()) {
                isActivityVisible = true;
                showTopBarAnimation();
            }
            musicPlayer.onAuctionChanged(currentSong.getAuctionState());
            SongInfo currentSong3 = LiveManager.getInstance().getCurrentSong2();
            // Lyrics load only when the song has no video and the song owner is in the queue.
            if ((currentSong3 == null || !currentSong3.hasVideo()) && LiveManager.getInstance().isUserInQueue(currentSong.getOwnerId())) {
                loadLyricAsync();
            }
            runRefreshTask();
            refreshCurrentSong();
            if (isLiveRoomMode() && !LiveManager.getInstance().isLive()) {
                updateSingGuide(currentSong3.getSongSourceType(), currentSong3.getSongLrcType(), currentSong3.getSongId());
            }
            SingTracker.shared.getInstance().finish();
        }
        updateMsgAdapter(song);
        // The bottom bar is visible only while no mode is active.
        setBottomVisible(!isAnyModeActive());

        refreshMessages();
    }

    @Override
    public void onError(String msg) {
        MessageHelper.dismissProgress();
        this.isLoaded = false;
    }

    public void loadCurrentUser() {
        // The loading flag is set before the user id is read and the room data load starts.
        LiveManager.getInstance().loading = true;
        this.currentUserId = UserSession.getInstance().getUserId();
        loadRoomData();
    }

    // Dispatches a menu or web action by its key; unknown keys are opened as URLs.
    @Override
    public void onWebAction(String action) {
        if (action.equals("http://ktv_room_scoreboard")) {
            new ScoreboardDialog(this).show();
        } else {

            if (ClipboardHelper.resolveTag("USER_CUSTOM_PLSIT").equals(action)) {
                new PlaylistDialog(this).show();
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_RANK").equals(action)) {
                openBrowseWebView();
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_INFO").equals(action)) {
                LiveRoomInfoActivity.launch(this, roomInfo, 2);
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_SET").equals(action)) {
                // Room type 2 opens the family setup screen; every other type opens the live room
                // setup screen.
                if (roomInfo.roomType == 2) {
                    FamilyRoomSetupActivity.start(this, roomInfo, 1);
                } else {
                    LiveRoomSetupActivity.start(this, roomInfo, 1);
                }
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_SHARE").equals(action)) {
                showSeatPanel();
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_REPORT").equals(action)) {
                // The report helper is created once. Its report info is set only at creation, so
                // later reports reuse the first user id and room key.
                if (reportDialog == null) {
                    reportDialog = new ReportHelper(this);
                    reportDialog.setReportInfo(currentUserId, null, 2, 1, roomKey, "0", null, "0");
                }
                reportDialog.showReasonDialog();
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_CUT_LINE").equals(action)) {
                // Network optimisation runs only if it never ran (time 0) or more than
                // hostCacheTime ms have passed since the last run. Otherwise a toast shows, or a
                // warning if room data has not loaded yet.
                if (roomInfo != null && (NetworkOptimizer2.lastOptimizeTime == 0 || (NetworkOptimizer2.lastOptimizeTime > 0 && System.currentTimeMillis() - NetworkOptimizer2.lastOptimizeTime > NetworkOptimizer2.hostCacheTime))) {
                    startNetworkOptimize(true);
                } else {
                    if (roomInfo != null) {
                        Toast.makeText(this, "已优化", Toast.LENGTH_SHORT).show();
                    } else {
                        MessageHelper.showWarningToast("数据加载中，请稍候再使用该功能!");
                    }
                }
            } else if (ClipboardHelper.resolveTag("LIVE_HOUSE_CHAT_BACKGROUND").equals(action)) {
                showImagePicker();
            } else {
                // One controller is created lazily and reused for every URL opened here.
                if (webDialog2 == null) {
                    webDialog2 = new WebViewController(this);
                }
                webDialog2.openUrl(action, null);
            }
        }
        // The menu dialog is dismissed after any action, including unknown ones.
        if (giftModel != null) {
            giftModel.dismissDialog();
        }
    }

    @Override
    public synchronized void onUserMicOpen(GiftMessage friendInfo, boolean micStatus) {
        // The refresh runs 500 ms later on the handler. The lock only guards posting the task, not
        // the refresh itself.
        uiHandler.postDelayed(() -> refreshGiftState(friendInfo, micStatus), 500L);
    }

    public void updateLiveUserInfo(Object task) {
        if (!(task instanceof UserInfoTask)) {
            return;
        }
        UserInfoTask userTask = (UserInfoTask) task;
        if (userTask.getUserInfo() == null) {
            return;
        }
        Logger.kLog("updateLiveUserInfo: " + userTask.getExtra());
        // The current song is read once, so every branch below tests against the same snapshot
        // even if the manager changes it meanwhile.
        FriendInfo currentSong2 = LiveManager.getInstance().getCurrentSong();
        // This method may run off the main thread. All view work is posted through runOnUiThread,
        // while manager updates run on the calling thread.
        runOnUiThread(() -> dispatchSongUpdate(userTask));
        // The extra string can carry several tags, and each check below is independent. One task
        // can therefore trigger several of these branches.
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.lmKey())) {
            String userId = userTask.getUserInfo().getUserId();
            if (currentSong2 != null && currentSong2.isRoomAdmin(userId)) {
                LiveManager.getInstance().addLocalUser(userTask.getUserInfo(), userTask.getVersion());
                LiveManager.getInstance().sendLinkMicAcceptMsg(userTask.getUserInfo());
            } else if (currentSong2 != null && currentSong2.isMicUser(userId)) {
                LiveManager.getInstance().addLocalUser(userTask.getUserInfo(), userTask.getVersion());
                runOnUiThread(() -> sendMicRequestMsg(userTask));
            }
        }
        // Applies only when the user is in the current song's mic list. A missing list or song
        // skips it.
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.lmListKey()) && currentSong2 != null && currentSong2.getMicList() != null && currentSong2.getMicList().contains(userTask.getUserInfo().getUserId())) {
            LiveManager.getInstance().addLocalUser(userTask.getUserInfo(), userTask.getVersion());
            runOnUiThread(() -> {
                updateMsgAdapterType5(userTask);
            });
        }
        if (userTask.getExtra().contains("|KtvHonorUserInfo?")) {
            Iterator<SongInfo> it = LiveManager.getInstance().getSongList().iterator();
            while (it.hasNext()) {
                SongInfo currentSong4 = it.next();
                String key = KtvUserInfoQueue.Companion.honorUserKey(currentSong4.getUpdateTime());
                if (userTask.getExtra().contains(key)) {
                    GiftMessage msg = LiveManager.getInstance().buildHonorMessage(currentSong4, userTask.getUserInfo());
                    boolean isSelf = false;
                    // The song counts as the current one when its update time equals the current
                    // song's user id. Only then is the user record updated.
                    if (currentSong2 != null && currentSong4.getUpdateTime() == currentSong2.getUserId()) {
                        isSelf = true;
                    }
                    if (isSelf) {
                        LiveManager.getInstance().updateUser(userTask.getUserInfo());
                    }
                    boolean selfSong = isSelf;
                    runOnUiThread(() -> showGiftMessage(msg, userTask, selfSong));
                }
            }
        }
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.honorListKey(0L))) {
            LiveManager.getInstance().updateUser(userTask.getUserInfo());
            runOnUiThread(() -> updatePlayerInfo(userTask));
        }
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.privateChatKey())) {
            runOnUiThread(() -> handlePrivateChatUser(userTask));
        }
        if (userTask.getExtra().contains("|KtvChorusUserInfo?")) {
            Iterator<SongInfo> it3 = LiveManager.getInstance().getSongList().iterator();
            while (it3.hasNext()) {
                SongInfo currentSong5 = it3.next();
                // The prefix is built per song from its update time. For example, an update time
                // of 42 gives "|KtvChorusUserInfo?42&", and appending user id u1 gives
                // "|KtvChorusUserInfo?42&u1".
                String chorusPrefix = "|KtvChorusUserInfo?" + currentSong5.getUpdateTime() + "&";
                if (userTask.getExtra().contains(chorusPrefix)) {
                    // A user already in the song's merged tags is skipped, so no chorus message is
                    // built for them.
                    boolean containTag = currentSong5.getMergedTags() == null ? false : currentSong5.getMergedTags().contains(userTask.getUserId());
                    if (!containTag) {
                        // When this song matches the current song, the message depends on whether
                        // the extra names this user after the prefix: their own exit if so,
                        // otherwise a removal message that also names the song's live user.
                        if (currentSong2 != null && currentSong5.getUpdateTime() == currentSong2.getUserId()) {
                            String chorusUser = chorusPrefix + userTask.getUserId();
                            if (userTask.getExtra().contains(chorusUser)) {
                                GiftMessage gMsg = LiveManager.getInstance().buildSystemMessage(userTask.getUserInfo(), currentSong5.getSongName(), R.string.live_room_chorus_exit_msg_pub);
                                runOnUiThread(() -> showChorusExitMessage(gMsg));
                            } else {
                                UserInfo user = new UserInfo(currentSong5.getLiveUserId(), currentSong5.getLiveUserName());
                                GiftMessage gMsg = LiveManager.getInstance().buildSongMessage(userTask.getUserInfo(), user, currentSong5.getSongName(), R.string.live_room_chorus_exit_msg_pub_be);
                                runOnUiThread(() -> showChorusRemovedMessage(gMsg));
                            }
                        } else if (currentSong5.getSecondTags() != null && currentSong5.getSecondTags().contains(userTask.getUserId())) {
                            LiveManager.getInstance().sendSystemMessage(currentSong5.getSongName(), userTask.getUserInfo().getUserId(), userTask.getUserInfo().getNickName(), userTask.getUserInfo().getLevel(), currentSong5.getLiveUserId(), currentSong5.getLiveUserName(), currentSong5.getLiveUserKlv(), AppUtils.getStringRes(R.string.live_room_chorus_request_msg));
                        } else if (currentUserId != null && currentSong5.getLiveUserId() != null && currentUserId.equals(currentSong5.getLiveUserId())) {
                            String chorusUser = chorusPrefix + userTask.getUserId();
                            if (userTask.getExtra().contains(chorusUser)) {
                                LiveManager.getInstance().sendSystemMessage(currentSong5.getSongName(), userTask.getUserInfo().getUserId(), userTask.getUserInfo().getNickName(), userTask.getUserInfo().getLevel(), currentSong5.getLiveUserId(), currentSong5.getLiveUserName(), currentSong5.getLiveUserKlv(), AppUtils.getStringRes(R.string.live_room_chorus_exit_msg));
                            }
                        }
                    }
                }
            }
        }
        if (userTask.getExtra().contains("|KtvDeleteUserInfo?") || userTask.getExtra().contains("|KtvDeleteUserInfo|")) {
            // The "?" form of the delete tag passes true and the "|" form passes false. Both forms
            // notify.
            boolean async = userTask.getExtra().contains("|KtvDeleteUserInfo?");
            LiveManager.getInstance().notifyBeShotOff(userTask.getUserInfo(), async);
        }
        // Applies only when the task is about the current user. It copies their profile fields
        // into roomInfo.
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.updateKey()) && currentUserId != null && userTask.getUserInfo().getUserId().equals(currentUserId)) {
            roomInfo.ownerName = userTask.getUserInfo().getNickName();
            roomInfo.ownerLevel = userTask.getUserInfo().getLevel();
            roomInfo.ownerRank = userTask.getUserInfo().getRank();
            roomInfo.ownerCharm = userTask.getUserInfo().charm;
            roomInfo.ownerWealth = userTask.getUserInfo().wealth;

            String signUrl = userTask.getUserInfo().getSignature();
            // The badge is rebuilt only for a non-empty signature that differs from the stored
            // one. Otherwise the existing signature and badge stay.
            if (signUrl != null && signUrl.length() > 0 && !signUrl.equals(roomInfo.ownerSignature)) {
                roomInfo.ownerSignature = signUrl;
                roomInfo.ownerBadge = new Badge(signUrl, "", userTask.getUserInfo().getAvatarUrl(), false);
            }
        }
        // When the task's user owns the current song, they are added locally before the room info
        // is applied on the UI thread.
        if (currentSong2 != null && currentSong2.getOwnerId().equals(userTask.getUserInfo().getUserId())) {
            LiveManager.getInstance().addLocalUser(userTask.getUserInfo(), userTask.getVersion());
            runOnUiThread(() -> applyRoomInfo(currentSong2, userTask));
        }
    }

}
