package com.app.hero.ui.live;

import adapter.ChatAdapterType2;
import adapter.ChatAdapterType3;
import adapter.ChatAdapterType5;
import adapter.EmotionCallback;
import adapter.GuestAdapter;
import app.live.adapter.LiveMsgAdapter;
import adapter.SeatAdapter;
import app.live.adapter.SongEventListener;
import app.live.adapter.VipSeatAdapter;
import app.api.LiveApiClient;
import app.api.RoomApi;
import audio.VocalVolumeController;
import car.CarAnimView;
import chat.ChatCallback;
import chat.ChatMessageListener;
import chat.GiftManager;
import app.chat.VoicePlayer;
import comment.CommentModel;
import comment.RefreshListener;
import app.bgmusic.AnimRecordStore;
import app.bgmusic.GiftSender;
import controller.MainController;
import controller.SeatModel;
import app.dialog.ConfirmDialog;
import app.dialog.ItemSelectListener;
import app.dialog.LoadingDialog;
import app.dialog.ReportHelper;
import emoji.EmotionListener;
import app.ui.gift.GiftAnimView;
import app.ui.gift.GiftListener;
import app.live.gift2.GiftPanelHost;
import input.BackKeyListener;
import app.listener.ClickListener;
import app.listener.RoomEventListener;
import app.listener.TabListener;
import app.live.LiveManager;
import liveroom.LiveMusicPlayer;
import app.data.LrcParser;
import model.CarInfo;
import app.gift2.ChatBgItem;
import app.gift2.GiftMessage;
import model.LiveSong;
import model.QueueItem;
import app.gift2.RoomInfo;
import app.gift2.SongMeta;
import model.SongState;
import app.gift2.TagInfo;
import navigation.Navigator;
import panel.CountdownTimer;
import app.carshop.dialog.DialogCallback;
import panel.ExitDialog;
import panel.LiveItemType;
import app.carshop.dialog.MoreMenuDialog;
import app.carshop.dialog.RequestDialog;
import app.carshop.dialog.UserMenuDialog;
import pay.PayInfo;
import app.payment.PaymentManager2;
import model.PrivacyConfig;
import record.SingTimer;
import record.SnapshotBuilder;
import record.SongSnapshot;
import app.reward.OnlineRewardPanel;
import app.chorus.download.UserSession;
import session.ViewerCallback;
import app.speedtest.SpeedTestListener;
import text.TextUtil;
import app.util.AppUtils;
import util.Logger;
import app.util.Prefs;
import util.TimeFormat;
import util.Toaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.hero.ui.R;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

//直播
public class LiveMainActivity extends SwipeBackActivity
        implements GestureDetector.OnGestureListener, View.OnTouchListener, View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener, ClickListener, GiftListener, RefreshListener, LiveItemType, ItemSelectListener, LoadingDialog.LoadingCallback, DialogCallback, View.OnKeyListener, AttentionController.AttentionListener, TabListener, PhotoImgsActivity.PhotoListener, View.OnLongClickListener, ChatMessageListener, ChatCallback, SeatAdapter.Callback, GuestAdapter.Callback, View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LinkMicrophoneHeadFragment.LinkMicrophoneListener, BackKeyListener, SvgaIconListener, OnlineRewardPanel.PanelHost, GiftPanelHost {
    private static boolean cachedFlag;
    public static PhotoImgsActivity.PhotoListener photoListener;

    // ***************** 常量定义 *****************
    private final  String namePlaceholder="#name#";
    private final  String carNamePlaceholder="#car_name#";
    private final  int animDelayMs =200;
    private final int typeOne  = 1;
    private final int typeThree  = 3;
    /**
     * Same value as the 5000 scale progressRunnable uses for the room progress bar.
     */
    private final int maxCount   = 5000;
    private final int giftTabType = 300;
    private final int defaultColor  = 1;
    private final int typeTwo  = 2;
    private final int typeFour  = 4;
    private final int typeEight  = 8;
    private final int typeNine  = 9;
    private final int typeEleven  = 11;
    private final int typeTwelve  = 12;
    private final int typeThirteen  = 13;
    private final int typeFifteen  = 15;
    private final int typeSixteen  = 16;
    private final int typeSeventeen  = 17;
    private final int typeEighteen  = 18;
    private final int typeTwentyOne  = 21;
    private final int typeTwentyTwo  = 22;
    private final int typeTwentyThree  = 23;
    private final int typeTwentyFour  = 24;
    private final int typeTwentyFive  = 25;
    private final int resultOne  = 1;
    private final int resultTwo  = 2;
    private final int msgReportSucc = 100;   // 举报成功
    private final int msgReportFail = 101;   // 举报失败
    private final int msgNetError = 102;   // 网络错误
    private final int msgVolumeApply = 103;   // 应用所有音量调节参数
    /**
     * Handled by uiHandler to decide the car and title entry messages.
     */
    private final int msgRoomEnter = 106;
    /**
     * Handled by uiHandler to hide the bottom bar and, when no mode is active, the top bar.
     */
    private final int msgRoomDone = 107;
    private boolean skipEnter = false;
    private final int codeOne = 1;
    private final int codeTwo = 2;
    private final int minSwipe = 3;
    private final int maxSwipe = 0;
    private final int sideLeft = 1;
    private final int sideRight = 2;
    private final int gestureCancel = 4;
    private final int gestureDone = 5;
    private final String noneId  = "-1";

    /**
     * A value of 3 makes uiHandler drop its room-entry and result messages.
     */
    private int pendingAction  = 2;
    private int backAction  = 0;
    private TextView countText2  = null;
    private View collectedView  = null;
    private ImageView closeIcon  = null;
    private View micHintView  = null;
    private LinearLayout roomInfoLayout  = null;
    /**
     * These volume fields are pushed to LiveManager when message 103 is handled.
     */
    private float accompanimentVolume  = AppUtils.volumeLow;
    private float lastDownY  = AppUtils.speedHigh;
    private float effectVolume  = AppUtils.fadeRatio;
    private int pitchOffset  = 0;
    private float dragDistance  = 1.0F;
    private String roomKey  = "";
    private int pendingIndex  = 0;
    private int bottomMeasuredHeight  = 0;
    private String currentUserId  = null;
    private String anchorName  = null;
    private RoomApi dialogHolder  = null;
    public RoomInfo roomInfo  = null;
    private GestureDetector gestureDetector  = null;
    private InputMethodManager inputMethodManager  = null;
    private RequestDialog giftPanel  = null;
    private MoreMenuDialog giftModel  = null;
    private LoadingDialog chatManager  = null;
    private ConfirmDialog firstTimer = null;
    private ConfirmDialog honorDialog  = null;
    private ConfirmDialog promptDialog  = null;
    private ConfirmDialog confirmDialog  = null;
    private ConfirmDialog fifthTimer  = null;
    private CommentModel commentModel  = null;
    private GiftAnimView bottomGiftView  = null;
    private ExitDialog exitDialog  = null;
    private boolean bottomGiftShowing  = false;
    private boolean isLoadingMore  = true;
    private boolean connected  = false;
    private LiveApiClient rankModel  = null;
    private RelativeLayout mulLyricLayout  = null;
    private OnlinePlayerLrcView lrcView  = null;
    private OnlinePlayerMulLrcView mulLrcView  = null;
    private OnlinePlayerStaticLrcView staticLrcView  = null;
    private LrcParser lrcParser  = null;
    private String lastSongTitle  = null;
    private Bitmap coverBitmap  = null;
    private boolean isCoverLoaded  = true;
    private RelativeLayout topLayout  = null;
    private Animation roomInfoShowAnim  = null;
    private Animation roomInfoHideAnim  = null;
    private Animation fadeInAnimation  = null;
    private Animation fadeOutAnimation  = null;
    public boolean animating  = false;
    private boolean isFullScreen  = false;
    private SwipeToLoadLayout swipeLayout  = null;
    private BaseRecyclerView songListView  = null;
    private RelativeLayout contentLayout  = null;
    private View emptyView  = null;
    private LinkMicrophoneHeadFragment chorusAdapter  = null;
    private String currentTag  = null;
    private LiveMsgAdapter chatAdapter  = null;
    public ChatAdapterType3 chatAdapterType3  = null;
    public VipSeatAdapter favoriteAdapter  = null;
    private ChatAdapterType5 chatAdapterType5  = null;
    private ChatAdapterType2 chatAdapterType2  = null;
    private EmotionCallback effectController  = null;
    private ArrayList<GiftMessage> chatMessages  = null;
    private ArrayList<GiftMessage> chorusSongs  = null;
    private ArrayList<SongMeta> seatList  = null;
    private FrameLayout bottomGiftContainer  = null;
    private RelativeLayout contentLayout2  = null;
    private RelativeLayout footerPanel  = null;
    private RelativeLayout bottomLayout  = null;
    private LinearLayout honorTabLayout  = null;
    private LinearLayout carTabLayout  = null;
    private RelativeLayout linkMicTabLayout  = null;
    private RelativeLayout bottomLayout2  = null;
    private EditText inputEdit  = null;            // 聊天输入框
    private ImageView clearChatButton  = null;
    private LiveChallengeTimeView challengeTimeView  = null;
    private LinearLayout bottomBar2  = null;
    private LinearLayout bottomBar3  = null;
    private TextView titleText  = null;
    private RelativeLayout bannerLayout  = null;
    private TextView progressText  = null;
    private ImageView avatarView2  = null;
    private TextView nameText  = null;
    private ImageView backImage  = null;
    private TextView countText4  = null;
    private ImageView avatarView3  = null;
    private boolean hasPendingLayout  = false;
    private View challengeDivider  = null;
    private RoomRoundProgressBar progressBar  = null;     // 房间进度条
    private View challengeBadge  = null;
    private ReportHelper reportDialog  = null;
    private boolean chatVisible  = false;
    private int challengeSeconds  = 0;
    public final int maxMicCount  = 1;
    public final int maxMicCountTwo  = 2;
    public final int maxMicCountThree  = 3;
    public final int maxMicCountFour  = 4;
    public final int maxMicCountFive  = 5;
    public final int maxMicCountSix  = 6;
    public int tabIndex  = 1;
    /**
     * Computed at construction from ScreenAdapter.screenWidth, so countMenuItems must not return
     * 0. With width 1080 and 4 items, each item is 270.
     */
    public int itemWidth  = ScreenAdapter.screenWidth / countMenuItems();
    private ImageView hotIcon  = null;
    private TextView chatTabText  = null;
    private TextView fansText  = null;
    private TextView countText  = null;
    private TextView familyTabText  = null;
    private TextView idText  = null;
    private TextView countText3  = null;
    private View chatEmptyView  = null;
    private View midDivider  = null;
    private View bottomDivider  = null;
    private WebViewController webDialog2  = null;
    private CountdownTimer countdownTimer  = null;
    private int baseWidth  = 0;
    private CarAnimView carAnimator  = null;
    private boolean isGiftPanelOpen  = true;
    private int panelHeight  = 0;
    private int roomInfoHeight  = 0;
    private RelativeLayout animationContainer  = null;
    private RelativeLayout bannerPanelTwo  = null;
    private RelativeLayout bannerPanelThree  = null;
    private RelativeLayout bannerPanelFour  = null;
    private UserMenuDialog songPicker  = null;
    private GiftSender pagerModel  = null;
    private AttentionController dialog  = null;
    private boolean flinging  = false;
    private MainController mainController  = null;
    private OnlineRewardPanel dialogManager  = null;
    public LiveMusicPlayer musicPlayer  = null;
    public SeatModel seatModel  = null;
    private RelativeLayout micPanel  = null;
    private final int msgSeatOne  = 111;
    private final int msgSeatTwo  = 222;
    private final int msgSeatThree  = 333;
    private String backgroundFrontUrl  = null;
    private ArrayList<ChatBgItem> backgroundList  = null;
    private ViewerCallback muteParser  = null;
    private ImageView micIcon  = null;
    private LinearLayout quickMessageLayout  = null;
    private Map<Integer, ArrayList<TagInfo>> quickMessageMap  = null;
    private List<TagInfo> quickMessageList2  = null;
    private RecyclerView quickMessageList  = null;
    private RecyclerView guestRecycler  = null;
    private SeatAdapter seatAdapter  = null;
    private GuestAdapter guestAdapter  = null;
    private TagInfo currentUser  = null;
    private Button addSongButton  = null;
    private ImageView inviteIcon  = null;
    private String anchorId  = null;
    private Handler mainHandler  = null;
    private Handler delayHandler  = null;
    private GiftManager giftManager  = new GiftManager();

    public LiveMainActivity() {
        voicePlayer = new VoicePlayer();
        isGiftSending = false;
        isBannerShown = false;
        loadingDialog4 = null;
        loadingView = null;
        bottomBar = null;
        rightBar = null;
        giftLayout = null;
        lyricLayout = null;
        topCard = null;
        bottomCard = null;
        centerCard = null;
        loaderTask = null;
        progressRatio = 0.0F;
        divider = null;
        actionButton = null;
        pendingMessages = null;
        emojiVisible = false;
        autoDelaySeconds = 0L;
        gameHelper = null;
        isAdmin = false;
        isLiveMessageAllowed = true;
        emojiButton = null;
        bottomBar4 = null;
        isEditMode = false;
        orientation = 0;
        overlayView = null;
        chatLock = new ReentrantLock();
        chatAdapter2 = null;
        floatItems = new ArrayList<>();
        pendingList = new ArrayList<>();
        webDialog = null;
        isWebReady = false;
        isRoomReady = false;
        bgMusicHelper = null;
        priviNixEditDialog = null;
        pendingTask3 = null;
        giftAnimationHelper = null;
        giftLayerIndex = 0;
        isLoaded = false;
        adPointView = null;
        lyricView = null;
        chatPaused = false;
        isConnected = false;
        chatInputOpen = false;
        emotionCallback = new EmotionListener() {
            @Override
            public void onEmojiPicked(int option, TextUtil emoji) {
                // Option 3 inserts the picked emoji at the cursor. Orientation 0 uses its first
                // form; any other orientation uses its second.
                if (option == 3) {
                    String emojiStr = (orientation == 0) ? emoji.first : emoji.second;
                    int cursorPos = inputEdit.getSelectionStart();
                    StringBuilder sb = new StringBuilder(inputEdit.getText().toString());
                    sb.insert(cursorPos, emojiStr);
                    inputEdit.setText(TextUtil.parseEmoji(LiveMainActivity.this, inputEdit, sb.toString()));
                    // The cursor moves past the inserted text. With the cursor at 1 and a
                    // 4-character emoji, it lands at 5.
                    inputEdit.setSelection(cursorPos + emojiStr.length());
                }
            }

            @Override
            public void onEmojiAction(int option) {
                // Option 0 deletes like the delete key by sending one key-down event. Any other
                // option opens the chat input and hides the queue.
                if (option == 0) {
                    inputEdit.dispatchKeyEvent(new KeyEvent(
                            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    showChatInput();
                    setQueueVisible(false);
                }
            }
        };
        frameCount = 0;
        isHeartbeatOn = false;
        heartbeatTask = null;
        isRetrying = false;
        finishing = false;
        // Any message on this handler refreshes the add-song button and the current song; msg.what
        // is ignored.
        mainHandler2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refreshAddSongButton();
                refreshCurrentSong();
            }
        };
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages arriving after the activity is destroyed are dropped before any view or
                // LiveManager access.
                if (destroyed) {
                    return;
                }
                Logger.kLog("handleMessage msg.what:" + msg.what);
                switch (msg.what) {
                    case 1:
                        // While pendingAction is 3, room-entry and result messages are dropped
                        // without hiding the progress indicator. Messages 4, 8, 9, 21 and 100 to
                        // 113 are still handled.
                        if (pendingAction == 3) {
                            return;
                        }
                        Logger.getInstance().debugLog("************enter room succ");
                        initRoomHeader();
                        initRoomPanels();
                        initRoomTitle();
                        // scheduleRoomEntry runs only when LiveManager is not loading. This check
                        // comes before the loading flag is cleared further down, so an entry made
                        // while loading never schedules it here.
                        if (!LiveManager.getInstance().loading) {
                            scheduleRoomEntry();
                        }
                        // In cooldown the handler returns right after exiting cooldown. The paid,
                        // VIP and private checks, dialogManager.startCountdown and the
                        // quick-message setup are all skipped for this entry.
                        if (LiveManager.getInstance().isInCooldown()) {
                            LiveManager.getInstance().exitCooldown();
                            return;
                        }
                        // Loading takes priority over every room restriction: info is loaded and
                        // the flag cleared without checking payment, VIP or private status.
                        if (LiveManager.getInstance().loading) {
                            loadLiveInfo2();
                            LiveManager.getInstance().loading = false;
                        } else if (roomInfo.needsPay && !LiveManager.getInstance().isAdmin(currentUserId)) {
                            showExitDialog();
                        } else if (roomInfo.isVipRoom) {
                            if (PaymentManager2.isBypassPay()) {
                                loadLiveInfo2();
                            } else {
                                showLeaveDialog(AppUtils.getStringRes(R.string.cant_into_vip_room));
                            }
                        } else if (roomInfo.isPrivateRoom) {
                            showPromptDialog(2, buildFeeText());
                        } else {
                            loadLiveInfo2();
                        }
                        // Reached after every branch above, including those that show an exit or
                        // leave dialog.
                        dialogManager.startCountdown();
                        // The mic icon and quick messages are set up only for entryType 1.
                        if (roomInfo.entryType == 1) {
                            micIcon.setVisibility(View.VISIBLE);
                            initQuickMessages();
                        }
                        break;
                    case 2:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        // While loading, failure is reported through LiveManager's disconnect
                        // dialog instead of a leave dialog, and the flag is cleared first.
                        if (LiveManager.getInstance().loading) {
                            LiveManager.getInstance().loading = false;
                            LiveManager.getInstance().showDisconnectDialog2();
                        } else {
                            // A non-empty String in obj is shown as it is. Null, an empty string
                            // or any other type falls back to the generic load-failure text.
                            if (msg.obj != null && msg.obj instanceof String) {
                                String errMsg = (String) msg.obj;
                                if (errMsg != null && errMsg.length() > 0) {
                                    showLeaveDialog(errMsg);
                                } else {
                                    showLeaveDialog(AppUtils.getStringRes(R.string.get_live_data_fail));
                                }
                            } else {
                                showLeaveDialog(AppUtils.getStringRes(R.string.get_live_data_fail));
                            }
                        }
                        break;
                    case 4:
                        if (msg.obj != null) {
                            // obj 为动画 View
                            View animView = (View) msg.obj;
                            final int index = msg.arg1;
                            if (animView != null) {
                                // The fly animation runs only when canSpeakAtLevel allows the
                                // index carried in arg1.
                                if (canSpeakAtLevel(index)) {
                                    // Converts the view's window position to its centre before the
                                    // fly animation starts. Example: an 80x60 view at window (100,
                                    // 400) gives the start point (140, 430).
                                    int[] location = {0, 0};
                                    animView.getLocationInWindow(location);
                                    location[0] += animView.getWidth() / 2;
                                    location[1] += animView.getHeight() / 2;
                                    flyGiftAnimation(location, index);
                                }

                                // 移除动画 View
                                if (animationContainer != null) {
                                    animationContainer.removeView(animView);
                                }
                                if (bannerPanelTwo != null) {
                                    bannerPanelTwo.removeView(animView);
                                }
                                if (bannerPanelThree != null) {
                                    bannerPanelThree.removeView(animView);
                                }
                            }
                        } else {
                            // 没有 View 时使用屏幕中心位置
                            final int index = msg.arg1;
                            if (canSpeakAtLevel(index)) {
                                int[] location = {0, 0};
                                location[0] += ScreenAdapter.screenWidth / 2;
                                location[1] += ScreenAdapter.screenHeight / 2;
                                flyGiftAnimation(location, index);
                            }
                        }
                        break;
                    case 8:
                        onEmptyAction();
                        break;
                    case 9:
                        refreshRoomState();
                        break;
                    case 11:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        handleEnterCode(msg.arg1);
                        break;
                    case 12:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        Navigator.openUser(LiveMainActivity.this, currentUserId);
                        break;
                    case 13:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showPrompt(AppUtils.getStringRes(R.string.net_error));
                        break;
                    case 15:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        loadLiveInfo2();
                        showGiftAnim(roomInfo.giftAnimIndex, roomInfo.giftAnimCount);
                        break;
                    case 16:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showLeaveDialog(AppUtils.getStringRes(R.string.enter_live_fail));
                        break;
                    case 17:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showLeaveDialog(AppUtils.getStringRes(R.string.enter_live_lack_coin));
                        break;
                    case 18:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showLeaveDialog(AppUtils.getStringRes(R.string.enter_live_lack_diamond));
                        break;
                    case 21:
                        handleRoomRefresh();
                        break;
                    case 22:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showPrompt(AppUtils.getStringRes(R.string.get_data_fail));
                        break;
                    case 23:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        // obj must be a PayInfo here; any other type fails the cast.
                        PayInfo payInfo = (PayInfo) msg.obj;
                        showPayAddSongDialog(payInfo);
                        break;
                    case 24: {
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        String errMsg = (String) msg.obj;
                        // Whitespace-only messages count as empty and fall back to the generic
                        // add-song failure text.
                        if (errMsg != null && errMsg.trim().length() > 0) {
                            showPrompt(errMsg);
                        } else {
                            showPrompt(AppUtils.getStringRes(R.string.add_song_fail));
                        }
                        break;
                    }
                    case 25:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        LiveManager.getInstance().refreshSingState();
                        // arg1 and arg2 carry the same pair that message 15 reads from
                        // roomInfo.giftAnimIndex and giftAnimCount.
                        showGiftAnim(msg.arg1, msg.arg2);
                        break;
                    case 100:
                        Toaster.showSuccess(AppUtils.getStringRes(R.string.report_succ));
                        break;
                    case 101:
                        Toaster.showError(AppUtils.getStringRes(R.string.report_fail));
                        break;
                    case 102:
                        Toaster.showWarning(AppUtils.getStringRes(R.string.net_error));
                        break;
                    case 103:
                        // Pushes the current volume fields to LiveManager in one pass. lastDownY
                        // is the value used as voice volume, both for LiveManager and for
                        // VocalVolumeController.
                        LiveManager.getInstance().setAccompanimentVolume(accompanimentVolume);
                        LiveManager.getInstance().setVoiceVolume(lastDownY);
                        LiveManager.getInstance().setEffectVolume(effectVolume);
                        LiveManager.getInstance().setPitchOffset(pitchOffset);
                        LiveManager.getInstance().setSpeedRatio(dragDistance);
                        VocalVolumeController.Companion.applyVolume(lastDownY);
                        break;
                    case 106: {
                        PrivacyConfig config = AppUtils.loadNotificationSettings();
                        boolean showCar = true;
                        // A missing config leaves showCar true. Only a loaded config whose status
                        // is 0 turns car display off.
                        if (config != null && config.getStatus() == 0) {
                            showCar = false;
                        }
                        boolean carFlag = false;
                        boolean sendMsg;
                        boolean titleFlag;
                        QueueItem song = LiveManager.getInstance().getSongQueue().findSong(roomInfo.roomId);
                        // The snapshot path runs only when the queue holds an entry for this
                        // roomId with a positive count. Otherwise sendMsg and titleFlag both stay
                        // false.
                        if (song != null && song.getCount() > 0) {
                            String snapshot = UserSession.getInstance().buildShareInfo(currentUserId);
                            CarInfo car;
                            String userId;
                            String nickName;
                            // Car id and owner go into the snapshot only when car display is
                            // allowed and the room has a car. Otherwise both are passed as null.
                            if (showCar && (car = roomInfo.car) != null) {
                                userId = car.getId();
                                nickName = roomInfo.car.getOwner();
                            } else {
                                userId = null;
                                nickName = null;
                            }
                            SongSnapshot snapshot2 = SnapshotBuilder.Companion.build(song, userId, nickName, snapshot, roomInfo.ownerId);
                            // sendMsg is the result of handlePurchaseCheck. The title slot is
                            // requested from AnimRecordStore only when it is true, so titleFlag is
                            // never true without sendMsg.
                            sendMsg = handlePurchaseCheck(snapshot2, showCar);
                            if (sendMsg) {
                                titleFlag = AnimRecordStore.Companion.tryAcquire(currentUserId,
                                        roomInfo.userId, AnimRecordStore.AnimType.TYPE_TITLE, roomInfo.levelMin, roomInfo.levelMax);
                            } else {
                                titleFlag = false;
                            }
                        } else {
                            sendMsg = false;
                            titleFlag = false;
                        }
                        // When no message is to be sent but car display is allowed, the car
                        // animation is played directly. roomInfo.car is passed even when it is
                        // null.
                        if (!sendMsg && showCar) {
                            showCarAnimation(roomInfo.car);
                        }

                        CarInfo roomCar = roomInfo.car;
                        // carFlag starts false and takes showCar only when the car is missing,
                        // hidden or suppressed. Because a false showCar assigns false, it ends
                        // true only when car display is allowed and the car is null or hidden.
                        // Example: showCar true with a hidden car gives true, showCar true with a
                        // visible car gives false, and showCar false gives false in every case.
                        if (roomCar == null || roomCar.isHidden() || !showCar) {
                            carFlag = showCar;
                        }
                        if (carFlag) {
                            carFlag = AnimRecordStore.Companion.tryAcquire(currentUserId,
                                    roomInfo.userId, AnimRecordStore.AnimType.TYPE_CAR, roomInfo.levelMin, roomInfo.levelMax);
                        }

                        // The chat message goes out only when at least one tryAcquire call
                        // succeeded. sendCarMessage is called in every case, with carFlag saying
                        // whether the car slot was granted.
                        if (carFlag || titleFlag) {
                            sendChatMessage(carFlag, titleFlag);
                        }
                        sendCarMessage(roomInfo.car, carFlag);
                        break;
                    }
                    case 107:
                        hideBottomBarAnimation();
                        // The bottom bar always hides; the top bar hides only when no mode is
                        // active.
                        if (!isAnyModeActive()) {
                            hideTopBarAnimation();
                        }
                        break;
                    case 113:
                        Logger.kLog("-------> handle msg:LISTVIEW_TO_LAST");
                        // Clears chatPaused before moving the chat list to its last item, so later
                        // messages keep scrolling it.
                        chatPaused = false;
                        Logger.kLog("-------> handle msg: setListViewChatSelection");
                        setListViewChatSelection();
                        break;
                    default:
                        break;
                }
            }
        };
        // 每 100ms 刷新一次播放进度
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Updates are skipped while an animation runs or the bottom gift view is shown.
                // The runnable still reposts itself below, so the loop keeps running either way.
                if (!animating && !bottomGiftShowing) {
                    double duration;
                    // While hosting, duration is forced to 0, which also skips the progress bar
                    // block further down.
                    if (!LiveManager.getInstance().isHosting()) {
                        duration = LiveManager.getInstance().getDuration();
                    } else {
                        duration = 0.0;
                    }
                    double position = LiveManager.getInstance().getPosition();
                    LiveSong song = LiveManager.getInstance().getCurrentSong();
                    RoomInfo info = roomInfo;
                    // In link mode, a linked song whose linkRole is not 1 follows remotePosition
                    // instead of the local player position.
                    if (info != null && info.linkMode && song != null) {
                        SongState state = song.state;
                        if (state != null && state.isLinked() && song.state.linkRole != 1) {
                            position = LiveManager.getInstance().remotePosition;
                        }
                    }
                    // Lyric progress takes milliseconds: 12.345 s becomes 12345.
                    updateLyricProgress(song, (int) (1000.0 * position));
                    if (LiveManager.getInstance().isHosting()) {
                        if (song != null && song.getSingerId() != null && currentUserId != null
                                && song.getSingerId().equals(currentUserId)) {
                            // While hosting, only the user singing the current song sees elapsed
                            // time; everyone else sees a fixed status text.
                            titleText.setText(TimeFormat.formatSeconds((int) position));
                        } else {
                            titleText.setText("\u4e3b\u6301\u4e2d");
                        }
                    } else {
                        SongState state;
                        if (song != null && (state = song.state) != null && state.isLive()) {
                            // A live song with liveState 1 shows a fixed status text. Otherwise
                            // remaining time is shown: duration 240 s and position 75.6 s display
                            // 164 s.
                            if (song.state.liveState == 1) {
                                titleText.setText("\u76f4\u64ad\u4e2d");
                            } else {
                                titleText.setText(TimeFormat.formatSeconds((int) (duration - position)));
                            }
                        } else {
                            RoomInfo current = roomInfo;
                            // Rooms with showElapsed count up from the position; all others count
                            // down from the duration.
                            if (current != null && current.showElapsed) {
                                titleText.setText(TimeFormat.formatSeconds((int) position));
                            } else {
                                titleText.setText(TimeFormat.formatSeconds((int) (duration - position)));
                            }
                        }
                    }
                    // The zero check keeps the division from running while hosting or before a
                    // duration is known. Progress is scaled to 0..5000, so position 60 s of 240 s
                    // gives 1250.
                    if (duration != 0.0) {
                        int progress = (int) (position / duration * 5000.0);
                        // The bar, sing timer and music player are touched only when the scaled
                        // value changes, which happens at most once per 1/5000 of the song.
                        if (progressBar.getProgress() != progress) {
                            progressBar.setProgress(progress);
                            if (song != null && currentUserId != null && song.getSingerId() != null
                                    && currentUserId.equals(song.getSingerId()) && !LiveManager.getInstance().isHosting()) {
                                RoomInfo current = roomInfo;
                                if (current != null) {
                                    SingTimer singTimer = current.singTimer;
                                    // The sing timer advances only for the current user's own
                                    // song, not while hosting, and only once its baseline and the
                                    // position are non-zero.
                                    if (singTimer != null && singTimer.getBaseline() != 0.0 && position != 0.0) {
                                        roomInfo.singTimer.update(position);
                                    }
                                }
                            }
                            LiveMusicPlayer player = musicPlayer;
                            if (player != null) {
                                player.updatePosition(position);
                            }
                        }
                    }
                    updateProgressViews();
                }
                // The loop continues every 100 ms for as long as uiHandler is non-null.
                if (uiHandler != null) {
                    uiHandler.postDelayed(progressRunnable, 100L);
                }
            }
        };
        receiversRegistered = false;
        // 耳机插拔监听
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The headset plug broadcast reports 0 when unplugged. isFullScreen holds
                    // whether a headset is plugged in.
                    int state = intent.getExtras().getInt("state");
                    isFullScreen = (state != 0);
                    // Plugging a headset in stops VocalVolumeController if it is running;
                    // unplugging leaves it alone.
                    if (isFullScreen && VocalVolumeController.Companion.getInstance().isActive()) {
                        VocalVolumeController.Companion.getInstance().stop(LiveMainActivity.this);
                    }
                    // countdownTimer receives the headset state only once it has been created.
                    if (countdownTimer != null) {
                        countdownTimer.setHeadsetState(isFullScreen);
                    }
                }
            }
        };
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("signInKRoom")){
                    // Check-in plays the reward animation with false. It then records today's date
                    // as an eight-digit year-month-day string under the reward icon key, using the
                    // device's default time zone.
                    dialogManager.playRewardAnimation(false);
                    String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    Prefs.putString(AppUtils.getStringRes(R.string.SP_KEY_ONLINE_REWARD_ICON_LAYOUT),date);
                }
                else if(intent.getAction().equals("notify_konline_reward_res")){
                    // Reward results are forwarded to the room as a type 9 message carrying rId.
                    // Nothing is sent when rId is absent.
                    String rId = intent.getStringExtra("rId");
                    if(rId != null){
                        GiftMessage chatMsg = new GiftMessage();
                        chatMsg.setType(9);
                        chatMsg.setMsgContent(rId);
                        chatMsg.setSendUserId(currentUserId);
                        LiveManager.getInstance().sendMsgIfAllowed(chatMsg);
                    }
                }
            }
        };
        cleanupHandler = null;
        cleanupRunnable = () -> refreshTopBar();
        chatManager3 = null;
        dialogPanel = null;
    }
}
