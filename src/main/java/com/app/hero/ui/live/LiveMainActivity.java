package com.app.hero.ui.live;

import adapter.GuestAdapter;
import adapter.SeatAdapter;
import app.live.adapter.SongEventListener;
import app.live.adapter.VipSeatAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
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

import anim.CarAnimView;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import com.app.hero.ui.live.view.SvgaIconLoader;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;

import app.dialog.ItemSelectListener;
import emotionbind.EmotionSelectListener;
import emotionbind.EmotionHelper;
import app.ui.gift.GiftListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import app.listener.RoomEventListener;
import app.listener.ClickListener;
import app.listener.TabListener;
import app.carshop.dialog.RequestListener;
import app.carshop.dialog.DialogCallback;
import app.data.LrcParser;
import app.live.LiveManager;
import com.app.hero.ui.live.LinkMicrophoneHeadFragment.LinkMicrophoneListener;
import app.gift2.ChatBgItem;
import app.gift2.GiftMessage;
import model.RoomConfig;
import app.gift2.RoomInfo;
import app.gift2.SongMeta;
import app.gift2.TagInfo;
import player.MusicPlayer;
import com.app.hero.ui.live.AttentionController.AttentionListener;
import model.RewardItem;
import reward.RewardRecord;
import app.speedtest.SpeedTestListener;
import app.util.DeviceInfo;
import adapter.ChatAdapterType2;
import adapter.ChatAdapterType3;
import adapter.ChatAdapterType5;
import app.live.adapter.LiveMsgAdapter;
import app.api.LiveApiClient;
import app.api.RoomApi;
import audio.VocalVolumeController;
import app.chat.VoicePlayer;
import app.bgmusic.AnimRecordStore;
import app.bgmusic.GiftSender;
import controller.SeatModel;
import app.dialog.ConfirmDialog;
import app.dialog.LoadingDialog;
import app.dialog.ReportHelper;
import app.ui.gift.GiftAnimView;
import model.CarInfo;
import model.LiveSong;
import model.QueueItem;
import model.SongState;
import app.carshop.dialog.MoreMenuDialog;
import app.carshop.dialog.RequestDialog;
import model.PayInfo;
import app.payment.PaymentManager2;
import model.PrivacyConfig;
import record.SingTimer;
import record.SnapshotBuilder;
import record.SongSnapshot;
import app.reward.OnlineRewardPanel;
import app.chorus.download.UserSession;
import text.TextUtil;
import app.util.AppUtils;
import util.Logger;
import app.util.Prefs;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import app.chorus.download.AvatarPicker;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import app.api.AccountApi;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.page.live.LiveActivity;
import com.app.hero.ui.player.LyricStyle;
import app.live.gift.GiftPopupAnimator;
import emotionpanel.EmotionFragment;
import emotionpanel.EmotionFactory;
import model.GiftInfo;
import java.util.Objects;
import app.gift2.Badge;
import app.gift2.FriendInfo;
import app.login.ActivityNavigator;
import app.hero.push.PushMessageManager;
import app.util.Clock;
import app.util.DataCache;
import app.util.StorageUtil;
import app.util.TextLayout;
import android.content.DialogInterface;
import android.view.ViewGroup;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.bgmusic.BlackListManager;
import app.filter.FilterWords;
import app.util.BitmapLoader;
import app.util.MessageHelper;
import app.dialog.DialogClickListener;
import app.live.gift.GiftAnimator;
import app.live.gift.OnGiftShownListener;
import app.pay.PurchaseDialog;
import app.purchase.PurchaseCheck;
import settings.SongVolumeState;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.adapter.QuickMessageContentLayoutManager;
import java.util.Collections;
import app.util.TuningItem;
import android.view.MotionEvent;
import app.gift2.UserInfo;
import app.chat.VoiceRecorder;
import voice.VoiceRecordListener;
import chataction.ChatActionListener;
import app.live.LiveAlbumPresenter;
import app.live.gift.GiftCountView;
import bgmusic.BgmPlayer;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewTreeObserver;
import com.app.hero.ui.customview.KuroChatBgView;
import svga.SvgaDrawable;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import app.api.EventBus;
import app.bgmusic.GalnoTecManager;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import com.app.hero.ui.live.kt.UserInfoTask;
import app.chorus.download.ShareManager;
import app.chorus.download.UpdateManager;
import error.ErrorChecker;
import app.gift.burst.GiftBurstPlayer;
import java.nio.charset.StandardCharsets;
import ktv.UserPanel;
import livedialog.BadgeDialog;
import app.carshop.dialog.GalnoTecSettingsView;
import app.gift2.SongInfo;
import net.NetworkUtil;
import report.ErrorReporter;
import scoreboard.ScoreboardDialog;
import stats.NetworkStats;
import app.util.DrawableCache;
import app.util.DialogManager;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import com.welrafen.okelive.QueueSong;
import app.dialog.ActionMenu;
import app.live.gift2.LiveRoomBottomGiftView;
import app.live.gift2.GiftPanelHost;
import menu.OperationMenu;
import app.chorus.download.SvgaLoader;
import app.chorus.download.TextLoader;
import app.live.LiveHouseFilter;
import com.app.hero.ui.live.AttentionController;
import app.hero.model.PagingInfo;
import enter.CheckResult;
import exception.NetworkException;
import exception.DataException;
import menu.MenuItem;
import image.ImageLoader2;
import app.live.gift.OnCountHiddenListener;
import app.live.adpoint.AdPointBanner;
import menu.LocalSong;
import app.carshop.dialog.RecordCallback;
import model.ConsumeResult;
import recorder.RecordController;
import display.DisplayUtils;
import app.live.gift.SvgaGiftPlayer;
import app.util.JsonUtil;
import app.notify.MessageManager;
import org.json.JSONObject;
import android.widget.Toast;
import adapter.HonorMemberAdapter;
import adapter.LiveSongAdapter;
import adapter.RoomSongListAdapter;
import adapter.SongQueueAdapter;
import bgmusic.BackgroundItem;
import app.api.ProfileData;
import model.RequestedSong;
import scoreboard.ScoreboardManager;
import scoreboard.ScoreboardStatus;
import scoreview.ScoreboardController;
import app.util.SecureFileUtils;
import android.content.res.Resources;
import app.bgmusic.GiftSoundManager;
import app.gift.num.GiftBarrageView;
import app.gift2.UploadResult;
import app.image.ImageItem;
import app.live.LiveLevelManager;
import app.live.PublicMsgSettings;
import app.live.gift.GiftSvgaPlayer;
import com.welrafen.okelive.QueueUser;
import java.io.File;
import app.live.adpoint.AdPointLoader;
import app.bgmusic.GiftEffectManager;
import app.bgmusic.LiveResourceManager;
import app.util.Md5Util;
import java.util.TimerTask;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.WindowManager;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.app.hero.ui.SongListActivity;
import app.live.adapter.EffectController;
import app.dialog.PopupController;
import app.carshop.dialog.BuyCarDialog;
import app.carshop.dialog.MicVolumeDialog;
import app.carshop.dialog.SongBuyDialog;
import app.carshop.dialog.SongEditDialog;
import app.speedtest.NetworkOptimizer2;
import app.voice.VoiceInputPanel;
import app.note.image.KeyboardUtil;
import app.honor.HonorManager;
import app.track.ActivityTracker;
import app.statusbar.StatusBarUtil;
import app.message.RoomMessageCenter;
import app.api.NotificationCenter;
import app.room.LiveRoomView;
import app.room.RoomStateHolder;
import dispatch.ActivityResultDispatcher;
import chat.ChatSettings;
import order.WebOrders;
import roomdialog.BgMusicHelper;
import roomdialog.PlaylistDialog;
import tracker.SingTracker;
import com.app.hero.ui.family.FamilyRoomSetupActivity;
import java.util.Iterator;
import adapter.SongMetaAdapter;
import app.gift2.SeatInfo;
import giftpanel.GiftPanelDialog;
import request.RequestBuilder;

/**
 * 直播间主界面
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener,
        ClickListener, ItemSelectListener, RequestListener, DialogCallback, LoadingDialog.LoadingCallback,
        AttentionListener, View.OnKeyListener, TabListener,
        PhotoImgsActivity.PhotoCallback, View.OnLongClickListener, GiftListener,
        View.OnFocusChangeListener, SpeedTestListener, SongEventListener,
        SvgaIconListener, MusicPlayer.PlaybackListener, LinkMicrophoneListener, GiftPanelHost,
        SeatAdapter.OnTagClickListener, GuestAdapter.OnQuickMessageClickListener, VoiceRecordListener, ChatActionListener,
        LiveRoomView {

    /**
     * Receives broadcasts and pushes the current device volume ratio to LiveManager. The Intent
     * and Context are never read, so every broadcast that reaches this receiver causes the same
     * update, whatever its action or extras. As a non-static inner class, each instance holds a
     * reference to the LiveMainActivity that created it.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Every broadcast received here reapplies the device volume ratio to the room.
            LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio());
        }
    }
    /**
     * Static, so every instance of this activity shares one value. A second instance overwrites
     * what the first one set.
     */
    private static boolean atRoom;
    /**
     * Static like atRoom, so it is shared across instances and outlives any single activity
     * object.
     */
    private static boolean isFloating;
    /**
     * Public static reference. onDestroy clears it so it does not outlive the screen.
     */
    public static PhotoImgsActivity.PhotoCallback photoListener;
    /**
     * Static, so it survives this activity being destroyed and recreated. It only resets when the
     * class is loaded again in a new process.
     */
    private static long lastEnterTime;
    private String roomKey  = "";
    private FrameLayout bottomGiftContainer  = null;
    private CircleProgressBar loadingProgress;
    private long lastClickTime;
    /**
     * Same registration rule as the other receivers: unregister this exact instance, and only
     * once.
     */
    private ActionReceiver actionReceiver;
    //static
    private OnlinePlayerLrcListView lrcListView;
    //mul
    private OnlinePlayerLrcListView lrcListViewSecond;
    private RelativeLayout lrcPanel;
    private RoomConfig roomConfig;
    private LinearLayout quickMessageLayout  = null;
    private LinearLayout leftPanel;
    private LinearLayout chatContainer;
    private RelativeLayout topPanel;
    private ImageView hotIcon  = null;
    private ImageView backImage  = null;
    private LinearLayout bottomBarLayout;
    private EmotionFragment danmakuManager;
    private EmotionSelectListener emotionCallback;
    private boolean isEmojiShown;
    private SVGAImageView giftAnimationView;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set to false explicitly, though that is already the default for a boolean field.
     */
    private boolean isCollected = false;
    /**
     * Each final field from here on is assigned exactly once during construction and cannot change
     * afterwards. A constructor that misses one does not compile.
     */
    private String defaultTitle;
    private String defaultSubtitle;
    private int gridSpanCount;
    private int textSizeLarge;
    private int textSizeSmall;
    private int radiusSmall;
    private int radiusLarge;
    private int paddingSmall;
    private int paddingLarge;
    private int listHeight;
    private int micHintDelay;
    private int bgMusicDelay;
    private int lyricHeightOffset;
    private int lyricsMode;
    private int itemSpacing;
    private int rowLimit;
    private int columnLimit;
    private int lyricLineCount;
    private int minItemCount;
    private int pageSize;
    private int animDuration;
    private int cornerRadius;
    private int itemHeight;
    private int itemHeightLarge;
    private int maxItems;
    private int cornerSmall;
    private int cornerLarge;
    private int animDelay;
    private int marginSmall;
    private int marginLarge;
    private final int minSwipe = 3;
    private final int maxSwipe = 0;
    private boolean isGiftPanelOpen  = true;
    private int delayMillis;
    private int durationMillis;
    private int tabCount;
    private final int defaultColor  = 1;
    /**
     * Same value as the 5000 scale progressRunnable uses for the room progress bar.
     */
    private final int maxCount   = 5000;
    private int menuWidth;
    private int bannerWidth;
    private int avatarSize;
    private String placeholderText;
    private int pagerSelectPosition;
    private int currentSelectedIndex;
    private TextView titleText  = null;
    private View chatEmptyView  = null;
    private ImageView closeIcon  = null;
    private View midDivider  = null;
    private LinearLayout bottomBar;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveDistance;
    private int lastDownX;
    private float scaleRatio;
    private String swipeType;
    private int remoteVideoDisplayWidth;
    private int windowWidth;
    private String bannerTitle;
    private String bannerContent;
    public RoomInfo roomInfo  = null;
    private GestureDetector gestureDetector  = null;
    private InputMethodManager inputMethodManager  = null;
    // gift panel
    private RequestDialog giftPanel;
    private LiveMsgAdapter chatAdapter;
    private ChatAdapterType2 chatAdapterType2;
    public ChatAdapterType3 chatAdapterType3;
    private ChatAdapterType5 chatAdapterType5;
    private OperationMenu commentModel;
    private boolean isLoadingMore  = true;
    private boolean hasLoadedRoom = false;
    private boolean isExpanded;
    private RelativeLayout mulLyricLayout  = null;
    private OnlinePlayerLrcView lrcView  = null;
    private OnlinePlayerMulLrcView mulLrcView  = null;
    private OnlinePlayerStaticLrcView staticLrcView  = null;
    private String recordPath;
    private Bitmap coverBitmap  = null;
    private boolean isBannerShown;
    private RelativeLayout animationContainer  = null;
    private Animation fadeInAnimation  = null;
    private Animation fadeOutAnimation  = null;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    public boolean animating  = false;
    private boolean isSwiping;
    private SwipeToLoadLayout swipeToLoadLayout;
    private BaseRecyclerView chatRecyclerView;
    private RelativeLayout chatLayout;
    private View divider;
    private String currentTag;
    private TagInfo currentQuickTag;
    private GuestAdapter guestAdapter  = null;
    private SeatAdapter seatAdapter  = null;
    public VipSeatAdapter favoriteAdapter  = null;
    private ArrayList<GiftMessage> chatMessages  = null;
    private ArrayList<GiftMessage> pendingGiftMessages;
    private ArrayList<SongMeta> seatList  = null;
    private FrameLayout contentFrame;
    private RelativeLayout contentLayout  = null;
    private RelativeLayout contentLayout2  = null;
    private RelativeLayout bannerLayout  = null;
    private LinearLayout bottomBar2  = null;
    private LinearLayout bottomBar3  = null;
    private RelativeLayout topLayout;
    private RelativeLayout inputLayout;
    private EditText inputEdit  = null;            // 聊天输入框
    private ImageView emojiButton;
    private LiveChallengeTimeView challengeTimeView  = null;
    private LinearLayout giftPanelLayout;
    private LinearLayout giftPanel2;
    private TextView countText  = null;
    private RelativeLayout giftLayout;
    private TextView nameText  = null;
    private ImageView avatarView;
    private TextView idText  = null;
    private ImageView avatarView2  = null;
    private TextView fansText  = null;
    private ImageView avatarView3  = null;
    private boolean isStartMic;
    private View bottomDivider  = null;
    private RoomRoundProgressBar progressBar  = null;     // 房间进度条
    private View dividerView;
    private boolean isMuted;
    private int pagerIndex;
    public final int maxMicCount  = 1;
    public int micSeatLimit;
    private int maxItems2;
    public int chatLimit;
    public int roomLimit;
    public int seatLimit;
    /**
     * Decides which adapter receives scroll-state changes in the list's scroll listener: 1 is the
     * chat adapter, 4 is favoriteAdapter and 6 is effectController. Other values forward nothing.
     */
    public int currentTab = TAB_CHAT;
    /**
     * Computed at construction from ScreenAdapter.screenWidth, so countMenuItems must not return
     * 0. With width 1080 and 4 items, each item is 270.
     */
    public int itemWidth  = ScreenAdapter.screenWidth / countMenuItems();
    private ImageView micIcon  = null;
    private TextView progressText  = null;
    private TextView progressText2;
    private TextView chatTabText  = null;
    private TextView familyTabText  = null;
    private TextView giftCountText;
    private TextView countText2  = null;
    private View chatTabIndicator;
    private View familyTabIndicator;
    private View giftTabIndicator;
    private WebViewController webViewController;
    private OnlineRewardPanel rewardPanel;
    private int roomType;
    private CarAnimView carAnimator  = null;
    private boolean canDraw;
    private int tabHeight;
    private int tabHeight2;
    private RelativeLayout micPanel  = null;
    private RelativeLayout linkMicTabLayout  = null;
    private RelativeLayout linkMicTabLayout2;
    private RelativeLayout linkMicTabLayout3;
    private boolean isEditFavorite;
    public LiveAlbumPresenter musicPlayer = new LiveAlbumPresenter(this);
    private RelativeLayout bottomLayout  = null;
    private int requestCode;
    private int resultCodeOk;
    private int iconSize;
    private String playUrl;
    private ArrayList<ChatBgItem> backgroundList  = null;
    private ImageView inviteIcon  = null;
    private LinearLayout tabContainer;
    private Map<Integer, ArrayList<TagInfo>> quickMessageMap  = null;
    private RecyclerView quickMessageList;
    private RecyclerView quickTagRecycler;
    private RecyclerView quickMessageRecycler;
    private TagInfo currentTagInfo;
    private Button addSongButton  = null;
    private ImageView coverView;
    private String gameDesc;
    private Handler mainHandler  = null;
    private Handler delayHandler  = null;
    private boolean isOrderSwitchOpen;
    private boolean isSystemMusic;
    private LoadingDialog loadingDialog;
    private View headerView;
    private LinearLayout honorTabLayout  = null;
    private LinearLayout carTabLayout  = null;
    private RelativeLayout alertLayout;
    private RelativeLayout bottomLayout2  = null;
    private RelativeLayout centerCard;
    private RelativeLayout topCard;
    private RelativeLayout bottomCard;
    private int pitchOffset;
    private View maskView;
    private Button actionButton;
    private ArrayList<String> pendingMessages;
    private boolean isJoined;
    // 进入房间记录的延迟秒数
    private long autoDelaySeconds;
    public boolean isAdmin;
    private boolean hasProcessedOnlineStatus;
    private ImageView inviteIcon2;
    private LinearLayout bottomBar4;
    private boolean isEditHistory;
    private int currentUserMicSeatIndex;
    private View floatingView;
    /**
     * A Lock is not released when an exception leaves the guarded block. Each lock() therefore
     * needs its unlock() in a finally block, or later callers on the seat data will wait forever.
     */
    private Lock seatLock;
    private SvgaIconLoader svgaIconLoader;
    private ArrayList<RewardItem> rewardItems;
    private ArrayList<RewardRecord> rewardRecords;
    private LiveAgreementDialog agreementDialog;
    private boolean backgroundShowing;
    private boolean isFollowOrigin;
    private LrcParser lrcParser  = null;
    private int pageIndex;
    private boolean isStopped;
    private TextView roomCountText;
    private boolean isShowingGift;
    private boolean isKeyboardShown;
    private boolean isMicOpen;
    private EmotionHelper emotionData;
    private int currentBgIndex;
    private boolean hasShownGuide;
    /**
     * Handler.removeCallbacks matches by instance. Cancelling the pending hide needs this exact
     * Runnable, not a newly built one with the same body.
     */
    private Runnable hideGuideRunnable;
    private boolean isActivityPaused;
    private boolean isReleased;
    private Handler timerHandler;
    private Handler refreshHandler;
    /**
     * Same rule as the other stored runnables: only this instance can be removed from the handler
     * it was posted to.
     */
    private Runnable refreshRunnable;
    private boolean isRefreshing;
    /**
     * A receiver must be unregistered with the same instance and the same Context it was
     * registered on. Unregistering one that is not registered throws IllegalArgumentException.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Same registration rule as networkReceiver applies to this receiver.
     */
    private BroadcastReceiver homeKeyReceiver;
    private Handler heartbeatHandler;
    /**
     * Only this stored Runnable can cancel a posted heartbeat through removeCallbacks. Any posted
     * copy keeps running while it is still in the handler's queue.
     */
    private Runnable heartbeatRunnable;

    /**
     * This flag is static, so it is shared by every instance in the process.
     */
    private static boolean cachedFlag;

    // ***************** 常量定义 *****************
    private final  String namePlaceholder="#name#";

    private final  String carNamePlaceholder="#car_name#";

    private final  int animDelayMs =200;

    private final int typeOne  = 1;

    private final int typeThree  = 3;

    private final int giftTabType = 300;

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

    private View collectedView  = null;

    private View micHintView  = null;

    private LinearLayout roomInfoLayout  = null;

    /**
     * These volume fields are pushed to LiveManager when message 103 is handled.
     */
    private float accompanimentVolume  = AppUtils.volumeLow;

    private float lastDownY  = AppUtils.speedHigh;

    private float effectVolume  = AppUtils.fadeRatio;

    private float dragDistance  = 1.0F;

    private int pendingIndex  = 0;

    private int bottomMeasuredHeight  = 0;

    private String currentUserId  = null;

    private String anchorName  = null;

		private RoomApi dialogHolder = new RoomApi();

    private MoreMenuDialog giftModel  = null;

    private LoadingDialog chatManager  = null;

    private ConfirmDialog firstTimer = null;

    private ConfirmDialog honorDialog  = null;

    private ConfirmDialog promptDialog  = null;

    private ConfirmDialog confirmDialog  = null;

    private ConfirmDialog fifthTimer  = null;

    private GiftAnimView bottomGiftView;

    private ConfirmDialog exitDialog  = null;

    private boolean bottomGiftShowing  = false;

    private boolean connected  = false;

    private LiveApiClient rankModel  = null;

    private String lastSongTitle  = null;

    private boolean isCoverLoaded  = true;

    private Animation roomInfoShowAnim  = null;

    private Animation roomInfoHideAnim  = null;

    private boolean isFullScreen  = false;

    private SwipeToLoadLayout swipeLayout  = null;

    private BaseRecyclerView songListView  = null;

    private View emptyView  = null;

    private LinkMicrophoneHeadFragment chorusAdapter  = null;

    public EffectController effectController;

    private ArrayList<GiftMessage> chorusSongs  = null;

    private RelativeLayout footerPanel  = null;

    private ImageView clearChatButton  = null;

    private TextView countText4  = null;

    private boolean hasPendingLayout  = false;

    private View challengeDivider  = null;

    private View challengeBadge  = null;

    private ReportHelper reportDialog  = null;

    private boolean chatVisible  = false;

    private int challengeSeconds  = 0;

    public final int maxMicCountTwo  = 2;

    public final int maxMicCountThree  = 3;

    public final int maxMicCountFour  = 4;

    public final int maxMicCountFive  = 5;

    public final int maxMicCountSix  = 6;

    public int tabIndex  = 1;

    private TextView countText3  = null;

    private WebViewController webDialog2  = null;

    private LocalSong countdownTimer;

    private int baseWidth  = 0;

    private int panelHeight  = 0;

    private int roomInfoHeight  = 0;

    private RelativeLayout bannerPanelTwo  = null;

    private RelativeLayout bannerPanelThree  = null;

    private RelativeLayout bannerPanelFour  = null;

    private RequestDialog songPicker  = null;

    private GiftSender pagerModel  = null;

    private AttentionController dialog  = null;

    private boolean flinging  = false;

    private OnlineRewardPanel dialogManager  = null;

    public SeatModel seatModel  = null;

    private final int msgSeatOne  = 111;

    private final int msgSeatTwo  = 222;

    private final int msgSeatThree  = 333;

    private String backgroundFrontUrl  = null;

    private List<TagInfo> quickMessageList2  = null;

    private RecyclerView guestRecycler  = null;

    private TagInfo currentUser  = null;

    private String anchorId  = null;

    private VoiceRecorder giftManager;

    public LiveMainActivity() {
        voicePlayer = new VoicePlayer();
        // initViews and the speak button use these without null checks
        bgmPlayer = new BgmPlayer();
        // the online reward panel that initViews attaches; its popup goes into this window
        dialogManager = new OnlineRewardPanel(this, new OnlineRewardPanel.PanelHost() {
            @Override
            public void addPopup(View view, WindowManager.LayoutParams params) {
                addContentView(view, params);
            }

            @Override
            public boolean isHostValid() {
                return !isFinishing() && !isDestroyed();
            }

            @Override
            public void setAnimating(boolean animating) {
                onAnimatingChanged(animating);
            }

            @Override
            public void setNewTagVisible(boolean visible) {
                if (coverView != null) {
                    coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
        seatModel = new SeatModel();
        voiceRecorder = new VoiceRecorder();
        // the long press starts the recording that the speak button's release finishes
        giftManager = voiceRecorder;
        isGiftSending = false;
        isBannerShown = false;
        loadingDialog4 = null;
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
        bgMusicHelper = null;
        priviNixEditDialog = null;
        giftAnimationHelper = null;
        giftLayerIndex = 0;
        isLoaded = false;
        adPointView = null;
        lyricView = null;
        chatPaused = false;
        isConnected = false;
        chatInputOpen = false;
        emotionCallback = new EmotionSelectListener() {
            @Override
            public void onEmotionSelected(int option, emotiontext.TextUtil emoji) {
                // Option 3 inserts the picked emoji at the cursor. Orientation 0 uses its first
                // form; any other orientation uses its second.
                if (option == 3) {
                    String emojiStr = (orientation == 0) ? emoji.code : emoji.altCode;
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
            public void onEmotionAction(int option) {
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
        // Any message on this handler refreshes the add-song button and the current song; msg.what
        // is ignored.
        mainHandler2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refreshAddSongButton();
                updateHostInfo();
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
                        initTitleViews();
                        showTabView();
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
                            showExitDialog(buildFeeText());
                        } else if (roomInfo.isVipRoom) {
                            if (PaymentManager2.isBypassPay()) {
                                loadLiveInfo2();
                            } else {
                                showExitDialog(AppUtils.getStringRes(R.string.cant_into_vip_room));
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
                                    showExitDialog(errMsg);
                                } else {
                                    showExitDialog(AppUtils.getStringRes(R.string.get_live_data_fail));
                                }
                            } else {
                                showExitDialog(AppUtils.getStringRes(R.string.get_live_data_fail));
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
                        showLoadFailed();
                        break;
                    case 12:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        UserSpaceInfoActivity.start(LiveMainActivity.this, currentUserId);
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
                        showExitDialog(AppUtils.getStringRes(R.string.enter_live_fail));
                        break;
                    case 17:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showExitDialog(AppUtils.getStringRes(R.string.enter_live_lack_coin));
                        break;
                    case 18:
                        if (pendingAction == 3) {
                            return;
                        }
                        hideProgress();
                        showExitDialog(AppUtils.getStringRes(R.string.enter_live_lack_diamond));
                        break;
                    case 21:
                        loadData();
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
                        MessageHelper.showSuccessToast(AppUtils.getStringRes(R.string.report_succ));
                        break;
                    case 101:
                        MessageHelper.showFailToast(AppUtils.getStringRes(R.string.report_fail));
                        break;
                    case 102:
                        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.net_error));
                        break;
                    case 103:
                        // Pushes the current volume fields to LiveManager in one pass. lastDownY
                        // is the value used as voice volume, both for LiveManager and for
                        // VocalVolumeController.
                        LiveManager.getInstance().setAccompanyVolume(accompanimentVolume);
                        LiveManager.getInstance().setMicVolume(lastDownY);
                        LiveManager.getInstance().setReverbLevel(effectVolume);
                        LiveManager.getInstance().setKey(pitchOffset);
                        LiveManager.getInstance().setAmationVolume(dragDistance);
                        VocalVolumeController.Companion.setVolume(lastDownY);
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
                            String snapshot = UserSession.getInstance().getNickname(currentUserId);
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
                        showBottomBarAnimation();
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
                        scrollToLastItem();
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
                    if (!LiveManager.getInstance().isPresentSinging()) {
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
                        if (state != null && state.isLinked() && !"1".equals(song.state.linkRole)) {
                            position = LiveManager.getInstance().remotePosition;
                        }
                    }
                    // Lyric progress takes milliseconds: 12.345 s becomes 12345.
                    updateLyricProgress(song, (int) (1000.0 * position));
                    if (LiveManager.getInstance().isPresentSinging()) {
                        if (song != null && song.getSingerId() != null && currentUserId != null
                                && song.getSingerId().equals(currentUserId)) {
                            // While hosting, only the user singing the current song sees elapsed
                            // time; everyone else sees a fixed status text.
                            titleText.setText(Clock.formatTime((int) position));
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
                                titleText.setText(Clock.formatTime((int) (duration - position)));
                            }
                        } else {
                            RoomInfo current = roomInfo;
                            // Rooms with showElapsed count up from the position; all others count
                            // down from the duration.
                            if (current != null && current.showElapsed) {
                                titleText.setText(Clock.formatTime((int) position));
                            } else {
                                titleText.setText(Clock.formatTime((int) (duration - position)));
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
                                    && currentUserId.equals(song.getSingerId()) && !LiveManager.getInstance().isPresentSinging()) {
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
                            LiveAlbumPresenter player = musicPlayer;
                            if (player != null) {
                                player.updateCurrentTime(position);
                            }
                        }
                    }
                    updateChallengeTime();
                }
                // The loop continues every 100 ms for as long as uiHandler is non-null.
                if (uiHandler != null) {
                    uiHandler.postDelayed(progressRunnable, 100L);
                }
            }
        };
        // 耳机插拔监听
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The headset plug broadcast reports 0 when unplugged. isFullScreen holds
                    // whether a headset is plugged in.
                    int state = intent.getExtras().getInt("state");
                    isFullScreen = (state != 0);
                    // Plugging a headset in starts VocalVolumeController when its start is
                    // pending; unplugging leaves it alone.
                    if (isFullScreen && VocalVolumeController.Companion.getInstance().isPendingStart()) {
                        VocalVolumeController.Companion.getInstance().attach(LiveMainActivity.this);
                    }
                    // countdownTimer receives the headset state only once it has been created.
                    if (countdownTimer != null) {
                        countdownTimer.setHeadsetState(isFullScreen);
                    }
                }
            }
        };
        roomEventReceiver = new BroadcastReceiver() {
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
        tabSwitchRunnable = () -> refreshTopBar();
        dialogPanel = null;
    }

    /**
     * Start time of the last accepted room entry, used to drop repeated taps.
     */
    private static long lastEnterTimeMillis;

    /**
     * current song info
     */
    private FriendInfo currentSong;

    private int entryMode;

    private int bindKeyType;

    private Dialog loadingDialog4;

    private boolean isLiveMessageAllowed;

    private int pendingState;

	private LiveAgreementDialog webDialog;

    private Handler uiHandler;

    /**
     * runnable
     */
    private Runnable pendingRunnable;

    private boolean isActivityVisible;

    /**
     * collection button state
     */
    private void updateCollectionIcon() {
        this.closeIcon.setVisibility(View.VISIBLE);
        // isCollected mirrors roomInfo.collected, and the icon is always made visible.
        if (roomInfo.collected) {
            this.closeIcon.setBackgroundResource(R.drawable.has_collection);
            this.isCollected = true;
        } else {
            this.closeIcon.setBackgroundResource(R.drawable.collection);
            this.isCollected = false;
        }
    }

    /**
     * Handle @-mentions: replace names with levels, notify the target, and add spaces around each name
     */
    private String decorateMentions(GiftMessage msg, ArrayList<Integer> levels, ArrayList<String> atNames, String formattedText, String firstAtName) {
        // 1. Replace segments in the mention list
        if (levels != null && levels.size() > 0 && atNames != null && atNames.size() > 0) {
            // levels and atNames are paired by index. A level of 0 or below, an index past the end
            // of atNames, or a null name adds no tag. replace() tags every occurrence of the name,
            // so "Bob hi Bob" with level 5 becomes "Bob《[5]》 hi Bob《[5]》".
            for (int i = 0; i < levels.size(); i++) {
                Integer lv = levels.get(i);
                if (lv.intValue() > 0 && i < atNames.size()) {
                    String atName = atNames.get(i);
                    if (atName != null) {
                        // replace name+level only once
                        if (!formattedText.contains(atName + "《[" + lv + "]》")) {
                            formattedText = formattedText.replace(atName, atName + "《[" + lv + "]》");
                        }
                        // Each qualifying name overwrites the passed-in value, so this ends up
                        // holding the last tagged name, and that is the name the notifications
                        // show.
                        firstAtName = atName;
                    }
                }
            }
        }

        // 2. @-me detection and notification
        if (anchorName == null && roomInfo != null && roomInfo.nickName != null) {
            anchorName = roomInfo.nickName;
        }

        // Type 0 messages never raise a notification.
        if (msg.getType() != 0 && formattedText != null) {
            // && binds tighter than ||, so this notifies when the text has the anchor name, atRoom
            // is false, and either the at-me text appears without the front variant, or the say-me
            // text appears.
            if (anchorName != null
                    && formattedText.contains(anchorName)
                    && !atRoom
                    && (formattedText.contains(AppUtils.getStringRes(R.string.live_at_me))
                    && !formattedText.contains(AppUtils.getStringRes(R.string.live_at_me_fornt))
                    || formattedText.contains(AppUtils.getStringRes(R.string.live_say_me)))) {

                // Type 4 notifies only when the current user is the receiver or the sender. All
                // other non-zero types notify unconditionally once the text matches.
                if (msg.getType() == 4) {
                    if (currentUserId != null
                            && (currentUserId.equals(msg.getUserId())
                            || currentUserId.equals(msg.getSendUserId()))) {
                        PushMessageManager.showSystemNotification(this,
                                String.format(AppUtils.getStringRes(R.string.live_notification_private_me), firstAtName),
                                AppUtils.getStringRes(R.string.live_room_message),
                                String.format(AppUtils.getStringRes(R.string.live_notification_private_me), firstAtName));
                    }
                } else {
                    PushMessageManager.showSystemNotification(this,
                            String.format(AppUtils.getStringRes(R.string.live_notification_at_me), firstAtName),
                            AppUtils.getStringRes(R.string.live_room_message),
                            String.format(AppUtils.getStringRes(R.string.live_notification_at_me), firstAtName));
                }
            }
        }

        // 3. Add spaces around all @-mentions in text
        if (atNames != null && atNames.size() > 0) {
            for (int i = 0; i < atNames.size(); i++) {
                String atName = atNames.get(i);
                if (atName != null && atName.trim().length() > 0) {
                    // The first name gets only a trailing space and later names get spaces on both
                    // sides. "Ann,Bob" becomes "Ann ,Bob" and then "Ann , Bob ".
                    if (i == 0) {
                        formattedText = formattedText.replace(atName, atName + " ");
                    } else {
                        formattedText = formattedText.replace(atName, " " + atName + " ");
                    }
                }
            }
        }
        return formattedText;
    }

    private void showPopupDialog(String title, String content, String okText, String cancelTextOrCloseOnTouch) {
        // One RequestDialog is reused, and its callbacks are set again on every show.
        if (giftPanel == null) {
            giftPanel = new RequestDialog();
        }
        giftPanel.setCallback(this);
        giftPanel.setRequestListener(this);
        giftPanel.show(title, content, okText, cancelTextOrCloseOnTouch, 0L);
        giftPanel.display();
    }

    private void addEmotionFragment() {
        if (emotionData == null) {
            emotionData = new EmotionHelper();
        }

        Bundle param = new Bundle();
        param.putInt("bind_to_keyType", 0);

        // init
        (this.danmakuManager = (EmotionFragment) EmotionFactory.create(EmotionFragment.class, param))
                .init(this, this, emotionData);
        // add fragment
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, this.danmakuManager);
        // The back stack entry lets Back close the emotion panel before leaving the room.
        transaction.addToBackStack(null);
        transaction.commit();

        this.registerEmotionListener();
    }

    /**
     * show the image of the given url from the local cache, downloading it first when missing
     */
    private void loadRoomImage(String url) {
        // Runs only while the screen is live, resumed and on top, and only for a non-blank url. On
        // a cache miss the file is downloaded to the same path and nothing is shown in this call.
        if (!destroyed && resumed && url != null && url.trim().length() > 0 && isActivityOnTop()) {
            StorageUtil storage = StorageUtil.INSTANCE;
            String fileName = storage.getFileName(url);
            String path = DataCache.INSTANCE.getImageDir() + "/" + fileName;
            Bitmap bitmap = LiveManager.getInstance().getCachedBitmap(path);
            if (bitmap == null) {
                storage.download(url, path);
            } else {
                sendPhotoBitmap(bitmap);
            }
        }
    }

    private void resetSongInfo() {
        this.backImage.setVisibility(View.GONE);
        this.avatarView2.setImageResource(R.drawable.user_default_icon);
        this.giftAnimationView.setImageDrawable(null);
        this.nameText.setText(R.string.live_room_no_song);
        this.countText4.setText(R.string.live_room_no_singer);
        this.avatarView3.setVisibility(View.GONE);
        this.setChorusIconVisible(false);
        this.updateAttentionIcon(false, false);
    }

    private void showPendingDialog() {
        if (loadingDialog4 != null) {
            if (!loadingDialog4.isShowing()) {
                loadingDialog4.show();
            }
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
            loadingDialog4.dismiss();
        }
    }

    /** Hides the progress spinner only, without the room exit that dismissProgress may add. */
    private void hideProgress() {
        super.dismissProgress();
    }

    /** Whether this room is the activity the user sees now. */
    private boolean isActivityOnTop() {
        return ActivityStack.getInstance().getTopActivity() == this;
    }

    private void initTabHeadFragment() {
        // The head fragment is added only on the first call. Later calls just show it again.
        if (emptyView == null) {
            emptyView = this.findViewById(R.id.fragment_tab_head_view);
            currentSong = LiveManager.getInstance().getCurrentSongInfo();
            Logger.kLog("isLMAllowed     " + isLiveMessageAllowed);
            chorusAdapter = LinkMicrophoneHeadFragment.newInstance(currentSong, isLiveMessageAllowed);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_tab_head, chorusAdapter);
            fragmentTransaction.commit();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void onLiveModeChanged(int mode) {
        // The mic is usable only while no mode is active. Mode 1 also leaves the room.
        setMicEnabled(!isAnyModeActive());
        if (mode == 1) {
            this.exitRoom();
        }
    }

    /**
     * open a room
     *
     * @param activity context
     * @param roomId   room id
     */
    public static void enterLiveRoom(Activity activity, String roomId) {
        // Taps within 500 ms of the last accepted call are dropped. The timestamp is static, so
        // this spans all instances, and it moves only when a call gets through.
        if (System.currentTimeMillis() - lastEnterTimeMillis > 500L) {
            lastEnterTimeMillis = System.currentTimeMillis();
            String strUserId = UserSession.getInstance().getUserId();
            // A null, blank or "0" user id counts as not logged in, and the login screen opens for
            // result with request code 200.
            if (strUserId != null && strUserId.trim().length() != 0 && !strUserId.equals("0")) {
                // user not allowed to log in
                if (!UserSession.getInstance().isValidUser(strUserId)) {
                    new ActivityNavigator(activity).start(false);
                    return;
                }
                // A song player running in a different room needs a confirmation before switching.
                // The callback gets the chosen button. Objects.equals also covers a null room id.
                if (LiveManager.getInstance().hasSongPlayer() && !Objects.equals(roomId, LiveManager.getInstance().getRoomId())) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity, which -> openActivity(activity, roomId, which));
                    confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                    confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_center_check_tip));
                    confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
                    confirmDialog.show();
                } else {
                    LiveActivity.Companion.start(activity, roomId);
                }
            } else {
                // not logged in
                ActivityNavigator navigator = new ActivityNavigator(activity);
                navigator.putExtra("start_activity_state", Boolean.TRUE);
                navigator.startForResult(false, 200);
            }
        }
    }

    /**
     * initialize lyric views
     */
    private void initLyricViews() {
        // lyric area height: a share of the screen height
        int lyricHeight = (int) (ScreenAdapter.screenHeight * 0.42F) - lyricHeightOffset;
        lrcView = (OnlinePlayerLrcView) this.findViewById(R.id.duLrcView);
        lrcView.setVisibility(View.GONE);
        // Single-line lyric height is one text line, padding above and below, and 10 extra pixels.
        lrcView.getLayoutParams().height = TextLayout.getTextLineHeight(LyricStyle.textSize) + LyricStyle.linePadding * 2 + 10;

        // multi-part lyric
        mulLyricLayout = (RelativeLayout) this.findViewById(R.id.mulLrcLayout);
        micPanel = (RelativeLayout) this.findViewById(R.id.mulLrc_shadow_layout);
        mulLrcView = (OnlinePlayerMulLrcView) this.findViewById(R.id.mymulLrcView);

        lrcListViewSecond = (OnlinePlayerLrcListView) this.findViewById(R.id.mul_lyric_lv);
        // The multi-part view scrolls this list. Both list views send their touches to this
        // activity.
        mulLrcView.lrcView = lrcListViewSecond;
        lrcListViewSecond.setOnTouchListener(this);

        mulLyricLayout.setVisibility(View.GONE);
        micPanel.setVisibility(View.GONE);
        mulLyricLayout.getLayoutParams().height = lyricHeight;

        // static lyric
        topLayout = (RelativeLayout) this.findViewById(R.id.staticLrcLayout);

        staticLrcView = (OnlinePlayerStaticLrcView) this.findViewById(R.id.staticLrcView);

        lrcListView = (OnlinePlayerLrcListView) this.findViewById(R.id.static_lyric_lv);
        staticLrcView.lrcView = lrcListView;
        lrcListView.setOnTouchListener(this);

        topLayout.getLayoutParams().height = lyricHeight;
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Values 1 and 3 leave the room, and 3 also clears the honor tip flag first. Any other value
     * does nothing.
     */
    private void onHonorStateChanged(int stoped) {
        if (stoped != 1) {
            if (stoped == 3) {
                Prefs.putBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", false);
                this.exitRoom();
            }
        } else {
            this.exitRoom();
        }
    }

    private void openPhotoPicker() {
        // Only the first registered listener is kept in the static field. Later instances do not
        // replace it.
        if (photoListener == null)
            photoListener = this;
        Intent intent = new Intent(this, PhotoImgsActivity.class);
        intent.putExtra("inputType", 1);
        this.startActivity(intent);
    }

    /**
     * show lyric if song type has one
     */
    private void showLyricView() {
        FriendInfo songInfoItem = LiveManager.getInstance().getCurrentSongInfo();
        if (songInfoItem != null && songInfoItem.getSong() != null) {
            int type = songInfoItem.getSongType();
            // Types 0, 1 and 6 show the single-line view. Types 2 and 5 show the multi-part layout
            // and type 3 shows the static one. The mic panel appears only while a mode is active.
            if (type == 0 || type == 1 || type == 6) {
                if (this.lrcView != null) {
                    this.lrcView.setVisibility(View.VISIBLE);
                }
            }

            if (type == 2 || type == 5) {
                if (this.mulLyricLayout != null) {
                    this.mulLyricLayout.setVisibility(View.VISIBLE);
                    if (this.isAnyModeActive()) {
                        this.micPanel.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 3) {
                if (this.topLayout != null) {
                    this.topLayout.setVisibility(View.VISIBLE);
                    if (this.isAnyModeActive()) {
                        this.micPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * forward a message to the UI handler
     *
     * @param msg  message
     * @param text text content
     */
    private void sendHandlerMessage(Message msg, String text) {
        // A null message is ignored. Otherwise it is re-tagged as what = 4 before reaching the
        // handler.
        if (msg != null) {
            msg.what = 4;
            this.uiHandler.sendMessage(msg);
        }
    }

    private void sendChatMessage(boolean northOrSouth, boolean topBigCar) {
        PrivacyConfig notificationSettings = AppUtils.loadNotificationSettings();
        // Notification mode 0 suppresses this chat message entirely. A null setting does not.
        if (notificationSettings != null && notificationSettings.getMode() == 0) {
            return;
        }
        GiftMessage mChatMessage = new GiftMessage();
        mChatMessage.setCarInfo(this.roomInfo.badge);
        // 0 shows the message and -1 hides it.
        mChatMessage.setMsgShowValue(northOrSouth ? 0 : -1);
        mChatMessage.setPlayTitleLevelAnim(topBigCar);
        mChatMessage.setType(13);
        mChatMessage.setMsgId("1");
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        ArrayList<String> atList = new ArrayList<String>();
        atList.add(this.roomInfo.nickName);
        mChatMessage.setKeyArrays(atList);
        ArrayList<String> colorList = new ArrayList<String>();
        // Key colors line up with the key list by index. The first key is red for admins and blue
        // for others.
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        colorList.add("255|0|0");
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> nKeyList = new ArrayList<String>();
        nKeyList.add(this.currentUserId);
        // Link keys also line up by index. The first key links to the user and "-1" gives no link.
        nKeyList.add("-1");
        mChatMessage.setLinkKeyArrays(nKeyList);
        ArrayList<Integer> levelList = new ArrayList<Integer>();
        levelList.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);
    }

    private void openUrlForResult() {
        // The avatar result comes back with request code 3020.
        AvatarPicker.takePhoto(this, DataCache.INSTANCE.getAvatarPath(), 3020);
    }

    /**
     * remember the measured height of the content layout
     */
    private void captureTopHeight() {
        // Zero means not yet captured. A layout that is not yet measured reports 0, so a later
        // call tries again. Once set, the value is never updated.
        if (this.pendingIndex == 0) {
            this.pendingIndex = this.contentLayout.getMeasuredHeight();
        }
    }

    private void showGiftAnimation(Bitmap bitmap, int count, int swing, boolean goEast, GiftMessage dmInfo, GiftInfo nGiftInfo) {
        if (bitmap != null && !destroyed) {
            new GiftPopupAnimator(this, animationContainer, bitmap, count, swing, goEast, this.canSpeakAtLevel(swing), dmInfo.getGiftId(), nGiftInfo)
                    .play(this::sendHandlerMessage);
        }
    }

    // car entry message
    private void sendCarMessage(Badge carInfo, boolean goNorth) {
        PrivacyConfig notificationSettings = AppUtils.loadNotificationSettings();
        // Neither a missing car nor notification mode 0 produces any message.
        if (carInfo == null || (notificationSettings != null && notificationSettings.getMode() == 0))
            return;
        GiftMessage mChatMessage = new GiftMessage();
        mChatMessage.setCarInfo(carInfo);
        mChatMessage.setMsgShowValue(goNorth ? 0 : -1);
        mChatMessage.setType(5);
        mChatMessage.setMsgId("1");
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        if (this.roomInfo.carMessageTemplate != null && this.roomInfo.carMessageTemplate.trim().length() > 0) {
            // The template fills #name# and #car_name#. "#name# drives #car_name#" with Ann and
            // Rocket gives "Ann drives Rocket".
            mChatMessage.setMsgContent(this.roomInfo.carMessageTemplate.replace("#name#", this.roomInfo.nickName).replace("#car_name#", carInfo.getName()));
        } else {
            mChatMessage.setMsgContent(this.roomInfo.nickName + ":" + String.format(AppUtils.getStringRes(R.string.live_room_car_msg), carInfo.getName()));
        }
        ArrayList<String> atList = new ArrayList<String>();
        atList.add(this.roomInfo.nickName);
        atList.add(carInfo.getName());
        mChatMessage.setKeyArrays(atList);
        ArrayList<String> colorList = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        colorList.add("255|0|0");
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> ncolorList = new ArrayList<String>();
        ncolorList.add(this.currentUserId);
        ncolorList.add("-1");
        mChatMessage.setLinkKeyArrays(ncolorList);
        ArrayList<Integer> levelList = new ArrayList<Integer>();
        levelList.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList);
        mChatMessage.setCurrUserDrivingCarId(this.roomInfo.drivingCarId);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);
    }

    private void showCarAnimation(Badge carInfo) {
        if (carInfo == null || !this.isActivityOnTop()) return;
        // The car animator is created once and reused. Nothing plays unless this screen is on top.
        if (this.carAnimator == null) {
            this.carAnimator = new CarAnimView(this, this.animationContainer, this.bannerPanelTwo, 3, null);
        }
        this.carAnimator.show(carInfo.getCarId(), this.baseWidth, 0);
    }

    private void appendChatMessage(GiftMessage message) {
        if (message == null) return;
        int semicolonIndex = 0;
        message.setExtraLabel(Clock.currentTime());
        String content = message.getMsgContent();
        if (content != null && content.trim().length() > 0) {
            if (currentTag == null || currentTag.trim().length() <= 0)
                currentTag = AppUtils.getStringRes(R.string.live_room_private_chat_tip2_key);
            semicolonIndex = content.indexOf(currentTag);
            // strip the private chat tip prefix and keep only the chat content
            message.setMsgContent(semicolonIndex > 0 ? content.substring(semicolonIndex + currentTag.length(), content.length()) : content);
        }
        boolean isExist = false;
        if (seatList == null) {
            seatList = new ArrayList<>();
        }

        // "0" means no private chat is on top, and it matches no real user.
        String friendId = "0";
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top != null && top instanceof LivePrivateChatActivity) {//friend chat
            friendId = ((LivePrivateChatActivity) top).getRecUserId();
        }

        // The conversation partner is the sender when the current user is the receiver, and the
        // receiver otherwise. The seat list is keyed by this id.
        String userId = currentUserId.equals(message.getUserId()) ? message.getSendUserId() : message.getUserId();

        // Scans from the end and stops at the first match. Only incoming messages raise the unread
        // count. coverUrl keeps the latest text and lyricUrl keeps its time.
        for (int i = seatList.size() - 1; i >= 0; i--) {
            if (!seatList.get(i).getUserId().equals(userId)) {
                continue;
            }
            isExist = true;
            SongMeta item = seatList.get(i);
            if (currentUserId.equals(message.getUserId())) {//me
                item.setCount(seatList.get(i).getCount() + 1);
            }
            item.setCoverUrl(message.getMsgContent());
            item.setLyricUrl(Clock.currentTime());
            // An open private chat with this user resets the unread count to 0, even if the count
            // was just raised above.
            if (item.getUserId() != null && item.getUserId().equals(friendId)) {
                item.setCount(0);
            }
            // An entry already at index 0 is not moved. Any other match is moved to the front, so
            // the list stays ordered by most recent activity.
            if (i == 0) break;
            seatList.remove(i);
            seatList.add(0, item);
            break;
        }

        if (!isExist) {
            // If toChatUser gives null, the message still goes into the history but no seat entry
            // is created.
            SongMeta item = LiveManager.getInstance().toChatUser(message);
            if (item != null) {
                if (currentUserId.equals(message.getUserId())) {
                    item.setCount(item.getCount() + 1);
                }
                item.setCoverUrl(message.getMsgContent());
                item.setLyricUrl(Clock.currentTime());
                if (item.getUserId() != null && item.getUserId().equals(friendId)) {
                    item.setCount(0);
                }
                seatList.add(0, item);
            }
        }

        if (chorusSongs == null) chorusSongs = new ArrayList<>();
        chorusSongs.add(message);
        // History is capped at 200 entries. The 201st add drops the oldest one.
        if (chorusSongs.size() > 200) {
            chorusSongs.remove(0);
        }
        // The divider marks new messages on every tab except tab 2.
        if (currentTab != 2) {
            if (midDivider != null) {
                midDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    private void captureBottomHeight() {
        // Same rule as captureTopHeight: the first non-zero measured height is kept for good.
        if (this.bottomMeasuredHeight == 0) {
            this.bottomMeasuredHeight = this.contentLayout.getMeasuredHeight();
        }
    }

    private void closeWebViewPanel(boolean localBtn) {
        // Releases the web panel first, then records acceptance, then applies the room info.
        if (this.webDialog != null)
            this.webDialog.release();
        // accept the live agreement
        new AccountApi().acceptLiveAgreement(this.roomInfo.agreementId);
        this.applyLiveInfo();
    }

    private void sendSystemMessage(String id, String _mUrl, int sizeInMb) {
        GiftMessage mChatMessage = new GiftMessage();
        long curtime = System.currentTimeMillis();
        // The id is the user id plus the time to the second, so two messages sent within one
        // second share an id.
        mChatMessage.setMsgId(this.currentUserId + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(curtime)));
        mChatMessage.setSendUserId(this.currentUserId);
        mChatMessage.setSendUserName(this.roomInfo.nickName);
        mChatMessage.setType(6);

        mChatMessage.setUserId(this.currentUserId);
        mChatMessage.setRevUserName(this.roomInfo.nickName);
        mChatMessage.setMsgContent(this.roomInfo.nickName + ":");
        mChatMessage.rMsgSize = sizeInMb;
        mChatMessage.rMsgUrl = _mUrl;
        mChatMessage.rMsgText = id;
        mChatMessage.isHidden = true;

        ArrayList<String> keyList = new ArrayList<String>();
        keyList.add(this.roomInfo.nickName);
        mChatMessage.setKeyArrays(keyList);

        ArrayList<String> colorList = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(this.currentUserId)) {
            colorList.add("255|0|0");
        } else {
            colorList.add("0|0|255");
        }
        mChatMessage.setKeyColorStrings(colorList);
        ArrayList<String> levelList = new ArrayList<String>();
        levelList.add(this.currentUserId);
        mChatMessage.setLinkKeyArrays(levelList);
        ArrayList<Integer> levelList2 = new ArrayList<Integer>();
        levelList2.add(Integer.valueOf(this.roomInfo.userLevel));
        mChatMessage.setUserlvArrays(levelList2);
        LiveManager.getInstance().sendMsgIfAllowed(mChatMessage);

        // switch to the chat tab
        if (this.currentTab != 1) {
            this.switchTab(1);
        }
    }

    private void openBackgroundChooser () {
        Intent intent = new Intent(this, ChooseBackgroundImageActivity.class);
        intent.putExtra("backgroundType", 0);
        intent.putExtra("backgroundFrontUrl", this.backgroundFrontUrl);
        intent.putExtra("backgroundList", this.backgroundList);

        // The chooser result comes back with request code 111.
        this.startActivityForResult(intent, 111);
    }

    private String TAG;

    private int DEFAULT_MAI_LIST_LOAD;

    private int UNIFIED_MESSAGE;

    private int DEFAULT_POLL_ROOMINFO_TIME;

    private int DEFAULT_RECONNECTION_TIME;

    private int TIP_TIME;

    private int MAX_PUBLIC_CHAT_SIZE;

    private int MAX_PRIVATE_CHAT_SIZE;

    private int FLING_MIN_DISTANCE;

    private int FLING_MIN_VELOCITY;

    private int LONG_PRESS_DELAY;

    private int TIP_SHOW_TIME;

    private int SEAT_REFRESH_TIME;

    private ConfirmDialog tipDialog;

    private LinearLayout titleBarLayout;

    private RoomRoundProgressBar roundProgressBar;

    private boolean panelOpened;

    private boolean emojiVisible;

    private Lock chatLock;

    private boolean chatPaused;

    private Handler mainHandler2;

    private Runnable pendingTask;

    private boolean taskScheduled;

    private void addMsgToPublicList(GiftMessage msg) {

        if (chatMessages == null) {
            chatMessages = new ArrayList<>();
        }
        chatMessages.add(msg);
        Logger.kLog("-------> addMsgDataToChatPublicList isFlingListView:" + flinging);
        // The list is trimmed only when chat is not paused and the list is not being flung, so it
        // can grow past its limit while the user scrolls.
        if (!this.chatPaused && !flinging) {
            Logger.kLog("-------> addMsgDataToChatPublicList checkPublicChatListSize");
            trimPublicChatList();
        }
        // 聊天界面选中才去掉隐藏提示
        if (currentTab != 1) {
            if (chatEmptyView != null) {
                chatEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 初始化播放器的相关设置
     *
     * */
    private void applySingingSettings() {
        Logger.getInstance().debugLog("开始演唱 2222");
        SongVolumeState songValume = LiveManager.getInstance().getMagicValue();
        // With no stored state, AppUtils defaults are used, with key 0 and music volume 1.0.
        // lastDownY holds the mic volume and dragDistance holds the music volume.
        if (songValume == null) {
            accompanimentVolume = AppUtils.volumeLow;
            lastDownY = AppUtils.speedHigh;
            effectVolume = AppUtils.fadeRatio;
            pitchOffset = 0;
            dragDistance = 1.0f;
        }else {
            accompanimentVolume = songValume.accompanyVolume;
            lastDownY = songValume.micVolume;
            effectVolume = songValume.reverbLevel;
            pitchOffset = songValume.key;
            dragDistance = songValume.musicVolume;
        }

        LiveManager.getInstance().setAccompanyVolume(accompanimentVolume);// 伴奏音量
        LiveManager.getInstance().setMicVolume(lastDownY);// 麦克风音量
        LiveManager.getInstance().setReverbLevel(effectVolume);//混响设置
        LiveManager.getInstance().setKey(pitchOffset);//音调
        LiveManager.getInstance().setAmationVolume(dragDistance);
        VocalVolumeController.Companion.setVolume(lastDownY);//人声音量
        // Message 103 is sent 1 s after every value has been pushed to LiveManager.
        uiHandler.sendEmptyMessageDelayed(103, 1 * 1000);
    }

    /**
     * 发言
     *
     * @param text
     *            内容
     */
    private void sendChatText(final String text) {

        // The filter path is taken only with a known user, a known room, a filter turned on and
        // non-empty text. Everything else is echoed at once.
        if (currentUserId != null && roomInfo != null
                && (roomInfo.maskFilter || roomInfo.blockFilter)
                && text != null && text.length() > 0) {
            sendFilteredMessage(text);
            return;
        }
        addLocalChatMessage(text);
    }

    private void resetPendingRefresh(){
        // The flag is cleared before posting, so repeated calls post message 107 only once per set
        // flag. The message is delivered 5 s later.
        if (isLoadingMore) {
            isLoadingMore = false;
            uiHandler.sendEmptyMessageDelayed(107, 5000);
        }
    }

    /**
     * 处理收到的聊天消息
     *
     * @param message
     */
    private void handleIncomingMessage(GiftMessage message) {
        // Type 4 is kept only if the current user is its receiver or sender. With no current user,
        // every type 4 message is dropped.
        if (message.getType() == 4) {
            if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                return;
            }
        }
        ArrayList<Integer> userlvArrays = message.getUserlvArrays();
        ArrayList<String> keyArrays = message.getKeyArrays();
        String msgContent = message.getMsgContent();
        if (msgContent != null && msgContent.trim().length() > 0) {
            // Mentions are decorated twice: once on the raw content and once on the formatted
            // text. The formatted text is read after the new content has been stored.
            msgContent = decorateMentions(message, userlvArrays, keyArrays, msgContent, null);
            message.setMsgContent(msgContent);
            msgContent = message.getFormattedText();
            msgContent = decorateMentions(message, userlvArrays, keyArrays, msgContent, null);
            message.setFormattedText(msgContent);
        }
        if (message.getMsgContent().contains(getString(R.string.live_room_link_microphone))
                && currentUserId.equals(message.getUserId())
                && LiveManager.getInstance().isPresenter() && currentTab != 5) {
            if (bottomDivider != null) {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }

        // When the public screen is on, types 4, 7 and 8 only pass if they involve the current
        // user and the sender is not blacklisted. Type 4 already passed the user check above, so
        // this check matters only for 7 and 8.
        if (emojiVisible) {
            // 与自己相关的消息
            if (message.getType() == 4 || message.getType() == 8 || message.getType() == 7) {
                if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                    return;
                }
                if (BlackListManager.Companion.getInstance().isBlacklisted(message.getSendUserId())) {
                    return;
                }
                // A clone rebuilt as a private message goes to the public list, and the original
                // goes to appendChatMessage, so one message can appear in both places. A null
                // clone skips only the public copy.
                GiftMessage cloneMessage = message.clone();
                if (cloneMessage != null) {
                    buildPrivateMessage(cloneMessage);
                    addMsgToPublicList(cloneMessage);
                }
                appendChatMessage(message);
                return;
            }
            addMsgToPublicList(message);
            return;
        }

        // 与自己相关的消息
        if (message.getType() == 4) {
            if (currentUserId == null || (!currentUserId.equals(message.getUserId()) && !currentUserId.equals(message.getSendUserId()))) {
                return;
            }
            if (BlackListManager.Companion.getInstance().isBlacklisted(message.getSendUserId())) {
                return;
            }
            GiftMessage cloneMessage = message.clone();
            if (cloneMessage != null) {
                buildPrivateMessage(cloneMessage);
                addMsgToPublicList(cloneMessage);
            }
            appendChatMessage(message);
            return;
        }
        addMsgToPublicList(message);
    }

    /**
     * 初始化快捷消息
     */
    private void initQuickMessages() {
        quickMessageMap = LiveManager.getInstance().groupMessagesByType(currentUserId);
        if(quickMessageList2 == null){
            quickMessageList2 = new ArrayList<TagInfo>();
            List<Integer> indexList = new ArrayList<Integer>();

            // The map is rebuilt on every call, but the tab list is built only once. It keeps one
            // entry per non-empty level, in ascending level order, copying the level and tag from
            // that level's first item. Example: {3:[a], 1:[b,c], 2:[]} gives [level 1 from b,
            // level 3 from a].
            for (Integer level : quickMessageMap.keySet()) {
                List<TagInfo> mapList = quickMessageMap.get(level);
                if(mapList.size() > 0){
                    indexList.add(level);
                }
            }
            Collections.sort(indexList);
            for(int i = 0 ; i < indexList.size(); i++){
                List<TagInfo> mapList = quickMessageMap.get(indexList.get(i));
                if(mapList.size() > 0){
                    TagInfo tagInfo = mapList.get(0);
                    TagInfo listTagInfo = new TagInfo();
                    listTagInfo.setLevel(tagInfo.getLevel());
                    listTagInfo.setTag(tagInfo.getTag());
                    quickMessageList2.add(listTagInfo);
                }
            }

        }
        quickMessageList = (RecyclerView) quickMessageLayout.findViewById(R.id.quick_message_lv);

        quickMessageList.setLayoutManager(new QuickMessageContentLayoutManager(this));

        guestRecycler = (RecyclerView) findViewById(R.id.quick_message_type_lv);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(0);
        guestRecycler.setLayoutManager(manager);
        // The type list starts hidden.
        guestRecycler.setVisibility(View.GONE);
        if(quickMessageList2.size() > 0){
            showQuickMessages(quickMessageList2.get(0));
        }else {
            // With no levels, a placeholder tag under connectState is shown with the custom label.
            // An empty list is put under the same level so the map holds an entry for the tab
            // being shown.
            TagInfo tagInfo2 = new TagInfo();
            tagInfo2.setLevel(LiveManager.getInstance().connectState);
            tagInfo2.setTag(AppUtils.getStringRes(R.string.live_room_custom_quick_message));
            quickMessageMap.put(LiveManager.getInstance().connectState, new ArrayList<TagInfo>());
            showQuickMessages(tagInfo2);
        }

    }

    /**
     * 发送过滤后的消息
     *
     * @param message_text
     */
    private void sendFilteredMessage(final String message_text) {
        // Filtering runs on a new thread. Every UI step, including the toast, the dialog and the
        // hand-off of the message, is posted back to the main thread.
        new Thread() {
            public void run() {
                int filter_level = 0;
                String send_text = message_text;
                if (currentUserId != null && roomInfo != null
                        && (roomInfo.maskFilter || roomInfo.blockFilter)
                        && message_text != null && message_text.length() > 0) {
					/*
					 * 发送敏感词处理，3级(0不屏蔽，1屏蔽，2提示)
					 */
                    String[] temp = FilterWords.Companion.getInstance().filterSend(message_text);
                    // filterSend returns the text in slot 0 and the level as a string in slot 1. A
                    // non-numeric level makes parseInt throw, which ends this thread and sends
                    // nothing.
                    filter_level = Integer.parseInt(temp[1]);
                    Logger.kLog("filterWords filterLv " + filter_level);
                    // maskFilter swaps in the filtered text but keeps the level. Levels 1 and 2
                    // still go to the warning or the dialog below, so masking alone does not
                    // guarantee the message is sent.
                    if (roomInfo.maskFilter) {
						/* 使用过滤后的文本 */
                        send_text = temp[0];
                    } else if (roomInfo.blockFilter && filter_level > 0) {
                        FilterWords.Companion.getInstance().recordLog(message_text, 0, currentUserId, filter_level);
                        filter_level = 0;
                    }
                }

                final GiftMessage msg = new GiftMessage();
                msg.setMsgId("1");
                msg.setSendUserId(currentUserId);
                msg.setSendUserName(roomInfo.nickname);
                msg.setType(1);
                msg.setUserId(currentUserId);
                msg.setRevUserName(roomInfo.nickname);
                msg.setMsgContent((new StringBuilder()).append(roomInfo.nickname).append(":").append(send_text).toString());
                ArrayList<String> nameArrays = new ArrayList<String>();
                nameArrays.add(roomInfo.nickname);
                msg.setKeyArrays(nameArrays);
                ArrayList<String> colors = new ArrayList<String>();
                if (LiveManager.getInstance().isAdmin(currentUserId)) {
                    colors.add("255|0|0");
                } else
                    colors.add("0|0|255");
                msg.setKeyColorStrings(colors);

                ArrayList<String> linkKeyArrays2 = new ArrayList<String>();
                linkKeyArrays2.add(currentUserId);
                msg.setLinkKeyArrays(linkKeyArrays2);
                ArrayList<Integer> userptArrays4_1 = new ArrayList<Integer>();
                userptArrays4_1.add(roomInfo.userLevel);
                msg.setUserlvArrays(userptArrays4_1);
				/* 发送 */
                switch (filter_level) {
                    case 1:
						/* 提示 */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageHelper.showWarningToast("输入文字中包含了非法敏感词，请修改后再发送。");
                            }
                        });
                        // Level 1 only warns the user. The message is never sent on this path.
                        if (roomInfo.blockFilter) {
							/* 加入屏蔽记录 */
                            FilterWords.Companion.getInstance().recordLog(message_text, 0, currentUserId, filter_level);
                        }
                        break;
                    case 2:
						/* 显示是否发送对话框 */
                        final int level = filter_level;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showFilterDialog(message_text, level, msg);
                            }
                        });
                        break;
                    default:
                        // Level 3 can reach this branch with blockFilter on only when maskFilter
                        // is also on, because the blockFilter-only path has already reset every
                        // positive level to 0.
                        if (filter_level == 3 && roomInfo.blockFilter) {
							/* 加入屏蔽记录 */
                            FilterWords.Companion.getInstance().recordLog(message_text, 0, currentUserId, filter_level);
                        }
                        HeroApplication.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handleNewMessage(msg);
                            }
                        });
                        break;
                }
            }

            private void showFilterDialog(final String message_text, final int filter_level, final GiftMessage msg) {
                ConfirmDialog dialog = new ConfirmDialog(LiveMainActivity.this, new DialogClickListener() {

                    @Override
                    public void onClick(int index) {
                        if (index == 1) {
							/* 进入编辑框 */
                            if (roomInfo.blockFilter) {
								/* 加入屏蔽记录 */
                                FilterWords.Companion.getInstance().recordLog(message_text, 2, currentUserId, filter_level);
                            }
                        } else {
							/* 直接发送消息 */
                            handleNewMessage(msg);
                            if (roomInfo.blockFilter) {
								/* 加入屏蔽记录 */
                                FilterWords.Companion.getInstance().recordLog(message_text, 1, currentUserId, filter_level);
                            }
                        }
                    }
                });
                dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
                dialog.setMessage("输入文字中有可能包含了非法敏感词，建议您检查修改后再发送");
                dialog.setButtons("修改", "直接发送");
                dialog.setCancelable(false);
                dialog.show();
            }
        }.start();

    }

    private void scheduleRoomEntry() {
        // Zero disables the record. The delay is in seconds, so 5 becomes 5000 ms. cachedFlag is
        // read when the timer fires, not when it is scheduled, and the save runs off the main
        // thread.
        if (autoDelaySeconds != 0) {
            // In this room until releaseLiveResources clears it, when the room is left.
            cachedFlag = true;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cachedFlag is shared: another room entered since sets it again, so this
                    // page's own room must not have been left (this page destroyed) either.
                    if (cachedFlag && !destroyed) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                dialogHolder.saveRoomEnterHistory(currentUserId, roomKey);
                            }
                        }).start();
                    }
                }
            }, autoDelaySeconds * 1000);
        }
    }

    private synchronized void sendPhotoBitmap(Bitmap bitmap) {
        // A gift is shown only for a non-null bitmap while the activity is alive and on top. Its
        // callback message is retagged as 4 before it reaches uiHandler.
        if (bitmap != null && !destroyed && isActivityOnTop()) {
            new GiftAnimator(this, animationContainer, bitmap).showGift(new OnGiftShownListener() {
                @Override
                public void onGiftShown(Message msg) {
                    if(msg != null){
                        msg.what = 4;
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        }

    }

    /**
     * 名字
     */
    private void initRoomTitle() {
        TextView namView = (TextView) findViewById(R.id.roomNameView);
        // Rooms of type 2 show altName instead of roomName.
        if (roomInfo.roomType == 2) {
            namView.setText(roomInfo.altName);
        } else {
            namView.setText(roomInfo.roomName);
        }
        updateCollectionIcon();

        //公屏状态
        emojiVisible = roomInfo.emojiEnabled == 1;
        LiveManager.getInstance().isLivePlaying = emojiVisible;

        updateRoomConfig();

    }

    private void onDialogDismissed(DialogInterface dialogInterface) {

        // The lock is held only while posting. The dialog is shown 100 ms later, outside the lock,
        // and nothing is shown when mainHandler2 is null.
        chatLock.lock();

        if (mainHandler2 != null) {
            mainHandler2.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 弹出dialog
                    exitDialog.show();
                }
            }, 100);
        }
        chatLock.unlock();
    }

    /**
     * 将用户在界面上发送的一条文本消息格式化为 GiftMessage 并交给 LiveManager，同时触发 UI 更新
     * ，相当于本地回显。
     *
     * @param msgText 输入框中的原始文本内容
     */
    private void addLocalChatMessage(String msgText) {
        // ---------- 构建 GiftMessage 对象 ----------
        final GiftMessage msg = new GiftMessage();
        msg.setMsgId("1");                            // 消息ID（本地生成，固定为1）
        msg.setSendUserId(currentUserId);             // 发送者用户ID
        // roomInfo is dereferenced with no check, so it must be set before this runs.
        msg.setSendUserName(roomInfo.nickname);       // 发送者昵称
        msg.setType(1);                               // 消息类型：1
        msg.setUserId(currentUserId);                 // 消息所属用户
        msg.setRevUserName(roomInfo.nickname);        // 接收者昵称（这里设置为自己）
        msg.setMsgContent((new StringBuilder())
                .append(roomInfo.nickname)
                .append(":")
                .append(msgText).toString());           // 消息内容格式：“昵称:原始文本”

        // 设置键名数组，这里只包含发送者的昵称
        ArrayList<String> nameArrays = new ArrayList<String>();
        nameArrays.add(roomInfo.nickname);
        msg.setKeyArrays(nameArrays);

        // 设置键对应的颜色（管理员红色，普通用户蓝色）
        ArrayList<String> colors = new ArrayList<String>();
        if (LiveManager.getInstance().isAdmin(currentUserId))
            colors.add("255|0|0");      // 红色
        else
            colors.add("0|0|255");      // 蓝色
        msg.setKeyColorStrings(colors);

        // 设置链接键
        ArrayList<String> linkKeyArrays2 = new ArrayList<String>();
        linkKeyArrays2.add(currentUserId);
        msg.setLinkKeyArrays(linkKeyArrays2);

        // 设置用户等级数组
        ArrayList<Integer> userptArrays4_1 = new ArrayList<Integer>();
        userptArrays4_1.add(roomInfo.userLevel);
        msg.setUserlvArrays(userptArrays4_1);

        // ---------- 本地保存消息 ----------
        LiveManager.getInstance().sendMsgIfAllowed(msg);
        // 如果当前不是聊天tab（应该是1），则切换到聊天tab，确保用户能看到刚发送的消息
        if (currentTab != 1) {
            switchTab(1);
        }
        // 重置输入框
        resetChatInput();
    }

    /**
     * 检查是否需要显示付费弹窗，不需要则进入麦序
     *
     * @return 是否已展示付费弹窗
     */
    private boolean handlePurchaseCheck(PurchaseCheck check, boolean cancelable) {
        if (check.needsPurchase()) {
            PurchaseDialog dialog = new PurchaseDialog(this);
            // The dialog width is 1.35 times baseWidth, so 400 gives 540.
            int w = (int) (baseWidth * 1.35f);
            dialog.show(bannerPanelTwo, check, w, 0);
            dialog.setCancelable(cancelable);
            return true;
        }
        // Returns true only when the dialog is shown. Otherwise the user is queued right away and
        // false is returned.
        LiveManager.getInstance().queueRemoteUser(check.getUserId(), check.getRoomId());
        return false;
    }

    /** A full-window LinearLayout over the content, for views that fly across the screen. */
    private ViewGroup createDecorOverlay() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        LinearLayout overlay = new LinearLayout(this);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(overlay);
        return overlay;
    }

    private View placeViewAt(ViewGroup parent, View view, int[] coords) {
        // coords needs at least two entries: x becomes the left margin and y the top margin. These
        // are LinearLayout params, so the margins apply only under a LinearLayout parent.
        int x = coords[0];
        int y = coords[1];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);

        return view;
    }

    private synchronized void initTitleViews() {
        // 初始化
        if (chatTabText == null) {
            this.hotIcon = (ImageView) this.findViewById(R.id.tabLineView);
            if(this.hotIcon == null && this.leftPanel != null){
                this.hotIcon = (ImageView) this.leftPanel.findViewById(R.id.tabLineView);
            }
            this.chatTabText = (TextView) this
                    .findViewById(R.id.titleChatPublicView);
            this.fansText = (TextView) this
                    .findViewById(R.id.titleChatPrivateView);

            this.countText = (TextView) this
                    .findViewById(R.id.titleHonorView);

            this.familyTabText = (TextView) this
                    .findViewById(R.id.titleCarView);

            this.idText = (TextView) this
                    .findViewById(R.id.titleLinkMicrophoneView);

            this.countText3 = (TextView) this
                    .findViewById(R.id.titleDKView);
            // The tab titles as switchTab names them.
            tabChatText = chatTabText;
            tabRequestText = fansText;
            tabHonorText = countText;
            tabSeatText = familyTabText;
            collectTabText = familyTabText;
            tabIndicator = hotIcon;
            tabSingText = idText;
            tabSongListText = countText3;

            this.chatEmptyView = this
                    .findViewById(R.id.titleChatPublicTagView);
            this.midDivider = this
                    .findViewById(R.id.titleChatPrivateTagView);
            this.bottomDivider = this
                    .findViewById(R.id.titleLinkMicrophoneTagView);
            // The new-message dots of the chat, request and sing tabs as showTabView names them.
            chatDot = chatEmptyView;
            requestDot = midDivider;
            singDot = bottomDivider;
        }
        // Without the indicator or the chat title, nothing below runs: no widths, no visibility
        // changes and no mic switch listener.
        if (this.hotIcon == null || this.chatTabText == null)
            return;

        // 选中tab长度
        this.itemWidth = ScreenAdapter.screenWidth / countMenuItems();
        // 设置 背景选中长度
        ViewGroup.LayoutParams params = this.hotIcon.getLayoutParams();
        params.width = itemWidth;
        if(this.coverBitmap == null) {
            this.coverBitmap =  BitmapLoader.loadBitmap(R.drawable.live_room_title_focus);
        }

        if (this.coverBitmap != null && this.itemWidth != this.coverBitmap.getWidth()) {
            // Both axes use the same ratio, so the height changes with the width. Example: a 108
            // px wide image and a 216 px tab give 2.0. When the widths already match, no bitmap is
            // set here.
            float scaleX = this.itemWidth * 1.0f
                    / this.coverBitmap.getWidth();
            Bitmap tempBitmap = BitmapLoader.scaleBitmap(this.coverBitmap, scaleX, scaleX);
            if (tempBitmap != null) {
                this.hotIcon.setImageBitmap(tempBitmap);
            }
        }

        // 设置选中tab指示条的位置
        if(this.currentTab == 6){
            if(this.isAdmin){
                // Tab n puts the indicator at (n-1)*itemWidth. For tab 6, non-admins lose one slot
                // because the link-mic tab is hidden for them. With itemWidth 216, admins get 1080
                // and others get 864.
                this.hotIcon.setLeft((this.currentTab - 1) * this.itemWidth);
            }else {
                this.hotIcon.setLeft((this.currentTab - 2) * this.itemWidth);
            }
        }else {
            this.hotIcon.setLeft((this.currentTab - 1) * this.itemWidth);
        }

        // 各个tab的宽度
        ViewGroup.LayoutParams chatParam = this.footerPanel
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;

        chatParam = this.bottomLayout.getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;
        chatParam = this.honorTabLayout
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;
        chatParam = this.carTabLayout
                .getLayoutParams();
        if (chatParam != null)
            chatParam.width = itemWidth;

        if(this.isAdmin) {
            this.linkMicTabLayout.setVisibility(View.VISIBLE);
            chatParam = this.linkMicTabLayout
                    .getLayoutParams();
            if (chatParam != null)
                chatParam.width = itemWidth;
        }else {
            this.linkMicTabLayout.setVisibility(View.GONE);
        }

        if(this.roomInfo != null && roomInfo.dkText != null && roomInfo.dkText.trim().length() > 0){
            this.bottomLayout2.setVisibility(View.VISIBLE);
            chatParam = this.bottomLayout2
                    .getLayoutParams();
            if (chatParam != null)
                chatParam.width = itemWidth;
            ((TextView)this
                    .bottomLayout2
                    .findViewById(R.id.titleDKView)).setText(roomInfo.dkText);
        }else {
            this.bottomLayout2.setVisibility(View.GONE);
        }

		/*-----------------------------------------------------------------------------*/
        if (bottomBarLayout == null) {
            bottomBarLayout = (LinearLayout) findViewById(R.id.tipLm_control_layout);
            giftPanel2 = (LinearLayout) findViewById(R.id.link_microphone_head_user_layout);
            avatarView = (ImageView) findViewById(R.id.lm_control_switch);
            bottomBarLayout.setVisibility(View.GONE);
            giftPanel2.setVisibility(View.GONE);
            if (this.currentSong != null && giftPanel2 != null && this.currentSong.getMicStatus() == 5) {
                giftPanel2.setVisibility(View.VISIBLE);
            }
        }
        final LiveMainActivity self = this;
        // A new listener is set on every call and replaces the previous one.
        avatarView.setOnClickListener((v -> self.toggleMic(v)));
    }

    private void safeSendMessage(String action, String userId, String extra) {
        // Any exception from the popup is printed and swallowed, so the caller never sees it.
        try {
            showPopupDialog(action, userId, extra, roomKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetLayoutState() {
        // The flag is cleared before applyLayout runs, so anything applyLayout reads sees false.
        this.hasPendingLayout = false;
        updateAttentionIcon(true, false);
    }

    private boolean isGiftSending;

    private ArrayList<GiftCountView> floatItems;

    private boolean isHeartbeatOn;

    private int giftLayerIndex;

    private VoicePlayer avatarUploader;

    private LinearLayout rightBar;

    private RelativeLayout lyricLayout;

    private TuningItem loaderTask;

    private float progressRatio;

	private void onSpeakTouch(View view, MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (view.getId() == R.id.press_speak_btn) {
				// Muting and pausing happen before the guards below, so they apply even when the
				// press is rejected; ACTION_UP always unmutes and resumes.
				LiveManager.getInstance().setMicActive(true);
				if (this.avatarUploader != null) {
					this.avatarUploader.stopPlayback();
				}
				// A press is ignored while either handler exists, while the loading dialog shows,
				// while a press is already active, or while the recorder is busy.
				if (this.mainHandler != null || this.delayHandler != null) {
					return;
				}
				if (this.loadingDialog4 != null && this.loadingDialog4.isShowing()) {
					return;
				}
				if (isGiftSending) {
					return;
				}
				if (!giftManager.isRecording()) {
					return;
				}
				setVoiceMode(false);
				// Set only after every guard passes; MOVE and UP act on the press only while this
				// is true.
				isGiftSending=true;
				addSongButton.setBackgroundResource(R.drawable.shape_loosen_cancle);
				addSongButton.setText("松开 结束");
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging above the threshold switches to "release to cancel".
			if (!isGiftSending) {
			} else if (giftManager.isRecording()) {
			} else if (motionEvent.getY() > progressRatio) {
				// Runs on every move event while Y exceeds progressRatio, so showPendingDialog is
				// called again each time; the other branch acts only on the first move into the
				// cancel zone.
				isBannerShown = false;
				rightBar.setVisibility(View.VISIBLE);
				bottomBar.setBackgroundResource(R.drawable.send_voice_bg);
				addSongButton.setText("松开 结束");
				showPendingDialog();
			} else {
				if (isBannerShown) {
				} else {
					isBannerShown = true;
					rightBar.setVisibility(View.GONE);
					bottomBar.setBackgroundResource(R.drawable.loosen_cancle_send);
					addSongButton.setText("松开手指，取消发送");
					showPendingDialog();
				}
			}
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			LiveManager.getInstance().setMicActive(false);
			isHeartbeatOn=false;
			if ((view.getId() == R.id.press_speak_btn)&&isGiftSending) {
				if (giftManager.isRecording()) {
					TuningItem tuning=loaderTask;
					if (tuning != null) {
						tuning.stop();
					}
					dismissLoadingDialog();
				}else {
					// With isBannerShown true, the finger was lifted in the cancel zone, so
					// recording is stopped instead of started.
					if (!isBannerShown) {
						giftManager.startRecording();
					}else {
						giftManager.stopRecording();
						dismissLoadingDialog();
					}
				}

				addSongButton.setBackgroundResource(R.drawable.shape_press_speak);
				addSongButton.setText("按住 说话");

				// Clear both flags so the next ACTION_DOWN starts from the normal state.
				isBannerShown=false;
				isGiftSending=false;

			}else if (isGiftSending) {
				// Lifted on a different view while a press is active: stop recording and leave
				// cleanup to onSpeakReleased, without resetting the button here.
				Logger.getInstance().debugLog("不是正常的离开屏幕。。。。。");
				giftManager.stopRecording();
				onSpeakReleased();
			}

			if (avatarUploader != null) {
                avatarUploader.resumePlayback();
            }
		}
	}

	private void mentionUser(String userName) {
		String str = inputEdit.getText().toString();
		String content=str;
		if (giftModel != null && giftModel.isShowing()) {
			giftModel.dismiss();
		}
		// Append only when this mention is absent, so repeated selections do not duplicate it; the
		// trailing space separates it from the next typed text.
		if (content!=null&&!content.contains("@" + userName)) {
			inputEdit.setText(content + "@" + userName + " ");
		}
		inputEdit.requestFocus();
		// Put the cursor after the appended mention.
		inputEdit.setSelection(inputEdit.getText().toString().length());
		showChatInput();
		switchTab(1);
		showEmojiPanel();
		postOcUpdate(true);
	}

	private void handleSongAction(int action) {
		// Only action 1 is handled; other values do nothing.
		if (action == 1) {
			if (LiveManager.getInstance().isSubAdmin()) {
				// currentSong must be non-null on this path.
				LiveManager.getInstance().giveUpSing();
			} else {
				// Progress is shown only while singing, but stopSinging runs in either case.
				if (LiveManager.getInstance().isPresentSinging()) {
					showProgress(null);
				}
				LiveManager.getInstance().stopSinging();
			}
		}
	}

	private void updateAttentionIcon(boolean attended, boolean visible) {
		ImageView img = (ImageView) findViewById(R.id.iv_attent);
		// The current layout may not contain this view; then nothing changes.
		if (img == null) {
			return;
		}
		// The first flag controls visibility and click handling and the second only the
		// background, so the two are independent.
		if (attended) {
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(this);
		} else {
			img.setVisibility(View.GONE);
		}
		if (visible) {
			img.setBackgroundResource(R.drawable.live_room_already_attent_bg);
		} else {
			img.setBackgroundResource(R.drawable.live_room_attent_bg);
		}
	}

	private void hideTabs() {
		giftLayout.setVisibility(View.INVISIBLE);
		lyricLayout.setVisibility(View.INVISIBLE);
		topCard.setVisibility(View.INVISIBLE);
		bottomCard.setVisibility(View.INVISIBLE);
		centerCard.setVisibility(View.INVISIBLE);
	}

	private void handleUserLeave(UserInfo userInfo, boolean isSingingLoop) {
		String selfId = UserSession.current().getUserId();
		// selfId must be non-null. Privilege is revoked in both branches; only the own user
		// outside a singing loop also has the mute state reset.
		if (selfId.equals(userInfo.getUserId())) {
			LiveManager.getInstance().setSingPrivilege(false, userInfo.getUserId());
			if (!isSingingLoop) {
				LiveManager.getInstance().setMuteState(false);
			}
		} else {
			LiveManager.getInstance().setSingPrivilege(false, userInfo.getUserId());
		}
	}

	private void resetRoomViews() {
		resetSongInfo();
		if (countText2 != null) {
			countText2.setVisibility(View.GONE);
		}
		View collectedView = this.collectedView;
		if (collectedView != null) {
			collectedView.setVisibility(View.GONE);
		}
		// The mic hint reappears only if the room has not loaded yet.
		if (micHintView != null&&!hasLoadedRoom) {
			micHintView.setVisibility(View.VISIBLE);
		}
		LiveManager.getInstance().clearUsers();
		if (chatAdapterType3 != null) {
			// Nulled after closing so a later reset does not close it again.
			chatAdapterType3.close();
			chatAdapterType3 = null;
		}
		refreshHonorCount();

		// musicPlayer is used without a null check and must be set before any reset.
		musicPlayer.resetAlbumViews();
		hideLyricViews();
		updateHostInfo();
	}

	private void hideLyricViews() {
		View lrcView = this.lrcView;
		if (lrcView != null) {
			lrcView.setVisibility(View.GONE);
		}
		RelativeLayout mulLyricLayout = this.mulLyricLayout;
		if (mulLyricLayout != null) {
			mulLyricLayout.setVisibility(View.GONE);
			// micPanel is hidden in either branch without a null check, so it must exist whenever
			// either layout does.
			micPanel.setVisibility(View.GONE);
		}
		RelativeLayout topLayout = this.topLayout;
		if (topLayout != null) {
			topLayout.setVisibility(View.GONE);
			micPanel.setVisibility(View.GONE);
		}
	}

	private void markLoaded() {
		hasPendingLayout = true;
		updateAttentionIcon(true, true);
	}

	private void trimFloatItems() {
		Logger.getInstance().debugLog("当前有"+floatItems.size()+"个窗口");
		// Assign row margins from the last slot backwards to the visible items, newest first.
		int index = GiftCountView.rowTopMargins.length - 1;
		for (int i = floatItems.size() - 1; i >= 0; i--) {
			GiftCountView giftCountView = floatItems.get(i);
			// Once the slots run out, older items keep their current margin. Example: three
			// margins and four showing items A to D, D newest: D gets slot 2, C slot 1, B slot 0,
			// A is left as it is.
			if (index < 0) {
				return;
			}
			int i2 = GiftCountView.rowTopMargins[index];
			// Hidden items do not use up a slot.
			if (giftCountView.isShowing()) {
				giftCountView.setTopMargin(i2);
				index--;
			}
		}
	}

    private FrameLayout ktvScoreboardLayout;

    private String pageTag;

    private int firstMessageCode;

    private int secondMessageCode;

    private int thirdMessageCode;

    private int fourthMessageCode;

    private int fifthMessageCode;

    private RelativeLayout titleChatPublicLayout;

    private RelativeLayout titleChatPrivateLayout;

    private ImageView youtubeIcon;

    private TextView progressTextView;

    private BgmPlayer bgmPlayer;

    private View overlayView;

    private TextView lyricView;

    private boolean chatInputOpen;

    private int frameCount;

    /**
     * Runs after the content view is set. musicPlayer, dialogManager and bgmPlayer must be
     * non-null here, because they are dereferenced without checks. chatMessages, roomKey and
     * lyricHeightOffset are read as they stand at this point.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        initLyricViews();
        challengeBadge = findViewById(com.app.hero.ui.R.id.llSingerInfo);
        singTipText = (TextView) findViewById(com.app.hero.ui.R.id.singTipText);
        titleChatPublicLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleChatPublicLayout);
        titleChatPrivateLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleChatPrivateLayout);
        // The first two tabs as initTitleViews sizes them.
        footerPanel = titleChatPublicLayout;
        bottomLayout = titleChatPrivateLayout;
        honorTabLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.titleHonorLayout);
        carTabLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.titleCarLayout);
        linkMicTabLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleLinkMicrophoneLayout);
        bottomLayout2 = (RelativeLayout) findViewById(com.app.hero.ui.R.id.titleDkLayout);
        ktvScoreboardLayout = (FrameLayout) findViewById(com.app.hero.ui.R.id.ktvScoreboard);
        swipeLayout = (SwipeToLoadLayout) findViewById(com.app.hero.ui.R.id.listViewRootLayout);
        (songListView = (BaseRecyclerView) findViewById(com.app.hero.ui.R.id.swipe_target)).setVisibility(0);
        // The chat list as setupChatList and showTabView (tabListView) and scrollChatToBottom (chatListView) name it.
        tabListView = songListView;
        chatListView = songListView;
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1);
        songListView.setLayoutManager(manager);
        // The adapter is created only once. Calling this method again keeps the existing adapter
        // and its message list.
        if (chatAdapter == null) {
            LiveMsgAdapter adapter = chatAdapter = new LiveMsgAdapter(chatMessages, this, songListView, this, LiveManager.getInstance().getSongQueue());
            songListView.setAdapter(adapter);
        }
        swipeLayout.setTargetView(songListView);
        songListView.setOnTouchListener(this);
        songListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Any non-idle state, dragging or settling, counts as flinging.
                LiveMainActivity.this.flinging = newState != RecyclerView.SCROLL_STATE_IDLE;
                switch (currentTab) {
                    case 1:
                        // Drops any pending 113 message first, so each scroll restarts the
                        // 5-second timer instead of stacking messages.
                        uiHandler.removeMessages(113);
                        if (chatAdapter != null) {
                            Logger.kLog("-------> isFlingListView:" + flinging);
                            // Chat is marked not paused while the list moves. It becomes true
                            // again only once scrolling stops and the delayed message is queued.
                            chatPaused = false;
                            chatAdapter.onScrollStateChanged(newState);
                            // Once scrolling stops, scroll back to the latest message after a delay
                            if (!LiveMainActivity.this.flinging) {
                                Logger.kLog("-------> msg:LISTVIEW_TO_LAST");
                                chatPaused = true;
                                // 5000 ms, so 113 arrives 5 seconds after the last scroll stops
                                // unless another scroll cancels it.
                                LiveMainActivity.this.uiHandler.sendEmptyMessageDelayed(113, 5000L);
                            }
                        }
                        break;
                    case 4:
                        if (favoriteAdapter != null) {
                            favoriteAdapter.onScrollStateChanged(newState);
                        }
                        break;
                    case 6:
                        if (effectController != null) {
                            effectController.onScrollStateChanged(newState);
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
            }
        });
        contentLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.listViewLayout);
        tabContentLayout = contentLayout;
        // The sing tab's head, which initTabHeadFragment finds as emptyView.
        songTabLayout = findViewById(com.app.hero.ui.R.id.fragment_tab_head_view);
        KuroChatBgView view = (KuroChatBgView) findViewById(com.app.hero.ui.R.id.chat_background_iv);
        bottomGiftContainer = (FrameLayout) findViewById(com.app.hero.ui.R.id.baseRootLayout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (contentLayout2 = (RelativeLayout) findViewById(com.app.hero.ui.R.id.rootLayout)).getLayoutParams();
        // Keeps the root layout's top margin as read at setup time.
        this.frameCount = layoutParams.topMargin;
        lrcPanel = (RelativeLayout) findViewById(com.app.hero.ui.R.id.main_layout);
        this.titleText = (TextView) findViewById(com.app.hero.ui.R.id.tvTime);
        bannerLayout = (RelativeLayout) findViewById(com.app.hero.ui.R.id.rlLiveInfo);
        challengeTimeView = (LiveChallengeTimeView) findViewById(com.app.hero.ui.R.id.widgetPro);
        // Reads the input bar's Y only once, here. Later moves of the bar do not update
        // progressRatio.
        progressRatio = (bottomBar2 = (LinearLayout) findViewById(com.app.hero.ui.R.id.llInput)).getY();
        bottomBar3 = (LinearLayout) findViewById(com.app.hero.ui.R.id.llChose);
        (clearChatButton = (ImageView) findViewById(com.app.hero.ui.R.id.clear_word_iv)).setOnClickListener(this);
        // Hidden at start to match the empty input. afterTextChanged keeps it visible only while
        // the text is non-empty.
        clearChatButton.setVisibility(View.GONE);
        overlayView = findViewById(com.app.hero.ui.R.id.fl_emotionview_main_mask);
        (inputEdit = (EditText) findViewById(com.app.hero.ui.R.id.etInput)).setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    LiveMainActivity.this.clearChatButton.setVisibility(View.VISIBLE);
                } else {
                    LiveMainActivity.this.clearChatButton.setVisibility(View.GONE);
                }
            }
        });
        (emojiButton = (ImageView) findViewById(com.app.hero.ui.R.id.emojiIv)).setImageResource(com.app.hero.ui.R.drawable.emojiface);
        (bottomBar4 = (LinearLayout) findViewById(com.app.hero.ui.R.id.emojiIv_layout)).setOnClickListener(this);
        bottomBar4.setVisibility(View.VISIBLE);
        roomInfoLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.roomInfoLayout);
        inputEdit.setOnKeyListener(this);
        inputEdit.setOnFocusChangeListener(this);
        (micIcon = (ImageView) findViewById(com.app.hero.ui.R.id.quick_message_iv)).setVisibility(View.GONE);
        micIcon.setOnClickListener(this);
        quickMessageLayout = (LinearLayout) findViewById(com.app.hero.ui.R.id.quick_message_layout);
        (addSongButton = (Button) findViewById(com.app.hero.ui.R.id.press_speak_btn)).setOnTouchListener(this);
        addSongButton.setOnLongClickListener(this);
        (inviteIcon = (ImageView) findViewById(com.app.hero.ui.R.id.voice_chat_iv)).setOnClickListener(this);
        divider = findViewById(com.app.hero.ui.R.id.shadow_View);
        (actionButton = (Button) findViewById(com.app.hero.ui.R.id.send_msg_btn)).setOnClickListener(this);
        (countText = (TextView) findViewById(com.app.hero.ui.R.id.tvUserNum)).setText(String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_member_tip), 0));
        // The member count onUserListUpdated writes (as progressText) is this view.
        progressText = countText;
        avatarView2 = (ImageView) findViewById(com.app.hero.ui.R.id.ivHead);
        (giftAnimationView = (SVGAImageView) findViewById(com.app.hero.ui.R.id.iv_headFrame)).setVisibility(View.VISIBLE);
        giftAnimationView.setImageDrawable(null);
        progressBar = (RoomRoundProgressBar) findViewById(com.app.hero.ui.R.id.roundProgressBar);
        avatarView2.setOnClickListener(this);
        nameText = (TextView) findViewById(com.app.hero.ui.R.id.tvSongName);
        backImage = youtubeIcon = (ImageView) findViewById(com.app.hero.ui.R.id.youtube_icon);
        countText4 = (TextView) findViewById(com.app.hero.ui.R.id.tvSingerName);
        avatarView3 = (ImageView) findViewById(com.app.hero.ui.R.id.ivLv);
        flagIcon = (ImageView) findViewById(com.app.hero.ui.R.id.ivSongFlag);
        challengeDivider = findViewById(com.app.hero.ui.R.id.singerInfoLayout);
        panelHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_singer_info_h);
        roomInfoHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height);
        collectedView = findViewById(com.app.hero.ui.R.id.ivPrivinixEdit);
        countText2 = (TextView) findViewById(com.app.hero.ui.R.id.ivStopSong);
        closeIcon = (ImageView) findViewById(com.app.hero.ui.R.id.iv_collection);
        View view1 = micHintView = findViewById(com.app.hero.ui.R.id.ivExit);
        // When the room has already been loaded, the exit view is hidden. Its click listener is
        // still attached below.
        if (hasLoadedRoom) {
            view1.setVisibility(View.GONE);
        }
        micHintView.setOnClickListener(this);
        countText2.setOnClickListener(this);
        collectedView.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        ((TextView) findViewById(com.app.hero.ui.R.id.roomIdView)).setText(String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_id_str2), roomKey));
        animationContainer = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationLayout);
        bannerPanelTwo = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationFillLayout);
        bannerPanelThree = (RelativeLayout) findViewById(com.app.hero.ui.R.id.animationFillLayout2);
        findViewById(com.app.hero.ui.R.id.ivGift).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivPriviNix).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivInput).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivKFriend).setOnClickListener(this);
        findViewById(com.app.hero.ui.R.id.ivMore).setOnClickListener(this);
        chatContainer = (LinearLayout) findViewById(com.app.hero.ui.R.id.top_lyric_Layout);
        // The lyric area is 45% of the screen height. For example, a 2000 px screen gives 900 px.
        // giftLayerIndex keeps the same value.
        int lrcHeight = (int) (ScreenAdapter.screenHeight * 0.45F);
        giftLayerIndex = lrcHeight;
        View view2 = findViewById(com.app.hero.ui.R.id.msgLayout);
        (bannerPanelFour = (RelativeLayout) findViewById(com.app.hero.ui.R.id.lrcLayout)).getLayoutParams().height = lrcHeight;
        musicPlayer.initAlbumViews(lrcHeight);
        int topOffset = lyricHeightOffset;
        // The space left below the top offset. For example, 900 - 60 = 840 px. It is used for the
        // chat container height and the left panel's top padding.
        int offsetHeight = lrcHeight - topOffset;
        view2.setPadding(0, topOffset, 0, 0);
        // Replaces the value set above so the status offset is included. For example, a 48 px bar
        // with a 60 px offset gives 108 px.
        roomInfoHeight = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height) + topOffset;
        findViewById(com.app.hero.ui.R.id.topbar).getLayoutParams().height = topOffset;
        LinearLayout layout = (LinearLayout) findViewById(com.app.hero.ui.R.id.top_info_bar);
        // The info bar grows by topOffset and is padded by the same amount, so its content keeps
        // the bar's normal height below the offset.
        layout.getLayoutParams().height = AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_room_top_bar_height) + topOffset;
        layout.setPadding(0, topOffset, 0, 0);
        Logger.kLog("Activity = offsetHeight : " + offsetHeight);
        topPanel = (RelativeLayout) findViewById(com.app.hero.ui.R.id.assist_layout);
        chatContainer.getLayoutParams().height = offsetHeight;
        chatContainer.setOnTouchListener(this);
        baseWidth = lrcHeight - AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.room_main_layout_duLrcView_height)
                - AppUtils.getDimenPixels(com.app.hero.ui.R.dimen.live_car_ani_bottom_y_d);
        (leftPanel = (LinearLayout) findViewById(com.app.hero.ui.R.id.chat_linear_layout)).setPadding(0, offsetHeight, 0, 0);
        leftPanel.setOnTouchListener(this);
        updateVoiceChatIcon();
        // Watches the visible frame to tell when the soft keyboard has been closed
        contentLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastBottom = -1;
            private int initialBottom = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                LiveMainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // A negative value means no layout has been seen yet, so the current bottom
                // becomes both the last and the initial value.
                if (lastBottom < 0) {
                    initialBottom = lastBottom = rect.bottom;
                } else if (lastBottom != rect.bottom) {
                    lastBottom = rect.bottom;
                    if (lastBottom == initialBottom) {
                        // The guard makes postNcUpdate run once per return to the baseline, not on
                        // every layout pass at that height.
                        if (!chatInputOpen) {
                            chatInputOpen = true;
                            LiveMainActivity.this.postNcUpdate();
                        }
                        RelativeLayout layout = LiveMainActivity.this.animationContainer;
                    } else {
                        // Any bottom that differs from the baseline clears the flag, so the next
                        // return to the baseline posts again.
                        chatInputOpen = false;
                    }
                }
            }
        });
        coverView = (ImageView) findViewById(com.app.hero.ui.R.id.reward_new_tag_iv);
        dialogManager.attach();
        ImageView view3 = (ImageView) findViewById(com.app.hero.ui.R.id.ivDown);
        // The views and the offset are given to bgmPlayer before init() is called.
        bgmPlayer.bindViews(view, roomInfoLayout, leftPanel, chatContainer, bannerPanelFour, view3);
        bgmPlayer.setOffset(offsetHeight);
        bgmPlayer.init();
        loadingProgress = (CircleProgressBar) findViewById(com.app.hero.ui.R.id.lamp_game_join_progress);
        LiveMainActivity activity = this;
        // Clicking the join view starts the progress animation on that same view.
        findViewById(com.app.hero.ui.R.id.lamp_game_join).setOnClickListener(view4 -> activity.startProgressAnimation(view4));
        (lyricView = (TextView) findViewById(com.app.hero.ui.R.id.live_lead_sing_settings_tag)).setVisibility(View.GONE);
    }

    /**
     * Plays a gift's SVGA animation only while the activity is alive, resumed and on top, and only
     * when the gift has a non-blank animation URL. Otherwise it returns without doing anything.
     */
    private void loadSvgaForGift(GiftMessage message, boolean flag) {
        if (destroyed) {
            return;
        }
        if (!resumed) {
            return;
        }
        String animUrl = message.getGiftAnimDataUrl();
        if (animUrl != null) {
            if (animUrl.trim().length() > 0) {
                if (!isActivityOnTop()) {
                    return;
                }
                // Cached drawables are keyed by gift id.
                SvgaDrawable drawabled = LiveManager.getInstance().getCachedData(message.getGiftId());
                if (drawabled == null) {
                    LiveMainActivity activity = this;
                    // On a cache miss, the work runs on a new background thread, so
                    // sendMessageToPeer does not run on the calling thread.
                    new Thread(() -> {
                        activity.sendMessageToPeer(message, flag);
                    }).start();
                } else {
                    // On a cache hit, onSvgaDecoded runs immediately on the caller's thread, with
                    // the flag passed through unchanged.
                    this.onSvgaDecoded(drawabled, message, flag);
                }
            }
        }
    }

    /**
     * Does nothing if the current layout has no chorus icon. A click listener is attached only
     * when showing the icon. Hiding it leaves any earlier listener in place.
     */
    private void setChorusIconVisible(boolean visible) {
        ImageView view = (ImageView) findViewById(com.app.hero.ui.R.id.iv_chrous);
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing when the friend is null or has no avatar URL.
     */
    private void showFriendPopup(String from, FriendInfo friend) {
        if (friend != null && friend.getAvatarUrl() != null) {
            showPopupDialog(friend.getName(), friend.getAvatarUrl(), friend.getUserId(), from);
        }
    }

    /**
     * Shows or hides the hint bar for the given tab. Tab 5 depends on the current song. Other tabs
     * show the hint only when the list is empty. Returns early if the layout has no hint views.
     */
    private void updateEmptyHint(int tabType) {
        LinearLayout layout = (LinearLayout) findViewById(com.app.hero.ui.R.id.youtube_alert);
        TextView view = (TextView) findViewById(com.app.hero.ui.R.id.youtube_alert_text);
        if (tabType == 5) {
            if (view == null || layout == null) {
                return;
            }
            if (currentSong != null) {
                // Status is checked before type, so a song with status 5 and type 1 shows the
                // first message.
                if (currentSong.getStatus() == 5) {
                    layout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setText("YouTube歌曲不支持连麦");
                } else if (currentSong.getType() == 1) {
                    layout.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    view.setText("合唱模式不支持连麦");
                } else {
                    layout.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                }
            } else {
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        } else {
            // songListView must already have an adapter here. Its item count is read without a
            // null check.
            Logger.kLog("listViewContent.getAdapter().getItemCount()    " + songListView.getAdapter().getItemCount());
            // A non-empty list always hides the hint, whatever the tab.
            if (songListView.getAdapter().getItemCount() == 0) {
                if (view == null || layout == null) {
                    return;
                }
                switch (tabType) {
                    case 2:
                        // A null list is treated the same as an empty one and shows the no-data
                        // text.
                        if (seatList != null) {
                            if (seatList.size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                // The text is also cleared, so a hidden hint keeps no stale
                                // message.
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    case 3:
                        // A null member list counts as empty. copyMembers() is called separately
                        // for the null check and for the size check.
                        if (LiveManager.getInstance().copyMembers() != null) {
                            if (LiveManager.getInstance().copyMembers().size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    case 4:
                        // A null id list counts as empty, the same as in the other tabs.
                        if (LiveManager.getInstance().getRecvSongIds() != null) {
                            if (LiveManager.getInstance().getRecvSongIds().size() == 0) {
                                layout.setVisibility(View.VISIBLE);
                                view.setVisibility(View.VISIBLE);
                                view.setText(com.app.hero.ui.R.string.no_data);
                            } else {
                                layout.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                view.setText("");
                            }
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            view.setText(com.app.hero.ui.R.string.no_data);
                        }
                        break;
                    // Tabs without their own data check always hide the hint.
                    default:
                        layout.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        view.setText("");
                }
            } else if (view != null && layout != null) {
                layout.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The voice chat icon is shown exactly when emojiVisible is true. A missing view is skipped.
     */
    private void updateVoiceChatIcon() {
        if (emojiVisible) {
            if (inviteIcon != null) {
                inviteIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (inviteIcon != null) {
                inviteIcon.setVisibility(View.GONE);
            }
        }
    }

    private EmotionHelper emotionListenerUtil;

    private String roomLabel;

    private int maxSize;

    private TextView cancelMicText;

    private View micOnView;

    private ImageView micOffIcon;

    private RoomApi roomApi = new RoomApi();

    private RequestDialog seatPanel;

    private BaseRecyclerView chatListView;

    private RelativeLayout centerContainer;

    private ImageView flagIcon;

    private boolean isMicRequested;

    private TextView tipText;

    private BadgeDialog badgeDialog;

    private ShareManager shareManager;

    private Dialog voiceChatDialog;

    private View voiceChatView;

    private LinearLayout voiceChatLayout;

    private LinearLayout voiceLayout;

    private RelativeLayout voice_2;

    private RelativeLayout voice_3;

    private RelativeLayout voice_4;

    private RelativeLayout voice_5;

    private RelativeLayout voice_6;

    private boolean isEditMode;

    private UserPanel userPanel;

    private ScoreboardDialog scoreboardDialog;

    private GalnoTecSettingsView galnoTecSettingsView;

    private void showUserPopup(String source, UserInfo user) {
        // Users without an id are ignored.
        if (user != null && user.getUserId() != null) {
            showPopupDialog(user.getNickname(), user.getUserId(), user.getAvatarUrl(), source);
        }
    }

    private void handleVoiceResult(UserInfo user, boolean hasError) {
        if (hasError) {
            // On error only a prompt is shown; user is not read, so it may be null on this path.
            showPrompt(ErrorReporter.instance.reportWithPhoneState());
        } else {
            // When the private chat cannot be opened, the panel is still dismissed but the tab
            // stays the same.
            if (!openPrivateChat(user.getUserId(), user.getNickname(), user.getAvatarUrl(), user.getRole(), user.getRemark())) {
                RequestDialog panel = giftPanel;
                if (panel != null) {
                    panel.dismiss();
                }
                return;
            }
            RequestDialog panel = giftPanel;
            if (panel != null) {
                panel.dismiss();
            }
            // Tab 2 is shown only after the private chat has been opened.
            switchTab(2);
        }
    }

    private void initVoiceChatDialog() {

        voiceChatDialog = new Dialog(this, com.app.hero.ui.R.style.PlayerDialogStyle);
        // Inflated with a null root, so the root's layout_ attributes from XML are not applied
        // until setContentView.
        voiceChatView = LayoutInflater.from(this).inflate(com.app.hero.ui.R.layout.dialog_voice_chat, null);
        voiceChatLayout = (LinearLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_chat_linear);

        voiceLayout = (LinearLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_linear);
        voice_2 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_2);
        voice_3 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_3);
        voice_4 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_4);
        voice_5 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_5);
        voice_6 = (RelativeLayout) voiceChatView.findViewById(com.app.hero.ui.R.id.voice_6);

        voiceChatDialog.setContentView(voiceChatView);

    }

    private void registerEmotionListener() {
        Logger.kLog("emotionListenerUtil " + this.emotionListenerUtil);
        EmotionHelper emotionListenerUtil = this.emotionData;
        // A missing manager makes this a no-op.
        if (emotionListenerUtil != null) {
            emotionListenerUtil.addListener(emotionCallback);
        }
    }

    private void updateSingGuide(int guideType, int singMode, String songId) {

        // The guide stays hidden unless the room is not live and lead singing is enabled after
        // startSing.
        boolean hideGuide = Boolean.TRUE;
        if (!LiveManager.getInstance().isLive()) {
            GalnoTecManager.LeadSongHelper instance = GalnoTecManager.helper;
            instance.getManager().startSing(guideType, singMode, songId);
            if (instance.getManager().isGalnoTecEnable()) {

                hideGuide = Boolean.FALSE;
                lyricView.setVisibility(View.VISIBLE);
                // The click handler captures this songId; a later call replaces it.
                lyricView.setOnClickListener(view -> showSingSettings(songId, view));
            }
        }
        if (hideGuide) {
            lyricView.setVisibility(View.GONE);
        }
    }

    private void onLinkMicRequest(UserInfoTask task) {
        UserInfo user = task.getUserInfo();
        SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
        // The request is shown as a system message and goes through updateMsgAdapter, so its type
        // rules and the scroll apply.
        updateMsgAdapter(LiveManager.getInstance().buildSystemMessage(user, songInfo != null ? songInfo.getSongName() : "",
                com.app.hero.ui.R.string.live_room_link_microphone_request_msg_for_pub));
    }

    public static void releaseLiveResources() {

        // Resets the static state so the next room starts without cached data.
        cachedFlag = false;
        LiveManager.getInstance().getChatList().clear();
        LiveManager.getInstance().destroy();
        GiftBurstPlayer.instance.release();
        DataCache dataCache = DataCache.instance;
        dataCache.deleteFile(StorageUtil.provider.getPath());
        NetworkStats.getInstance().clear();
        DrawableCache.getInstance().release();

        // Playback is stopped on a separate thread, so this method and the steps after it do not
        // wait for it.
        new Thread(() -> stopPlayback()).start();

        dataCache.clearTempList();

        EventBus.getInstance().post("LIVEKTVUPDATEUSERINFONOCATION", null);
    }

    private void updateChallengeTime() {
        View timeView = this.challengeTimeView;
        // The timer is only updated while its view is visible.
        if (timeView != null && timeView.getVisibility() == View.VISIBLE) {
            int remaining = computeScrollOffset();
            this.challengeTimeView.setTime(remaining);
            this.challengeTimeView.postInvalidate();
            // The isInChallenge check means finishChallenge is only requested while a challenge is
            // running, not on every tick once the time is at or below zero.
            if (remaining <= 0 && LiveManager.getInstance().isInChallenge()) {
                LiveManager.getInstance().finishChallenge();
            }
        }
    }

    private void stopFloatItem(String key) {
        if (key == null) {
            return;
        }
        for (int i = 0; i < floatItems.size(); i++) {
            GiftCountView item = floatItems.get(i);
            if (item.isForKey(key)) {
                item.fadeOut();
                // Only the first matching item is stopped.
                break;
            }
        }
    }

    private boolean isTopActivity() {
        // A finishing activity is never treated as the top one.
        if (isFinishing()) {
            return false;
        }
        // The check uses the exact class, so a subclass on top does not count as this activity.
        return ActivityStack.getInstance().getTopActivity().getClass().equals(LiveMainActivity.class);
    }

    private void updateMsgAdapterType5(UserInfoTask info) {

        // The type 5 adapter is only rebound while tab 5 is shown.
        if (this.chatAdapterType5 != null && this.currentTab == 5) {
            this.chatAdapterType5.bindUser(info.getUserInfo());
        }

    }

    private void scrollChatToBottom() {

        // Nothing is scrolled or trimmed while the activity is not resumed.
        if (!resumed) {
            return;
        }

        StringBuilder append = new StringBuilder().append("-------> setListViewChatSelection isFlingListView:").append(this.flinging).append(",size:");

        Logger.kLog(append.append(this.chatMessages == null ? "null" : (Object) Integer.valueOf(this.chatMessages.size())).toString());
        if (this.currentTab == 1 && !this.chatPaused && !this.flinging) {
            // Only lists with more than three items are moved; the target is the last index,
            // itemCount - 1.
            if (this.chatListView.getAdapter() != null && this.chatListView.getAdapter().getItemCount() > 3) {
                RecyclerView view = this.chatListView;
                view.scrollToPosition(view.getAdapter().getItemCount() - 1);
            }
            Logger.kLog("-------> setListViewChatSelection checkPublicChatListSize");
            // Trimming happens only on the public tab, and only when the user is not flinging and
            // chat is not paused.
            trimPublicChatList();
        }
    }

    private boolean isKeyboardShown() {

        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when the visible frame ends above two thirds of the decor
        // height. With a 1920 px decor the threshold is 1920 * 2 / 3 = 1280, so a visible bottom
        // of 1200 means shown. Multiplying before dividing keeps the integer result exact.
        return screenHeight * 2 / 3 > rect.bottom;
    }

    private void showShareMenu() {
        // The share manager is created on first use and reused after that.
        if (shareManager == null) {
            this.shareManager = new ShareManager(this);
        }
        shareManager.shareLiveAndShowMenu(roomInfo);
    }

    private void trimPublicChatList() {

        // Keep the public chat at most 200 entries; the first entry is never removed
        if (this.chatMessages != null) {
            // Each pass removes the entry right after the first one, so a list of 203 drops
            // indices 1 three times and ends at 200 with index 0 unchanged.
            while (this.chatMessages.size() > 200) {
                this.chatMessages.remove(1);
            }
        }
        StringBuilder append = new StringBuilder().append("-------> checkPublicChatListSize isFlingListView:").append(this.flinging).append(",size:");
        Logger.kLog(append.append(this.chatMessages == null ? "null" : (Object) Integer.valueOf(this.chatMessages.size())).toString());

    }

    private void updateMsgAdapterType3(UserInfoTask info){

        // The type 3 adapter is only rebound while tab 3 is shown.
        if (this.chatAdapterType3 != null && this.currentTab == 3) {
            this.chatAdapterType3.bindUser(info.getUserInfo());
        }

    }

    private void updateHostInfo() {
        FriendInfo host = LiveManager.getInstance().getCurrentSongInfo();
        if (host != null) {
            // Every host update clears the pending mic request, whether or not the user is on the
            // mic.
            isMicRequested = false;
            if (isOnMic()) {
                if (cancelMicText != null) {
                    if (LiveManager.getInstance().isInLinkMode()) {
                        cancelMicText.setText(com.app.hero.ui.R.string.live_room_link_microphone_cancel_mic);
                    } else {
                        cancelMicText.setText(com.app.hero.ui.R.string.live_room_cancel_mic);
                    }
                    cancelMicText.setVisibility(View.VISIBLE);
                }
                // The mic-off icon is shown only when both isMicOpen and isMicEnabled are false;
                // either one being true shows the mic-on view.
                if (LiveManager.getInstance().isMicMuted() && !isMicEnabled()) {
                    ImageView view = micOffIcon;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    View view1 = micOnView;
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                } else {
                    View view = micOnView;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    ImageView view1 = micOffIcon;
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                }
                View view = micHintView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                if (LiveManager.getInstance().isInChallenge()) {
                    showSingControls(false, false);
                } else {
                    hideSingControls();
                }
            } else {
                TextView view = cancelMicText;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                ImageView view1 = micOffIcon;
                if (view1 != null) {
                    view1.setVisibility(View.VISIBLE);
                }
                View view2 = micOnView;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                View view3 = micHintView;
                // The hint appears only while the room has not been loaded.
                if (view3 != null && !hasLoadedRoom) {
                    view3.setVisibility(View.VISIBLE);
                }
                hideSingControls();
            }
            // Status 0 hides the status; any other value shows it.
            if (host.getStatus() == 0) {
                setSpeakIconVisible(false);
            } else {
                setSpeakIconVisible(true);
            }
            SongInfo songInfo = host.songInfo;
            if (songInfo != null && songInfo.isActive()) {
                flagIcon.setVisibility(View.VISIBLE);
            } else {
                flagIcon.setVisibility(View.GONE);
            }
            nameText.setText(host.getSongName());
            countText4.setText(host.getUserName());
            bindRoomVisuals(0, avatarView2, avatarView3, giftAnimationView, host);
        }
    }

    private void updatePlayerInfo(UserInfoTask task) {

        if (this.seatList != null) {
            UserInfo user = task.getUserInfo();
            for (int i1 = 0; i1 < this.seatList.size(); i1++) {
                SongMeta meta = this.seatList.get(i1);
                // Only the first seat that belongs to this user is touched; the method returns
                // after it in every case.
                if (user.getUserId().equals(meta.getUserId())) {

                    // A seat whose artist is already set is left as it is, so only empty seats are
                    // filled from user info.
                    if (meta.getArtist() != null && meta.getArtist().length() > 0) {
                        return;
                    }

                    meta.setTitle(user.getAvatarUrl());
                    meta.setArtist(user.getNickname());
                    meta.setTag(user.getRemarkName());
                    meta.sortIndex = AppUtils.parseIntOrZero(user.sortOrder);
                    meta.setStatus(user.getRole());
                    this.seatList.set(i1, meta);

                    if (chatAdapterType2 != null && currentTab == 2) {
                        // The adapter is only rebound while tab 2 is shown.
                        this.chatAdapterType2.bindUser(task.getUserInfo());
                    }

                    return;
                }
            }
        }
    }

    /** A gift sent from the bottom panel plays like one sent from the gift screen. */
    @Override
    public void onGiftPriceSent(int priceType, int price) {
        showGiftAnim(price, priceType);
    }

    /**
     * Synchronized so two calls cannot create or attach the bottom gift view at the same time.
     */
    private synchronized void showGiftAnim(int giftId, int mode) {

        if (bottomGiftView == null) {

            bottomGiftView = new GiftAnimView(this);
            bottomGiftView.setListener(this);

        }

        if (bottomGiftContainer == null) {

            bottomGiftContainer = (FrameLayout) findViewById(com.app.hero.ui.R.id.baseRootLayout);

        }

        if (bottomGiftContainer != null) {

            // Removing first means the view is never added to a second parent, which addView would
            // reject with an exception, and it ends up as the last child, drawn above the others.
            // Removing a view that is not a child does nothing.
            bottomGiftContainer.removeView(bottomGiftView);
            bottomGiftContainer.addView(bottomGiftView);

        }

        // Mode 1 plays with style 1; every other mode uses style 3.
        if (mode == 1) {

            bottomGiftView.show(giftId, 1);

        } else {

            bottomGiftView.show(giftId, 3);

        }

        bottomGiftView.start();
        bottomGiftShowing = true;
    }

    private void leaveSessionIfActive() {
        // Only edit mode is left here; nothing happens otherwise.
        if (this.isEditMode) {
            showChatInput();
            setQueueVisible(false);
        }
    }

    private void showLoadingDialog(int action, String message) {
        // Remembers which action is waiting, and sets the back action while loading.
        pendingAction = action;
        backAction = 1;
        ProgressDialog dialog = this.loadingDialog;
        // A dialog that is already showing is reused and only its message changes. Otherwise a new
        // one is created and shown.
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setMessageText(message);
        } else {
            this.loadingDialog = new LoadingDialog(this, this);
            this.loadingDialog.setCancelable(true);
            this.loadingDialog.setMessageText(message);
            this.loadingDialog.show();
        }
    }

    private void showQuickMessages(TagInfo tag) {
        // Does nothing unless the tag's group already has an entry in quickMessageMap.
        if (tag != null && quickMessageMap.get(tag.getLevel()) != null) {
            currentQuickTag = tag;
            SeatAdapter adapter = seatAdapter;
            // Adapters are created on first use; later calls update the selection and data and
            // notify the adapters.
            if (adapter == null) {
                seatAdapter = new SeatAdapter(this, quickMessageList2, this);
                seatAdapter.setSelected(tag.getLevel());
                guestRecycler.setAdapter(seatAdapter);
            } else {
                adapter.setSelected(tag.getLevel());
                seatAdapter.notifyDataSetChanged();
            }
            GuestAdapter contentAdapter = guestAdapter;
            if (contentAdapter == null) {
                guestAdapter = new GuestAdapter(this, tag.getLevel(), quickMessageMap.get(tag.getLevel()), this);
                quickMessageList.setAdapter(guestAdapter);
            } else {
                contentAdapter.setData(tag.getLevel(), quickMessageMap.get(tag.getLevel()));
                guestAdapter.notifyDataSetChanged();
                ((QuickMessageContentLayoutManager) quickMessageList.getLayoutManager()).resetScroll();
            }
        }
    }

    @Override
    public void onQuickTagClick(TagInfo tag) {
        showQuickMessages(tag);
    }

    @Override
    public void onQuickMessageClick(TagInfo message) {
        sendChatText(message.getName());
    }

    private void closeScoreboard() {
        ScoreboardDialog dialog = this.scoreboardDialog;
        if (dialog != null) {
            dialog.close();
            // Clearing the field means the next scoreboard creates a new dialog.
            this.scoreboardDialog = null;
        }

        if (ktvScoreboardLayout != null) {
            ktvScoreboardLayout.setVisibility(View.GONE);
        }

        Logger.log("scoreboard", "closeScoreboard()");
    }

    private void updateMsgAdapter(GiftMessage msg) {

        // Types 3 and 18 are dropped completely, without a refresh or a scroll.
        if (msg != null && msg.getType() != 3 && msg.getType() != 18) {
            // Type 10 never reaches handleIncomingMessage; it only refreshes the list while tab 5
            // is shown.
            if (msg.getType() == 10) {
                if (this.currentTab == 5) {
                    updateAdapter();
                }
            } else {
                handleIncomingMessage(msg);
                // On tab 1 every handled type refreshes the list. On tab 2 only type 4 does.
                if (msg.getType() == 4 && this.currentTab == 2) {
                    updateAdapter();
                } else if (this.currentTab == 1) {
                    updateAdapter();
                }
            }

            Logger.kLog("-------> updateMsgAdapter  setListViewChatSelection");

            // Runs for every message that was not dropped, whatever tab is shown;
            // scrollChatToBottom does its own tab check.
            scrollChatToBottom();
        }
    }

    private void startSubmitThread(String key, String value, int giftId) {
        new Thread(() -> submitCollection(key, value, giftId)).start();
    }

    private void updateHostFromUser(FriendInfo host, UserInfoTask task) {
        host.setAvatarUrl(task.getUserInfo().getAvatarUrl());
        host.setNickname(task.getUserInfo().getNickname());
        host.setLevel(task.getUserInfo().getLevel());
        host.setCharmLevel(task.getUserInfo().charmLevel);
        host.sortOrder = task.getUserInfo().sortOrder;
        host.setTitle(task.getUserInfo().getTitle());
        host.setRemark(task.getUserInfo().getRemark());
        // The reply list and header are refreshed only while tab 5 is shown.
        if (currentTab == 5) {
            updateAdapter();
            refreshReplyHeader();
        }
        updateHostInfo();
        // Lyrics are loaded only when there is neither a parser nor a remembered song title.
        if (lrcParser == null && lastSongTitle == null) {
            loadCurrentLyric();
        }
    }

    private void updateQuickMessages(ArrayList<TagInfo> list) {
        // The list is stored under the group id currently held by LiveManager, not under the tag's
        // group.
        quickMessageMap.put(LiveManager.getInstance().quickMessageGroupId, list);
        TagInfo tag = currentQuickTag;
        // The panel is only rebuilt when a tag was already chosen.
        if (tag != null) {
            showQuickMessages(tag);
        }
    }

    private ViewGroup createOverlayLayout() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        LinearLayout layout = new LinearLayout(this);
        // -1 is MATCH_PARENT for both width and height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        layout.setId(Integer.MAX_VALUE);
        layout.setBackgroundResource(android.R.color.transparent);
        // Added as the last child of the decor view, so it covers the existing content.
        decorView.addView(layout);
        return layout;
    }

    private void showSingSettings(String songId, View view) {
        // A new settings view is created on every call.
        galnoTecSettingsView = new GalnoTecSettingsView(
                (RelativeLayout) findViewById(com.app.hero.ui.R.id.live_guide_sing_settings_dialog_root), this);
        galnoTecSettingsView.showWithSong(songId);
    }

    private void updateUserPanel(UserInfoTask task) {
        // Only tasks whose keys include the current queue key update the panel.
        if (userPanel != null && task.getExtra().contains(KtvUserInfoQueue.Companion.sendGiftKey())) {
            userPanel.updateUser(task.getUserInfo());
        }
    }

    private void showBadgeDialog(Badge badge, String source, int count, String extra, int position) {
        if (badge != null && badge.getId() != null) {
            // One dialog instance is reused for every badge; roomInfo must be non-null here.
            if (badgeDialog == null) {
                badgeDialog = new BadgeDialog(this);
            }
            // Each call sets new data on the shared dialog before showing it.
            badgeDialog.setData(badge, roomInfo.roomId, source, this);
            badgeDialog.show();
        }
    }

    private void deletePendingFiles() {
        try {
            ArrayList<String> paths = this.pendingMessages;
            if (paths != null && paths.size() > 0) {
                for (int i1 = 0; i1 < this.pendingMessages.size(); i1++) {
                    String path = this.pendingMessages.get(i1);
                    DataCache.instance.deleteFile(path);
                }
            }
        } catch (Exception e) {
            // Failures are ignored; the list is cleared below in any case
        } finally {
            // The finally block clears and drops the list even when deletion stopped early. An
            // exception on one path skips the paths after it.
            ArrayList<String> paths = this.pendingMessages;
            if (paths != null) {
                paths.clear();
                this.pendingMessages = null;
            }
        }
    }

    private void loadData() {
        // Listeners are registered before the network check, so they stay set even when loading
        // stops early for lack of connection.
        LiveManager.getInstance().setRoomEventListener(this);
        LiveManager.getInstance().setSongEventListener(this);
        if (!NetworkUtil.isConnected()) {
            LiveManager.getInstance().onNetworkUnavailable();
            return;
        }
        if (LiveManager.getInstance().isAutoReconnect()) {
            Logger.kLog("AutoReconnect++++>>> loadData() AutoReconnect");
            showLoadingDialog(1, "\u6b63\u5728\u5c1d\u8bd5\u91cd\u8fde...");
        } else {
            Logger.kLog("AutoReconnect++++>>> loadData()");
            showLoadingDialog(1, AppUtils.getStringRes(com.app.hero.ui.R.string.loading));
        }
        new Thread() {
            private void onUpdateChoice(int which) {
                // Only choice 1 starts the update; any other choice just closes the dialog.
                if (which == 1) {
                    LiveMainActivity.this.showProgressWithMessage(null, "\u6b63\u5728\u66f4\u65b0\uff0c\u8bf7\u7a0d\u5019...");
                    UpdateManager.getInstance().startUpdate();
                }
            }

            private void showUpdateDialog() {
                ConfirmDialog dialog = new ConfirmDialog(LiveMainActivity.this, which -> onUpdateChoice(which));
                dialog.setButtons("\u7acb\u5373\u66f4\u65b0", "\u5173\u95ed");
                dialog.setDialogTitle("\u6e29\u99a8\u63d0\u793a");
                dialog.setContent(LiveMainActivity.this.roomInfo.updateMessage);
                dialog.showDialog();
            }

            @Override
            public void run() {
                super.run();
                try {
                    byte[] data = LiveMainActivity.this.roomApi.getRoomInfo(LiveMainActivity.this.currentUserId,
                            LiveMainActivity.this.roomKey, 0);
                    // The response bytes are decoded as UTF-8 before parsing.
                    String json = new String(data, StandardCharsets.UTF_8);
                    LiveMainActivity activity = LiveMainActivity.this;
                    // roomInfo is assigned before the destroyed check, so a destroyed activity
                    // still holds the parsed result; returning here also skips the error message
                    // and the update dialog.
                    activity.roomInfo = activity.roomApi.parseRoomInfo(json);
                    if (activity.destroyed) {
                        return;
                    }
                    RoomInfo info = activity.roomInfo;
                    if (info != null && info.success) {
                        if (info.needsConfirm) {
                            // A room that needs confirmation is passed to the UI thread as message
                            // 9 instead of being loaded here.
                            activity.uiHandler.sendEmptyMessage(9);
                        } else {
                            // onRoomLoaded is called directly on this worker thread, not through
                            // uiHandler.
                            activity.onRoomLoaded();
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = 2;
                        RoomInfo current = activity.roomInfo;
                        if (current != null) {
                            // When parsing returned null, message 2 is sent with a null obj, so
                            // the handler must accept a missing error text.
                            message.obj = current.errorMessage;
                        }
                        activity.uiHandler.sendMessage(message);
                    }
                    RoomInfo loaded = LiveMainActivity.this.roomInfo;
                    if (loaded != null) {
                        String updateMessage = loaded.updateMessage;
                        // The update dialog is offered whenever an update message is present,
                        // whether the room load succeeded or failed.
                        if (updateMessage != null && !updateMessage.isEmpty()) {
                            LiveMainActivity.this.runOnUiThread(() -> showUpdateDialog());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = e.getMessage();
                    // Errors that ErrorChecker handles go to the same message 2 path as a failed
                    // load, but with no text; only the other errors show the load-failed screen.
                    if (ErrorChecker.getInstance().handleError(message, true)) {
                        // uiHandler is checked here but not on the success path above, which uses
                        // it without a check.
                        if (LiveMainActivity.this.uiHandler != null) {
                            Message errorMessage = Message.obtain();
                            errorMessage.what = 2;
                            LiveMainActivity.this.uiHandler.sendMessage(errorMessage);
                        }
                    } else {
                        LiveMainActivity.this.runOnUiThread(() -> onLoadFailed());
                    }
                }
            }

            private void onLoadFailed() {
                LiveMainActivity.this.showLoadFailed();
            }
        }.start();
    }

		private String tag;

		private int reconnectDelay;

		private int rankTabType;

		private int menuHeight;

		private int bannerHeight;

		private int defaultTabIndex;

		private int emojiRes;

		private LiveRoomBottomGiftView gameHelper;

    private MoreMenuDialog dialogPanel;

/**
 * Flies a frame image from the screen point "from" to the bottom-right corner of
 * challengeTimeView, on an overlay over the window. The frame comes from challengeTimeView for the
 * given code.
 */
private void flyGiftAnimation(final int[] from, int code) {
		final ImageView frameView = new ImageView(LiveMainActivity.this);
		frameView.setImageBitmap(challengeTimeView.getFrame(code));
		final ViewGroup overlayView = createDecorOverlay();
		overlayView.addView(frameView);
		final View targetView = placeViewAt(overlayView, frameView, from);
		int[] fromLoc = new int[2];
		challengeTimeView.getLocationInWindow(fromLoc);
		int[] to = new int[] {
		fromLoc[0] + challengeTimeView.getAnimationWidth(),
		fromLoc[1] + challengeTimeView.getAnimationHeight() };
		int dx = to[0] - from[0];
		int dy = to[1] - from[1];
		TranslateAnimation translate = new TranslateAnimation(
		TranslateAnimation.RELATIVE_TO_SELF, 0f,
		TranslateAnimation.ABSOLUTE, dx,
		TranslateAnimation.RELATIVE_TO_SELF, 0f,
		TranslateAnimation.ABSOLUTE, dy);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.3f);
		// Scales from 1.3x down to normal size, pivoting on the view's own bottom-right corner
		// (1.0f relative to self).
		ScaleAnimation scale = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
		Animation.RELATIVE_TO_SELF, 1.0f,
		Animation.RELATIVE_TO_SELF, 1.0f);
		// Duration grows with the straight-line distance, at 0.5 px per ms (2 ms per pixel). For
		// example, dx=300 and dy=400 give a distance of 500 and a duration of 1000 ms.
		double distance = Math.sqrt(Math.pow(Math.abs(dx), 2)
		+ Math.pow(Math.abs(dy), 2));
		double speed = 0.5;
		long duration = (long) (distance / speed);
		AnimationSet set = new AnimationSet(false);
		// Without fill-after, the view jumps back when the set ends, so onAnimationEnd hides it
		// rather than leaving it at the target.
		set.setFillAfter(false);
		set.addAnimation(translate);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setDuration(duration);
		targetView.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		frameView.setVisibility(View.VISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		private void hideOverlay() {
		frameView.setVisibility(View.GONE);
		((ViewGroup) getWindow().getDecorView()).removeView(overlayView);
		challengeTimeView.reset();
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		// The end callback can arrive after the activity is finishing or destroyed. Skip touching
		// its views then.
		if (!destroyed && !isFinishing()) {
		runOnUiThread(new Runnable() {
		public void run() {
		hideOverlay();
		}
		});
		}
		}
		});
		}

private void showImagePicker() {
		ActionMenu menu = new ActionMenu(this, this);
		ArrayList<MenuItem> items = new ArrayList<>();
		items.add(new MenuItem(111, "选择背景图"));
		items.add(new MenuItem(222, "拍照"));
		items.add(new MenuItem(333, "从相册选择"));
		menu.setItems(items);
		menu.show();
		}

/**
 * The player is re-enabled only when no mode is still active.
 */
private void releasePlayerTask() {
		if (gameHelper != null) {
		gameHelper.hide();
		gameHelper = null;
		}
		boolean enabled = !isAnyModeActive();
		setBottomVisible(enabled);
		}

// 108/109: collect result, 110/111: cancel-collect result, 112: network error
private void handleCollectionResult(Message msg) {
		MessageHelper.dismissProgress();
		switch (msg.what) {
		case 110:
		isCollected = false;
		MessageHelper.showSuccessToast(AppUtils
		.getStringRes(R.string.live_room_cancel_colection_room_suc));
		closeIcon.setBackgroundResource(R.drawable.collection);
		break;
		case 111:
		MessageHelper.showFailToast(AppUtils
		.getStringRes(R.string.live_room_opetate_fail));
		break;
		case 108:
		isCollected = true;
		MessageHelper.showSuccessToast(AppUtils
		.getStringRes(R.string.live_room_colection_room_suc));
		closeIcon.setBackgroundResource(R.drawable.has_collection);
		break;
		case 109:
		MessageHelper.showFailToast(AppUtils
		.getStringRes(R.string.live_room_opetate_fail));
		break;
		case 112:
		MessageHelper.showWarningToast(AppUtils
		.getStringRes(R.string.net_error));
		break;
		}
		}

/**
 * refreshBoard is posted to the UI thread, only for admins or when the room has a non-blank music
 * URL. Handler message 1 goes last, after the room is attached to LiveManager and filtered.
 */
private void applyLiveInfo() {
		isAdmin = roomInfo.admin;
		if (isAdmin || (roomInfo.musicUrl != null && roomInfo.musicUrl.trim().length() > 0)) {
		runOnUiThread(new Runnable() {
		public void run() {
		refreshBoard();
		}
		});
		}
		roomInfo.userId = currentUserId;
		anchorName = roomInfo.nickName;
		backgroundFrontUrl = roomInfo.bgFrontUrl;
		backgroundList = roomInfo.bgList;
		autoDelaySeconds = roomInfo.delaySeconds;
		LiveManager.getInstance().attachRoom(roomInfo);
		LiveManager.getInstance().setQueueMode(roomInfo.queueMode);
		LiveHouseFilter.filterLiveHouseItems(roomInfo);
		uiHandler.sendEmptyMessage(1);
		}

private void releaseLyricTask() {
		if (dialogPanel != null) dialogPanel.hide();
		dialogPanel = null;
		// 8 is View.GONE.
		lyricView.setVisibility(8);
		}

/** Collects (0) or un-collects (1) the room off the main thread, with the progress shown until the result. */
private void runInBackground(final String userId, final String roomId, final int delCount) {
		showProgress(null);
		new Thread(() -> submitCollection(userId, roomId, delCount)).start();
		}

/**
 * delCount 0 collects the room and 1 cancels the collection. A result page with current page 0
 * counts as success. Any other delCount leaves what at -1000, so the handler only dismisses the
 * progress. Makes a blocking call, then posts the result to the UI thread.
 */
private void submitCollection(final String roomNum, final String userId, int delCount) {
		final Message msg = Message.obtain();
		msg.what = -1000;
		if (dialogHolder == null) {
		dialogHolder = new RoomApi();
		}
		try {
		PagingInfo page = dialogHolder.setCollectionRoom(roomNum, userId, delCount);
		if (delCount == 0) {
		if (page != null && page.getCurrentPage() == 0)
		msg.what = 108;
		else
		msg.what = 109;
		} else if (delCount == 1) {
		if (page != null && page.getCurrentPage() == 0)
		msg.what = 110;
		else
		msg.what = 111;
		}
		} catch (NetworkException e) {
		e.printStackTrace();
		msg.what = 112;
		}
		runOnUiThread(new Runnable() {
		public void run() {
		handleCollectionResult(msg);
		}
		});
		}

private void loadLiveInfo2() {
		Logger.kLog("AutoReconnect++++>>> LiveMainActivity loadLiveInfo()");
		if (chatManager != null) {
		if (LiveManager.getInstance().isChorusOn())
		chatManager.setMessage("正在尝试重连...");
		else
		chatManager.setMessage("正在连接...");
		}
		Class<? extends Activity> clazz = (Class<? extends Activity>) this.getIntent().getSerializableExtra("INTENT_ACTIVITY");
		LiveManager.getInstance().setLiveActivityClass(clazz);
		// Room type 3 is the only one that shows the challenge timer.
		if (roomInfo.roomType == 3) {
		challengeTimeView.setVisibility(View.VISIBLE);
		} else {
		challengeTimeView.setVisibility(View.GONE);
		}
		// The chat list is set up only when LiveManager has not enabled it yet.
		if (!LiveManager.getInstance().isMsgListEnabled) setupChatList();
		initPlayerSession();
		DialogManager.checkFeature(DialogManager.Feature.KLive, null);
		}

/**
 * One dialog is reused. The title is set once, while the buttons, message and listener are
 * replaced for types 1 and 2. Other types reshow the previous content. For type 2, button 1
 * retries entering and button 3 exits.
 */
private void showPromptDialog(int type, String content) {
		if (firstTimer == null) {
		firstTimer = new ConfirmDialog(this, null);
		firstTimer.setCancelable(false);
		firstTimer.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		}
		switch (type) {
		case 1:
		firstTimer.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
		AppUtils.getStringRes(R.string.dia_cancel_str));
		firstTimer.setMessage(content);
		firstTimer.setListener(new DialogClickListener() {
		public void onClick(int value) {
		onLiveModeChanged(value);
		}
		});
		break;
		case 2:
		firstTimer.setButtons(AppUtils.getStringRes(R.string.dia_ok_str),
		AppUtils.getStringRes(R.string.dia_cancel_str));
		firstTimer.setMessage(content);
		firstTimer.setListener(new DialogClickListener() {
		public void onClick(int value) {
		switch (value) {
		case 1:
		fetchRoomAsync();
		break;
		case 3:
		exitRoom();
		break;
		}
		}
		});
		break;
		}
		// Never show a dialog on a destroyed activity's window.
		if (destroyed) return;
		firstTimer.show();
		}

private void handleNewMessage(GiftMessage message) {
		LiveManager.getInstance().sendMsgIfAllowed(message);
		// Switches to tab 1 so a sent message is visible.
		if (currentTab != 1) switchTab(1);
		resetChatInput();
		}

/**
 * Performs file and network I/O, so it runs on a worker thread (see loadCurrentLyric). Every
 * exception is caught and printed, so a failed lyric just shows nothing.
 */
private void processLyric(FriendInfo song) {
		try {
		String key = song.getLrcKey();
		String lyricText;
		String path = null;
		// While a mode is active, the lyric path depends on the lrc type. Type 3 loads the text
		// directly, type 2 encodes the key as a name, and other types encode it as a path.
		if (isAnyModeActive()) {
		if (song.getLrcType() == 3) {
		lyricText = TextLoader.getInstance().loadText(key);
		song.setLyricText(lyricText);
		} else if (song.getLrcType() == 2) {
		path = StorageUtil.PathEncoder.instance.encodeName(key);
		} else {
		path = StorageUtil.PathEncoder.instance.encodePath(key);
		}
		lyricText = decodeLyricText(key, path);
		if (lyricText != null) {
		parseAndShowLrc(song.getTimeMs(), lyricText, null);
		// The owner also broadcasts the lyric as UTF-8 bytes with the song's start time. A user id
		// that is not numeric throws here and is caught, so the lyric still shows locally.
		if (LiveManager.getInstance().isOwner()) {
		try {
		int userIdInt = song.getUserId() != null ? Integer.parseInt(song.getUserId()) : 0;
		LiveManager.getInstance().sendEncryptedLyric(lyricText.getBytes("UTF-8"), song.getTimeMs(), userIdInt);
		} catch (Exception e) {
		e.printStackTrace();
		}
		}
		}
		} else if (song.getLrcUrl() != null && song.getLrcUrl().trim().length() > 0) {
		return;
		} else {
		// The cache file is the key plus ".kr". A failed download clears that path so a partial
		// file is not read as cached later.
		path = DataCache.instance.getCacheFilePath(key + ".kr");
		if (DataCache.instance.isLrcCached(path)) {
		lyricText = decodeLyricText(key, path);
		parseAndShowLrc(song.getTimeMs(), lyricText, path);
		} else if (dialogHolder.downloadSongLrc(song, path)) {
		lyricText = decodeLyricText(key, path);
		parseAndShowLrc(song.getTimeMs(), lyricText, path);
		} else {
		DataCache.instance.clearDir(path, false);
		}
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
		}

/**
 * flag 1 loads an animated SVGA file; any other value loads a static image into the same view.
 */
public static void loadSvgImage(String url, SVGAImageView imageView, int flag) {
		String filePath = DataCache.instance.getImagePathByUrl(url);
		if (flag == 1) {
		SvgaLoader.Companion.loadSvga(url, filePath, imageView);
		} else {
		ImageLoader2.display.loadImage(imageView, url, filePath);
		}
		}

/**
 * Does nothing while in edit mode.
 */
private void closeEmojiPanel() {
		if (!isEditMode) {
		overlayView.setVisibility(View.GONE);
		emojiButton.setImageResource(R.drawable.emojikeyboard);
		if (isInputShowing()) {
		hideInput();
		}
		updateInputState(true);
		}
		}

/** One lyric load at a time, in any room: two loads of one lyric would read or delete each other's half-written cache file. */
private static final Object lyricLock = new Object();

/**
 * Lyric loading does I/O, so it runs off the UI thread. With no current song, nothing happens.
 */
private void loadCurrentLyric() {
		final FriendInfo song = LiveManager.getInstance().getCurrentSongInfo();
		if (song == null) return;
		new Thread(new Runnable() {
		public void run() {
		synchronized (lyricLock) {
		processLyric(song);
		}
		}
		}).start();
		}

public static void loadUserIcon(String url, ImageView imageView) {
		String filePath = DataCache.instance.getImagePathByUrl(url);
		ImageLoader2.display.loadImageWithPlaceholder(imageView, url, filePath,
		R.drawable.user_default_icon);
		}

/**
 * Prefers the song queue's local file for the URL and falls back to the generic image cache path.
 * A null or blank URL passes a null path.
 */
public static void loadRoomIcon(String url, ImageView imageView) {
		String filePath = null;
		if (url != null && url.trim().length() > 0) {
		filePath = LiveManager.getInstance().getSongQueue().getLocalPath(url);
		if (filePath == null || filePath.trim().length() <= 0) {
		filePath = DataCache.instance.getImagePathByUrl(url);
		}
		}
		ImageLoader2.display.loadImage(imageView, url, filePath);
		}

/**
 * The message is built only when the dialog is first created, so later calls keep the first song
 * name. durationSeconds / 60 is whole minutes, e.g. 330 becomes 5.
 */
private void showHonorTip(String songName) {
		if (honorDialog == null) {
		honorDialog = new ConfirmDialog(this, null);
		honorDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		honorDialog.setButtons(AppUtils.getStringRes(R.string.dia_i_know),
		AppUtils.getStringRes(R.string.dia_no_prompt_str));
		String msg = String.format(AppUtils.getStringRes(R.string.honor_exist_tip),
		songName, (roomInfo.durationSeconds / 60L));
		honorDialog.setMessage(msg);
		honorDialog.setListener(new DialogClickListener() {
		public void onClick(int value) {
		onHonorStateChanged(value);
		}
		});
		}
		if (destroyed) return;
		honorDialog.show();
		}

/**
 * Retries entering the room on a worker thread. Result code 0 becomes 15 with the value in arg1,
 * and 1/2/3 become 16/17/18. A null result or a DataException is treated like code 1 (16), and a
 * NetworkException sends 13. Any other code sends nothing.
 */
private void fetchRoomAsync() {
		showLoadingDialog(2, AppUtils.getStringRes(R.string.loading));
		new Thread() {
		@Override
		public void run() {
		super.run();
		try {
		CheckResult result = dialogHolder.enterRoom(currentUserId, roomKey);
		// No message is posted once the activity is destroyed.
		if (destroyed) return;
		if (result != null) {
		Message msg = Message.obtain();
		switch (result.getEnterResult()) {
		case 1:
		msg.what = 16;
		uiHandler.sendMessage(msg);
		break;
		case 2:
		msg.what = 17;
		uiHandler.sendMessage(msg);
		break;
		case 3:
		msg.what = 18;
		uiHandler.sendMessage(msg);
		break;
		case 0:
		msg.what = 15;
		msg.arg1 = result.getCacheValue();
		uiHandler.sendMessage(msg);
		break;
		}
		} else {
		uiHandler.sendEmptyMessage(16);
		}
		} catch (NetworkException e) {
		e.printStackTrace();
		uiHandler.sendEmptyMessage(13);
		} catch (DataException e) {
		e.printStackTrace();
		uiHandler.sendEmptyMessage(16);
		}
		}
		}.start();
		}

/**
 * Blocking lookup. On any exception, what stays -1000 and obj is null, so handleHonorResult
 * changes nothing.
 */
private void fetchRoomInfo(final FriendInfo song) {
		final Message msg = Message.obtain();
		msg.what = -1000;
		if (dialogHolder == null) {
		dialogHolder = new RoomApi();
		}
		try {
		UserInfo user = dialogHolder.getRoomMemberInfo(song.getUserId(), roomKey);
		msg.what = 1;
		msg.obj = user;
		} catch (Exception e) {
		e.printStackTrace();
		msg.obj = null;
		}
		runOnUiThread(new Runnable() {
		public void run() {
		handleHonorResult(msg, song);
		}
		});
		}

private void handleHonorResult(Message msg, FriendInfo song) {
		if (destroyed || msg == null) return;
		// A successful call that returned no user resets the room state. Layout changes apply only
		// when the returned user matches the song's user.
		if (msg.what == 1 && msg.obj == null) {
		resetRoomState3();
		}
		UserInfo info = (UserInfo) msg.obj;
		if (info != null && song != null) {
		if (info.getUserId() != null && song.getUserId() != null
		&& info.getUserId().equals(song.getUserId())) {
		if (info.isOnSeat()) markLoaded();
		else resetLayoutState();
		}
		}
		}

/**
 * A second call is ignored while the dialog is showing. Only button 1 finishes the activity, and
 * the dialog cannot be dismissed otherwise.
 */
private void showExitDialog(String content) {
		if (confirmDialog != null && confirmDialog.isShowing()) return;
		if (confirmDialog == null) {
		confirmDialog = new ConfirmDialog(this, new DialogClickListener() {
		public void onClick(int value) {
		if (value == 1) {
		LiveMainActivity.this.finish();
		}
		}
		});
		confirmDialog.setCancelable(false);
		confirmDialog.setCancelOnTouchOutside(false);
		}
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
		confirmDialog.setMessage(content);
		confirmDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
		if (destroyed) return;
		confirmDialog.show();
		}

private void initPlayerSession() {
		LiveManager.getInstance().enterLiveRoom2();
		LiveManager.getInstance().setSystemVolume(DeviceInfo.getVolumeRatio());
		}

/** Hides the room info bar after a while; showing the bar again cancels it. */
private void scheduleHideRoomInfo() {
		if (heartbeatTask != null) {
		uiHandler.removeCallbacks(heartbeatTask);
		}
		heartbeatTask = this::hideTopBar;
		uiHandler.postDelayed(heartbeatTask, 5000L);
		}

private void hideTopBar() {
		Logger.kLog("hideTopBarDelayed  roomInfoLayout => GONE");
		roomInfoLayout.setVisibility(View.GONE);
		lyricView.setVisibility(View.GONE);
		}

/**
 * The message id is the user id plus a timestamp in seconds, so two sends within one second share
 * an id.
 */
private void sendChatMessage(String text, int bgId) {
		final GiftMessage message = new GiftMessage();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		message.setMsgId(currentUserId + format.format(new Date(System.currentTimeMillis())));
		message.setSendUserId(currentUserId);
		message.setSendUserName(roomInfo.nickName);
		message.setType(6);
		message.setUserId(currentUserId);
		message.setRevUserName(roomInfo.nickName);
		message.setMsgContent(roomInfo.nickName + ":");
		message.rMsgSize = bgId;
		message.extraText = text;
		message.isHidden = true;
		ArrayList<String> keyArrays = new ArrayList<>();
		keyArrays.add(roomInfo.nickName);
		message.setKeyArrays(keyArrays);
		ArrayList<String> colorArrays = new ArrayList<>();
		// The color string and the color int must stay in step: red for admins, blue for everyone
		// else.
		if (LiveManager.getInstance().isAdmin(currentUserId)) {
		colorArrays.add("255|0|0");
		} else {
		colorArrays.add("0|0|255");
		}
		message.setKeyColorStrings(colorArrays);
		ArrayList<Integer> colorArrays2 = new ArrayList<>();
		if (LiveManager.getInstance().isAdmin(currentUserId)) {
		colorArrays2.add(Color.RED);
		} else {
		colorArrays2.add(Color.BLUE);
		}
		message.setKeyColorArrays(colorArrays2);
		ArrayList<String> linkArrays = new ArrayList<>();
		linkArrays.add(currentUserId);
		message.setLinkKeyArrays(linkArrays);
		ArrayList<Integer> userlvArrays = new ArrayList<>();
		userlvArrays.add(roomInfo.level);
		message.setUserlvArrays(userlvArrays);
		message.clone();
		runOnUiThread(new Runnable() {
		public void run() {
		updateMsgAdapter(message);
		}
		});
		}

/**
 * Each key has at most one counter view. A repeated key reuses its view and swaps it to the end of
 * the list; a new key is appended. When a view hides, its message (if any) is forwarded as what 4
 * and the view is dropped from the list.
 */
private void addFloatingItem(Bitmap bitmap, String name, String key, int type) {
		GiftCountView item = null;
		for (int i = 0; i < floatItems.size(); i++) {
		GiftCountView existing = floatItems.get(i);
		if (existing.isForKey(key)) {
		item = existing;
		Collections.swap(floatItems, floatItems.size() - 1, i);
		break;
		}
		}
		if (item == null) {
		item = new GiftCountView(this, bannerPanelThree, bitmap, key, name);
		floatItems.add(item);
		item.setListener(new OnCountHiddenListener() {
		public void onHidden(GiftCountView view, Message msg) {
		if (msg != null) {
		msg.what = 4;
		uiHandler.sendMessage(msg);
		}
		floatItems.remove(view);
		trimFloatItems();
		}
		});
		}
		item.addCount(type);
		trimFloatItems();
		}

/**
 * Returns false when a prompt is shown instead of leaving. The active-mode prompt comes first,
 * then the honor tip while its preference is unset or true. Only then does the user leave, through
 * a confirmation for sub-admins or directly otherwise.
 */
private boolean checkLeaveRoom() {
		if (isAnyModeActive()) {
		showPromptDialog(1, AppUtils.getStringRes(R.string.leave_live));
		return false;
		}
		SongInfo songInfo = LiveManager.getInstance().findSongById(currentUserId);
		if (songInfo != null && Prefs.getBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
		showHonorTip(songInfo.getSongName());
		return false;
		}
		if (LiveManager.getInstance().isSubAdmin()) {
		showPromptDialog(1, AppUtils.getStringRes(R.string.leave_live));
		} else {
		exitRoom();
		}
		return true;
		}

private void showSongControls(QueueSong song) {
		if (song == null) return;
		// Long.parseLong throws on a non-numeric currentUserId. Only the current user's own song
		// swaps the close icon for collectedView.
		if (currentUserId != null && song.userId == Long.parseLong(currentUserId)) {
		if (collectedView != null) collectedView.setVisibility(View.VISIBLE);
		if (closeIcon != null) closeIcon.setVisibility(View.GONE);
		}
		}

private void showOperationMenu(int mode) {
		if (commentModel == null) {
		commentModel = new OperationMenu(this, this);
		}
		commentModel.setMode(mode);
		commentModel.show();
		}

    private static boolean sharedFlag;

    private String roomHint;

    private int sideMargin;

    private final int orientation;

    private RelativeLayout lrcLayout;

    private boolean stateFlag;

    private ArrayList<SvgaGiftPlayer> pendingList;

    private AdPointBanner adPointView;

    private boolean isConnected;

    private RecordController recordHelper;

    private void exitRoom() {
        if (adPointView != null) {
            adPointView.clear();
            adPointView = null;
        }
        GalnoTecManager.Companion.getInstance().release();
        MusicPlayer.Companion.getInstance().stop();

        // In host mode the activity finishes here only when exitRoomSafely() returns false. A true
        // result leaves it open.
        if (LiveManager.getInstance().isHostMode()) {
            if (!LiveManager.getInstance().exitRoomSafely()) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void toggleMic(View view) {
        // Debounce: taps within 500 ms of the last accepted tap are dropped. lastClickTime moves
        // only on accepted taps, so fast repeated tapping cannot extend the window.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }

        lastClickTime = System.currentTimeMillis();
        // The flag is flipped first, then written to currentSong and LiveManager, so both receive
        // the same value. currentSong must be non-null here.
        isLiveMessageAllowed = !isLiveMessageAllowed;
        currentSong.setLmOpen(isLiveMessageAllowed);
        LiveManager.getInstance().setLmState(currentSong.getSongId(), isLiveMessageAllowed);
    }

    private boolean isInputShowing() {
        return inputMethodManager != null && inputMethodManager.isActive(inputEdit);
    }

    /** Puts the soft keyboard away. */
    private void hideInput() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /** The counterpart of showChatInput: keyboard away and the touch overlay gone. */
    private void hideChatInput() {
        hideInput();
        overlayView.setVisibility(View.GONE);
    }

    /** Empties the chat input box. */
    private void resetChatInput() {
        inputEdit.setText("");
    }

    private void showChatInput() {
        captureBottomHeight();
        restoreBottomBar();
        chatInputOpen = true;
        emojiButton.setImageResource(R.drawable.emojiface);

        // The input method service is looked up once and then cached.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The field takes focus before the keyboard is requested, because the soft keyboard
        // attaches to the focused view.
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, 0);
        overlayView.setVisibility(View.VISIBLE);
    }

    private Animation createSlideAnimation(int from, int to) {

        // Slots are counted from 1 and move only along X. Only a non-admin target of 6 stops one
        // slot short. With itemWidth 100, from 2 to 6: an admin moves 100→500, others 100→400.
        return to == 6 ?
                (isAdmin ? new TranslateAnimation(
                        (from - 1) * itemWidth,
                        (to - 1) * itemWidth,
                        0, 0)
                        : new TranslateAnimation(
                        (from - 1) * itemWidth,
                        (to - 2) * itemWidth,
                        0, 0))
                : new TranslateAnimation(
                (from - 1) * itemWidth,
                (to - 1) * itemWidth,
                0, 0);
    }

    private void buildPrivateMessage(GiftMessage d) {
        String msg = "[私聊]";
        String text = d.getFormattedText();
        // The formatted text is used when it is non-empty, otherwise the raw content.
        // getFormattedText() must not return null.
        if (text.length() > 0) {
            msg += text;
        } else {
            msg += d.getMsgContent();
        }

        if (msg.contains("[语音]")) {
            // replaceAll takes a regex, so the brackets are escaped. Every voice tag is removed,
            // not just the first.
            msg = msg.replaceAll("\\[语音\\]", "");
        }

        d.setMsgContent(msg);

        ArrayList<String> arrayList = new ArrayList<>();
        // The key, colour and link lists are built in the same order: tag, sender, then receiver.
        // The receiver is added only when the message's user is not the current user.
        if (currentUserId != null && currentUserId.equals(d.getUserId())) {
            arrayList.add("[私聊]");
            arrayList.add(d.getSendUserName());
        } else {
            arrayList.add("[私聊]");
            arrayList.add(d.getSendUserName());
            arrayList.add(d.getRevUserName());
        }

        d.setKeyArrays(arrayList);

        ArrayList<Integer> arrayList1 = new ArrayList<>();
        // 私聊标记
        arrayList1.add(Color.RED);
        // 发消息人颜色
        if (LiveManager.getInstance().isAdmin(d.getSendUserId())) {
            arrayList1.add(Color.RED);
        } else {
            arrayList1.add(Color.BLUE);
        }
        // 收消息人颜色
        if (currentUserId != null && !currentUserId.equals(d.getUserId())) {
            if (LiveManager.getInstance().isAdmin(d.getUserId())) {
                arrayList1.add(Color.RED);
            } else {
                arrayList1.add(Color.BLUE);
            }
        }

        d.setKeyColorArrays(arrayList1);

        ArrayList<String> arrayList2 = new ArrayList<>();
        try {
            // 私聊标记没有链接地址
            arrayList2.add(null);
            // 发消息人链接地址
            if (currentUserId != null && currentUserId.equals(d.getUserId())) {
                arrayList2.add(d.getSendUserId());
            } else {
                // 收消息人没有链接地址
                arrayList2.add(null);
                arrayList2.add(d.getUserId());
            }
        } catch (Exception e) {
        }
        d.setLinkKeyArrays(arrayList2);

    }

    private void restoreBottomBar() {
        // The divider is only ever shown here, never hidden.
        if (emojiVisible) {
            divider.setVisibility(View.VISIBLE);
        }

        bottomBar3.setVisibility(View.GONE);
        bottomBar2.setVisibility(View.VISIBLE);
    }

    private AttentionController getOrCreateDialog() {
        // Created once. It keeps the currentUserId from the moment of creation.
        if (dialog == null) {
            dialog = new AttentionController(this, this, currentUserId);
        }
        return dialog;
    }

    private void startProgressAnimation(View view) {
        // Only the first call runs, because isConnected is never reset here. The progress fills
        // over 3000 ms, and clearScrolling() follows 100 ms later, at 3100 ms.
        if (!isConnected) {
            isConnected = true;
            loadingProgress.startProgress(100, 3000);
            mainHandler2.postDelayed(() -> {
                clearScrolling();

            }, 3000 + 100);
        }
    }

    private void handleMicUser(UserInfo user, boolean flag) {
        // Both branches report the recording state. Only the local user, with flag false, also
        // sends mute-on. The session user id must be non-null.
        if (UserSession.getInstance().getUserId().equals(user.getUserId())) {
            LiveManager.getInstance().onRecordState(true, user.getUserId());
            if (!flag) {
                LiveManager.getInstance().sendMuteOn();
            }
        } else {
            LiveManager.getInstance().onRecordState(true, user.getUserId());
        }
    }

    private void scrollToLastItem() {
        Logger.kLog("-------> showListViewLastItem scrollToPosition");

        if (songListView == null) {
            return;
        }

        // Scrolls to index size-1. It does nothing for a null or empty list.
        if (chatMessages != null && chatMessages.size() > 0) {
            songListView.scrollToPosition(chatMessages.size() - 1);
        }
    }

    private int computeScrollOffset() {
        if (!chatVisible) {
            return 0;
        }

        // Non-owners get 0 unless the offset is positive.
        if (!LiveManager.getInstance().isOwner()
                && !(LiveManager.getInstance().getOffsetSeconds() > 0)) {
            return 0;
        }

        // Remaining challenge time, clamped at 0. The cast truncates: challengeSeconds 10,
        // challengeTime 60, offset 25.7 gives 70 - 25 = 45.
        int offset = challengeSeconds + roomInfo.challengeTime
                - ((int) LiveManager.getInstance().getOffsetSeconds());

        if (offset >= 0) {
            return offset;
        }

        return 0;
    }

    private void addScrollOffset(int delta) {
        // delta may be negative. The timer is refreshed at once.
        challengeSeconds += delta;
        updateChallengeTime();
    }

    private void showWebDialog() {
        // A new dialog is built on every call, replacing the previous reference.
        webDialog = new LiveAgreementDialog(this, roomInfo.agreementUrl,
                visible -> closeWebViewPanel(visible));
        webDialog.show();
    }

    private int computeListHeight() {
        // Integer maths: the width minus 10 dp on each side, divided by 7, times 3, plus 110 dp.
        // At 1080 px and 3x density: (1080-60)/7 = 145, times 3 = 435, plus 330 = 765.
        return ((DisplayUtils.getScreenWidth(this) - DisplayUtils.dp2px(this, 10f) * 2) / 7 * 3)
                + DisplayUtils.dp2px(this, 110f);
    }

    private void removeMessage(Message msg, GiftMessage d) {
        if (msg != null) {
            msg.what = 4;
            uiHandler.sendMessage(msg);
        }
        if (d != null) {
            // Only the first player matching the gift id is removed. The break avoids the index
            // shift after removal. The tagged item is dismissed even when nothing matched.
            for (int i = 0; i < pendingList.size(); i++) {
                SvgaGiftPlayer render = pendingList.get(i);
                if (render.isForGift(d.getGiftId())) {
                    pendingList.remove(render);
                    break;
                }
            }
            stopFloatItem(d.getGiftId());
        }
    }

    private void handleMessageClick(GiftMessage msg) {
        if (msg == null) {
            return;
        }
        // Types 2 and 1000 resend the clicked gift, except trial gifts. A parse failure counts as
        // not a trial gift.
        if (msg.getType() == 2 || msg.getType() == 1000) {
            JSONObject obj = msg.otherMsgContent;
            if (obj != null) {
                boolean isTry = false;
                try {
                    isTry = JsonUtil.getInt(obj, "isTryGift") == 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isTry) {
                    return;
                }
            }

            FriendInfo singer = LiveManager.getInstance().getCurrentSongInfo();
            // Sending needs a current song with both a song name and a singer id.
            if (singer == null || singer.getSongName() == null
                    || singer.getSingerId() == null) {
                return;
            } else {
                SongInfo song = LiveManager.getInstance().getSongById(singer.getSongId());
                // Created once, with the roomInfo current at that time.
                if (pagerModel == null) {
                    pagerModel = new GiftSender(this, roomInfo, null, false, false, null);
                }

                pagerModel.setSong(singer.getSongName(),
                        singer.getSingerId(), song);

                pagerModel.sendGift(msg.getGiftId(), msg.getType());
            }

        } else if (msg.getType() == 5) {

            int sex = 0;
            // The first entry of the level array is passed as sex, defaulting to 0 when absent.
            if (msg.getUserlvArrays() != null && msg.getUserlvArrays().size() > 0) {
                sex = msg.getUserlvArrays().get(0);
            }

            showBadgeDialog(msg.getCarInfo(), msg.getSendUserId(), sex,
                    null, 2);
        }
    }

    private void showPlayerSettings() {
        if (countdownTimer == null) {
            countdownTimer = new LocalSong(this, new RecordCallback() {

                @Override
                public void onValueChanged(int data, int type) {
                    if (type == 1) {
                        // Sliders report 0–100, mapped to 0.0–1.0: 75 becomes 0.75.
                        accompanimentVolume = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setAccompanyVolume(accompanimentVolume);
                    } else if (type == 2) {
                        // lastDownY holds the mic volume. It is also pushed to
                        // VocalVolumeController.
                        lastDownY = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setMicVolume(lastDownY);

                        VocalVolumeController.Companion.setVolume(lastDownY);

                    } else if (type == 3) {
                        effectVolume = (float) ((data * 1.0) / 100);
                        LiveManager.getInstance().setReverbLevel(effectVolume);
                    } else if (type == 4) {
                        // The pitch slider is centred on 5: 5 becomes 0, 8 becomes +3, 2 becomes
                        // -3.
                        pitchOffset = data - 5;
                        LiveManager.getInstance().setKey(pitchOffset);
                    }
                }

                @Override
                public void onMonitorChanged(int state) {
                    LiveManager.getInstance().setPhoneMonitor(state == 1);

                    // The vocal controller is muted only when it is enabled.
                    if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
                        VocalVolumeController.Companion.getInstance().setEnabled(state == 1);
                    }
                }

                @Override
                public void onSpecialModeRequested(int mode) {
                    ConfirmDialog dialoger = new ConfirmDialog(LiveMainActivity.this, new
                            DialogClickListener() {

                                @Override
                                public void onClick(int click) {

                                    // Only the confirm button (1) opens or closes the mode. Either
                                    // choice closes the settings panel.
                                    if (click == 1) {
                                        // 华为专享模式
                                        if (mode == 1) {
                                            VocalVolumeController.Companion.getInstance().enable();

                                        } else {
                                            VocalVolumeController.Companion.getInstance().disable();
                                        }

                                        if (countdownTimer != null) {
                                            countdownTimer.dismiss();
                                        }
                                    } else {
                                        if (countdownTimer != null) {
                                            countdownTimer.dismiss();
                                        }
                                    }
                                }
                            });


                    dialoger.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));

                    if (mode == 1) {
                        dialoger.setMessage("开启华为专享模式，暂不支持调节美声");
                    } else if (mode == 0) {
                        dialoger.setMessage("您确定要关闭华为专享模式吗？");
                    }

                    dialoger.setButtons("确定", "取消");

                    dialoger.setCancelable(false);
                    dialoger.show();
                }

                @Override
                public void onSettingsSaved() {
                    LiveManager.getInstance().saveMagicValue(new SongVolumeState(accompanimentVolume, lastDownY,
                            effectVolume, pitchOffset, dragDistance,

                            false));
                }

            });
        }
        if (countdownTimer != null) {
            SongInfo songInfo = LiveManager.getInstance().getCurrentSong2();
            // For a song with video, backup follows backUpsSong == 1. Otherwise it is always
            // enabled.
            if (songInfo != null && songInfo.hasVideo()) {
                countdownTimer.setBackupEnabled(songInfo.backUpsSong == 1);
            } else {
                countdownTimer.setBackupEnabled(true);
            }

            countdownTimer.setFullScreen(isFullScreen);
            // Current values are pushed on every show, so the panel reflects changes made
            // elsewhere.
            countdownTimer.setValues(accompanimentVolume, lastDownY, effectVolume, pitchOffset
            );
            countdownTimer.show();
        }
    }

    private String buildFeeText() {
        String feeStr = roomInfo.fee + "";
        // Type 0 is coins and 1 is diamonds. Any other type shows the bare number.
        switch (roomInfo.feeType) {
            case 0:
                feeStr += AppUtils.getStringRes(R.string.coin_str);
                break;
            case 1:
                feeStr += AppUtils.getStringRes(R.string.diamond_str);
                break;
            default:
                break;
        }

        String feeInfo = String.format(AppUtils.getStringRes(R.string.live_need_fee), feeStr);
        return feeInfo;
    }

    private void sendMessageToHandler(Message msg, GiftMessage d) {
        if (msg != null) {
            msg.what = 4;
            uiHandler.sendMessage(msg);
        }
    }

    private void requestRoomEntry(PayInfo payInfo) {

        showLoadingDialog(4, AppUtils.getStringRes(R.string.please_waiting));
        // The network call runs off the main thread. Results reach the UI only through uiHandler:
        // 25 for success, 24 for a refusal, 13 for a network error.
        new Thread() {

            @Override
            public void run() {

                ConsumeResult r;
                try {
                    if (rankModel == null) {
                        rankModel = new LiveApiClient();
                    }
                    r = rankModel.consumeDiamondCoin(payInfo.getCoin(),
                            payInfo.getDiamond());

                    // Once the activity is destroyed, nothing is posted.
                    if (destroyed) {
                        return;
                    }

                    if (r != null && r.getCode() == 0) {
                        // Balances are updated before the UI is notified.
                        MessageManager.getInstance().updateCoin(UserSession.getInstance().getUserId(), r.getCoin());
                        MessageManager.getInstance().updateDiamond(UserSession.getInstance().getUserId(), r.getDiamond());

                        Message msg = Message.obtain();
                        msg.what = 25;
                        // arg1 carries the coin amount when coins were paid, otherwise the diamond
                        // amount.
                        msg.arg1 = (payInfo.getCoin() > 0 ? payInfo.getCoin()
                                : payInfo.getDiamond());
                        msg.arg2 = payInfo.getPayType();
                        uiHandler.sendMessage(msg);

                    } else {
                        Message msg = Message.obtain();
                        msg.what = 24;
                        msg.obj = (r != null ? r.getMessage()
                                : null);
                        uiHandler.sendMessage(msg);
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    uiHandler.sendEmptyMessage(13);

                }
            }
        }.start();
    }

    private void updateRoomConfig() {
        // With no room info this does nothing. dialogManager must be non-null past this point.
        if (roomInfo == null) {
            return;
        }
        if (giftModel == null) {
            // The dialog is built once with the menu config of that moment. The remaining fields
            // are rebound on every call.
            giftModel = new MoreMenuDialog(this,
                    this, roomInfo.menuItems);
        }

        giftModel.setReward(roomInfo.menuState, 0L, roomInfo.rewardUrl);

        giftModel.roomName = roomInfo.roomName;
        giftModel.serverRegion = roomInfo.serverRegion;
        giftModel.setRoomMode(roomInfo.roomMode);
    }

    private SongMeta findUserByName(String name) {

        if (name == null || name.trim().length() == 0) {
            return null;
        }

        if (seatList == null || seatList.size() <= 0) {
            return null;
        }

        for (int i = 0; i < seatList.size(); i++) {
            // The name is compared against each seat's user id. The first match wins.
            if (name.equals(seatList.get(i).getUserId())) {
                return seatList.get(i);
            }
        }

        return null;
    }

    /** The reset at a song's end: the stage shows no song and no singer, the lyric is hidden and cleared, and the room state is reset. */
    private void resetRoomState3() {
        resetSongInfo();
        hideLyricViews();
        lrcParser = null;
        lastSongTitle = null;
        resetRoomState();
    }

    private void resetRoomState() {
        hideEmojiPanel2();

        restoreBottomBar();

        chatInputOpen = false;

        if (recordHelper != null) {
            // The recorder state is restored only while the music player is playing.
            if (MusicPlayer.Companion.getInstance().isPlaying()) {
                recordHelper.updateState(true);
            }
        }

    }

    private boolean openPrivateChat(String userId, String userName, String userLevel,
                                    int sex, String honorTag) {

        // Chatting with yourself and with users whose honor tag is blank is refused. A prompt is
        // shown and false is returned.
        if (currentUserId != null && currentUserId.equals(userId)) {
            showPrompt(AppUtils.getStringRes(R.string.live_room_chat_none_self));
            return false;
        }

        if (honorTag == null || honorTag.trim().length() <= 0) {//老版本
            showPrompt(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_old_version), userLevel));
            return false;
        }

        Activity a = ActivityStack.getInstance().getTopActivity();
        if (a == this) {
            a = LiveMainActivity.this;
        }

        LivePrivateChatActivity.launch(a, emojiVisible, roomInfo.roomId,

                roomInfo.roomTitle, userId, userName, userLevel, sex);

        return true;
    }

    private void showPrompt(String text) {

        // Any previous prompt is always discarded, so only one is ever open.
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }

        if (promptDialog == null) {
            Activity a = ActivityStack.getInstance().getTopActivity();
            if (a == this) {
                a = LiveMainActivity.this;
            }
            promptDialog = new ConfirmDialog(a,
                    (DialogClickListener) LiveMainActivity::onSeatChanged);
        }

        promptDialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        promptDialog.setMessage(text);
        promptDialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        // After destroy the dialog is configured but not shown.
        if (destroyed) {
            return;
        }
        promptDialog.show();
    }

    private int countMenuItems() {

        // Admins start at 5 and others at 4, plus one for a non-blank selfLiveUrl. An admin with a
        // URL gets 6.
        int count = isAdmin ? 5 : 4;

        if (roomInfo != null && roomInfo.selfLiveUrl != null && roomInfo.selfLiveUrl.trim().length() > 0) {
            count++;
        }

        return count;
    }

    private void updateLayoutMargins(boolean visible) {
        // Recomputed on every call, so it follows the current screen width.
        listHeight = computeListHeight();

        RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) contentLayout2.getLayoutParams();
        LinearLayout.LayoutParams content = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

        if (visible) {
            // Lifts the content by the list height. With frameCount 1500 and listHeight 765,
            // topMargin becomes 735.
            mainLp.topMargin = frameCount - listHeight;
            content.bottomMargin = listHeight;
        } else {
            // Hiding restores both margins and zeroes the animation container's margins.
            mainLp.topMargin = frameCount;
            content.bottomMargin = 0;

            if (animationContainer != null) {
                RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) animationContainer.getLayoutParams();
                contentLp.setMargins(0, 0, 0, 0);
                animationContainer.setLayoutParams(contentLp);
            }

        }

        contentLayout.requestLayout();
    }

    /**
     * Tab ids compared against currentTab and passed to switchTab.
     */
    private static final int TAB_CHAT = 1;

    private static final int TAB_REQUEST = 2;

    private static final int TAB_HONOR = 3;

    private static final int TAB_SEAT = 4;

    private static final int TAB_SING = 5;

    private static final int TAB_SONG_LIST = 6;

    /**
     * Menu ids handled by onItemSelected.
     */
    private static final int BG_CHOOSER_POSITION = 111;

    private static final int BG_URL_POSITION = 222;

    private static final int BG_PHOTO_POSITION = 333;

    private NetworkOptimizer2 networkOptimizer;

    private LinearLayout headerLayout;

    private View songTabLayout;

    private int topOffset;

    private int msgRefreshTitle;

    private int msgHideTip;

    private int msgShowGift;

    private int msgUpdateList;

    private int msgCountdown;

    private int msgHeartbeat;

    private int msgDismiss;

    private boolean tabViewReady;

    private BaseRecyclerView tabListView;

    private RelativeLayout tabContentLayout;

    public HonorMemberAdapter honorAdapter;

    public VipSeatAdapter vipSeatAdapter;

    private SongQueueAdapter songQueueAdapter;

    private LiveSongAdapter requestedSongAdapter;

    private RoomSongListAdapter roomSongListAdapter;

    private ArrayList<RequestedSong> requestedSongs;

    private FrameLayout rootLayout;

    private LinearLayout quickMsgLayout;

    private ImageView tipIcon;

    private boolean isSinging;

    public int secondaryTab;

    private ImageView tabIndicator;

    private TextView tabChatText;

    private TextView tabRequestText;

    private TextView tabHonorText;

    private TextView tabSeatText;

    private TextView tabSingText;

    private TextView tabSongListText;

    private View chatDot;

    private View requestDot;

    private View singDot;

    private int roomMode;

    private boolean chatTouching;

    private List<ProfileData> seatProfiles;


    private ArrayList<String> downloadedVoicePaths;

    private boolean songQueueEditable;

    private boolean optimizing;

    private TextView singTipText;

    private boolean chatScrolledUp;

    private int scrollOffset;

    private boolean topBarPending;

    private boolean topBarSaved;

    private Runnable hideRunnable;

    private Handler tabHandler;

    private Runnable tabSwitchRunnable;

    private ScoreboardController scoreboardController;

    /**
     * Binds tabListView to the adapter of currentTab, giving it a new vertical layout manager each
     * time. tabViewReady is set first so that updateAdapter below does not return early.
     */
    private void showTabView() {
        tabViewReady = true;
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (currentTab == TAB_CHAT) {
            chatDot.setVisibility(View.INVISIBLE);
            if (chatAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(chatAdapter);
            }
        } else if (currentTab == TAB_REQUEST) {
            requestDot.setVisibility(View.INVISIBLE);
            if (requestedSongAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(requestedSongAdapter);
            }
        } else if (currentTab == TAB_HONOR) {
            if (honorAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(honorAdapter);
            }
        } else if (currentTab == TAB_SEAT) {
            if (vipSeatAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(vipSeatAdapter);
            }
        } else if (currentTab == TAB_SING) {
            singDot.setVisibility(View.INVISIBLE);
            if (songQueueAdapter != null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                tabListView.setAdapter(songQueueAdapter);
            }
            // Only the sing tab sets up the head fragment, and songTabLayout is hidden for every
            // other tab.
            initTabHeadFragment();
        } else if (currentTab == TAB_SONG_LIST && roomSongListAdapter != null) {
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            tabListView.setLayoutManager(llm);
            tabListView.setAdapter(roomSongListAdapter);
        }
        // The chat tab is transparent so whatever lies behind the list shows through, while all
        // other tabs get a white background.
        tabContentLayout.setBackgroundColor(currentTab != TAB_CHAT ? Color.WHITE : Color.TRANSPARENT);
        bottomBarLayout.setVisibility(View.GONE);
        if (currentTab != TAB_SING) songTabLayout.setVisibility(View.GONE);
        // The seat and honor adapters are released and cleared once their tab is left.
        // updateAdapter creates them again when their tab is shown.
        if (currentTab != TAB_SEAT && vipSeatAdapter != null) {
            vipSeatAdapter.release();
            vipSeatAdapter = null;
        }
        if (currentTab != TAB_HONOR && honorAdapter != null) {
            honorAdapter.release();
            honorAdapter = null;
        }
        updateAdapter();
        Logger.kLog("-------> showTabView setListViewChatSelection");
        scrollChatToBottom();
    }

    private void setupChatList() {
        // The adapter is created only once and reused on later calls. The room notice is added
        // only when it is not blank after trimming.
        if (chatAdapter == null) {
            chatAdapter = new LiveMsgAdapter(chatMessages, this, tabListView, this, LiveManager.getInstance().getSongQueue());
        }
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        tabListView.setLayoutManager(llm);
        tabListView.setAdapter(chatAdapter);
        LiveManager.getInstance().isMsgListEnabled = true;
        // the room notice is shown as the first system message
        if (roomInfo != null && roomInfo.notice != null && roomInfo.notice.trim().length() > 0) {
            GiftMessage introMsg = new GiftMessage();
            introMsg.setSendUserId(currentUserId);
            introMsg.setMsgContent(AppUtils.getStringRes(R.string.system_msg)
                    + roomInfo.notice.trim());
            introMsg.setType(0);
            updateMsgAdapter(introMsg);
        }
    }

    /**
     * Opened shows the scoreboard and Closed closes it. Any other state only refreshes an existing
     * controller. Exceptions are printed and swallowed, so a failure here never reaches the
     * caller.
     */
    private void refreshScoreboardState() {
        try {
            Logger.log("scoreboard", "refreshScoreboardState() ktvScoreboardLayout:" + ktvScoreboardLayout + "\r\n" + "state=" + ScoreboardManager.getInstance().status());
            if (ScoreboardManager.getInstance().status() == ScoreboardStatus.Open) {
                showKtvScoreboard();
            } else if (ScoreboardManager.getInstance().status() == ScoreboardStatus.Closed) {
                closeScoreboard();
            } else {
                if (scoreboardController != null) {
                    scoreboardController.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lyric types 0, 1 and 6 use lrcView, types 2 and 5 use mulLrcView, and type 3 uses the static
     * view, which is never seeked. A position of -1 refreshes without seeking. Any other type, or
     * a null song, does nothing.
     */
    private void scrollLrcToPosition(FriendInfo song, int position) {
        if (song != null) {
            switch (song.getType()) {
                case 0:
                case 1: {
                    if (lrcView != null) {
                        if (position != -1) {
                            lrcView.seekTo(position);
                        }
                        lrcView.refresh();
                    }
                    break;
                }
                case 3: {
                    if (staticLrcView != null) {
                        staticLrcView.refresh();
                    }
                    break;
                }
                case 2:
                case 5: {
                    if (mulLrcView != null) {
                        if (position != -1) {
                            mulLrcView.seekTo(position);
                        }
                        mulLrcView.refresh();
                    }
                    break;
                }
                case 6: {
                    if (lrcView != null) {
                        if (position != -1) {
                            lrcView.seekTo(position);
                        }
                        lrcView.refresh();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onFastHostUrl(String fastHostUrl) {
        MessageHelper.dismissProgress();
        if (fastHostUrl != null && fastHostUrl.length() > 0) {
            Logger.kLog("####### 网络优化成功！！！");
            LiveManager.getInstance().loading = true;
            LiveManager.getInstance().leaveRoom();
            loadCurrentUser();
            return;
        }
        Logger.kLog("####### 网络优化地址无效");
        if (LiveManager.getInstance().isHostMode()) {
            showPrompt("网络优化失败！请网络设置后再试...");
        } else {
            LiveManager.getInstance().showDisconnectDialog2();
        }
    }

    /**
     * Replays the top bar animation at most once, and only if saveTopBarState recorded it while a
     * mode was active.
     */
    public void resumeTopBarState() {
        Logger.kLog("resumeTopBarState()");
        topBarSaved = false;
        if (topBarPending) {
            topBarPending = false;
            showTopBarAnimation();
        }
    }

    /**
     * topBarPending is set only while a mode is active. topBarSaved is always set and is cleared
     * again by resumeTopBarState.
     */
    public void saveTopBarState() {
        Logger.kLog("saveTopBarState()");
        if (isAnyModeActive()) {
            topBarPending = true;
        }
        topBarSaved = true;
    }

    @Override
    public void dismissProgress() {
        // In host mode nothing happens until connectState2 is positive. Outside host mode the
        // progress is always dismissed and the room view exited.
        if (!LiveManager.getInstance().isHostMode() || LiveManager.getInstance().connectState2 > 0) {
            super.dismissProgress();
            hideLoadingState();
        }
    }

    @Override
    public void onSeatClicked(GiftMessage message, int position) {
		if(message != null) {
			String url = Prefs.getString("CHAT_REC_VICOE_HEADER_URL", "") + message.rMsgUrl;
			String fileName;
			if (message.isHidden) {
				fileName = message.chatHeadUrl;
			} else {
				// local cache path for the voice file
				fileName = AppUtils.getChatMessageCachePath(url, currentUserId);
				try {
					if (chatMessages != null) {
						chatMessages.get(position).chatHeadUrl = fileName;
					}
				} catch (Exception e) {
				}
				if(downloadedVoicePaths == null) {
					downloadedVoicePaths = new ArrayList<>();
				}
				// Each cached path is recorded only once, no matter how often the same message is
				// clicked.
				if(!downloadedVoicePaths.contains(fileName)) {
					downloadedVoicePaths.add(fileName);
				}
			}
			if(chatMessages != null) {
				chatMessages.get(position).isPinned = true;
			}
			voicePlayer.updateAvatar(url, fileName);
		}
    }

    @Override
    public void onPrivateChat(UserInfo userInfo, String userName) {
        // Continues only when the user is in the queue. Otherwise the prompt names the user when a
        // non-blank name is given.
        if (userInfo != null && LiveManager.getInstance().isUserInQueue(userInfo.getUserId())) {
            handleVoiceResult(userInfo, false);
            return;
        }
        if (userName != null && userName.trim().length() > 0) {
            showPrompt(String.format(AppUtils.getStringRes(R.string.live_room_chat_private_no_in_room), userName));
        } else {
            showPrompt(AppUtils.getStringRes(R.string.live_room_chat_private_user_no_in_room));
        }
    }

    @Override
    public void onTabChanged(int index, String oldText) {
        if (destroyed) return;
        if ((index == 1 || index == 2)) {
            if (LiveManager.getInstance().isOwner()) {
                LiveManager.getInstance().reportSongEvent(2);
            }
            finish();
        }
    }

    public void onItemClick(View view, int position) {
        // Positions outside seatProfiles are ignored.
        if (position >= 0 && seatProfiles.size() > position) {
            showSongInfo(seatProfiles.get(position));
        }
    }

    /**
     * Does nothing when the tab is already selected. The song-list adapter is released whenever
     * any other tab is chosen, and it is rebuilt on the next visit.
     */
    public void switchTab(int tab) {
        if (currentTab == tab) return;
        if (tab != TAB_SONG_LIST) {
            if (roomSongListAdapter != null) {
                roomSongListAdapter.release();
                roomSongListAdapter = null;
            }
        }
        // Every tab title is reset to the default colour, and then only the chosen one is set to
        // red.
        tabChatText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabRequestText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabHonorText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSeatText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSingText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        tabSongListText.setTextColor(AppUtils.getColorCompat(R.color.family_title_black));
        if (tab == TAB_CHAT) {
            tabChatText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_REQUEST) {
            tabRequestText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_HONOR) {
            tabHonorText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        } else if (tab == TAB_SEAT) {
            tabSeatText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_SING) {
            tabSingText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }else if (tab == TAB_SONG_LIST) {
            tabSongListText.setTextColor(AppUtils.getColorCompat(R.color.live_title_text_color_red));
        }
        // Stays false until the delayed switch runs, so updateAdapter skips its work during the
        // slide while the activity is not resumed.
        tabViewReady = false;
        // The animation has to be built before currentTab changes, because it slides from the old
        // tab to the new one.
        Animation anim = createSlideAnimation(currentTab, tab);
        currentTab = tab;
        anim.setFillAfter(true);
        anim.setDuration(300L);
        tabIndicator.startAnimation(anim);
        if (tabHandler == null) {
            tabHandler = new Handler(Looper.getMainLooper());
        }
        // Drops any switch still pending, so rapid taps apply only the last tab. The 300 ms delay
        // matches the indicator animation.
        tabHandler.removeCallbacksAndMessages(null);
        tabHandler.postDelayed(tabSwitchRunnable, 300L);
    }

    @Override
    public void showSystemMessage(String message) {
		GiftMessage giftMessage = new GiftMessage();
		giftMessage.setSendUserId(currentUserId);
		giftMessage.setMsgContent(message);
		giftMessage.setType(0);
		onUserShow(giftMessage);
    }

    @Override
    public void onUserKicked(GiftMessage message) {
		dismissProgress();
		updateMsgAdapter(message);
    }

    @Override
    public void onOptimizeFinished() {
        MessageHelper.dismissProgress();
        optimizing = false;
    }

    public void reportSongState(String bizParam, FriendInfo friendInfo) {
        // Nothing is shown unless the song has metadata.
        if (friendInfo != null && friendInfo.getSongMeta() != null) {
            showPopupDialog(friendInfo.getSongMeta().getTag(), String.valueOf(friendInfo.getSongMeta().getSortIndex()), friendInfo.getSongName(), bizParam);
        }
    }

    public void onStopSing(FriendInfo song, GiftMessage message) {
        Logger.getInstance().debugLog("************onStopSing");
        // isSinging is cleared before it is passed on, so the challenge timer receives the stopped
        // state.
        isSinging = false;
        if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
            challengeTimeView.setOnLiveState(isSinging);
        }
        resetRoomState3();
        updateMsgAdapter(message);
        VocalVolumeController.Companion.getInstance().release();
        dismissProgress();
        refreshMessages();
        // KTV songs are cleared only once the room's song list is empty.
        if (LiveManager.getInstance().getSongList().isEmpty()) {
            ScoreboardManager.getInstance().reset();
        }
        scheduleHideRoomInfo();
        if (singTipText.getVisibility() == View.VISIBLE) {
            singTipText.setVisibility(View.GONE);
        }
        if (song != null) {
            // The background of the song that stopped is added to the cache. A null song skips
            // this.
            BackgroundItem.cache.add(song.getBackgroundUrl());
        }
    }

    @Override
    public void onItemSelected(int id) {
        if (id == BG_CHOOSER_POSITION) {
            openBackgroundChooser();
        } else if (id == BG_URL_POSITION) {
            // The URL option needs storage to be available; otherwise a warning is shown.
            if (SecureFileUtils.isStorageAvailable()) {
                openUrlForResult();
            } else {
                MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.sorry_no_sd));
            }
        } else if (id == BG_PHOTO_POSITION) {
            openPhotoPicker();
        }
    }

    /**
     * Works only when the activity is resumed or a tab view has been shown. Each adapter is
     * created lazily on first use and refreshed after that.
     */
    public void updateAdapter() {
        if (!resumed && !tabViewReady) {
            return;
        }
        Logger.kLog("LiveMainActivity updateAdapter");
        if (currentTab == TAB_CHAT) {
            if (chatAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                chatAdapter = new LiveMsgAdapter(chatMessages, this, tabListView, this, LiveManager.getInstance().getSongQueue());
                tabListView.setAdapter(chatAdapter);
            } else {
                chatAdapter.updateMessages(chatMessages);
                chatAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_REQUEST) {
            if (requestedSongAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                requestedSongAdapter = new LiveSongAdapter(this, tabListView, requestedSongs, this);
                tabListView.setAdapter(requestedSongAdapter);
            } else {
                requestedSongAdapter.setItems(requestedSongs);
                requestedSongAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_HONOR) {
            // The honor adapter is only created here. Later changes reach it through
            // refreshHonorCount.
            if (honorAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                honorAdapter = new HonorMemberAdapter(this, tabListView, LiveManager.getInstance().copyMembers(), this);
                tabListView.setAdapter(honorAdapter);
            }
        } else if (currentTab == TAB_SEAT) {
            if (vipSeatAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                vipSeatAdapter = new VipSeatAdapter(this, tabListView, this);
                tabListView.setAdapter(vipSeatAdapter);
                vipSeatAdapter.updateCarList(null);
            }
        } else if (currentTab == TAB_SING) {
            refreshReplyHeader();
            if (songQueueAdapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                songQueueAdapter = new SongQueueAdapter(this, tabListView, currentSong, songQueueEditable, this);
                tabListView.setAdapter(songQueueAdapter);
            } else {
                songQueueAdapter.setCurrentSong(currentSong);
                songQueueAdapter.notifyDataSetChanged();
            }
        } else if (currentTab == TAB_SONG_LIST) {
            RecyclerView.Adapter adapter = roomSongListAdapter;
            if (adapter == null) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                llm.setOrientation(LinearLayoutManager.VERTICAL);
                tabListView.setLayoutManager(llm);
                roomSongListAdapter = new RoomSongListAdapter(swipeLayout, tabListView, roomInfo.ownerInfo, this);
                roomSongListAdapter.setSongInfoListener((LiveMainActivity.this)::showSongInfo);
                tabListView.setAdapter(roomSongListAdapter);
                roomSongListAdapter.setEditable(false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Runs for every tab, including those whose adapter already existed.
        updateEmptyHint(currentTab);
    }

    @Override
    public void removeBottomGiftView() {
        if (bottomGiftContainer != null) {
            bottomGiftContainer.removeView(bottomGiftView);
        }
        // The flag is cleared even when bottomGiftContainer is null.
        bottomGiftShowing = false;
    }

    public void onSongRemoved(String songId) {
        FriendInfo song = LiveManager.getInstance().getCurrentSongInfo();
        if (song != null) {
            String currentId = String.valueOf(song.getSongId());
            if (currentId != null && currentId.equals(songId)) {
                resetSongInfo();
            }
        }
    }

    /**
     * Returns true when the room can be left without asking first.
     **/
    public boolean canLeaveRoom() {
        boolean isAllowBack = false;
        if (isAnyModeActive()) {
            showPromptDialog(1, AppUtils.getStringRes(R.string.leave_live));
        } else {
            SongInfo songInfo = LiveManager.getInstance().findSongById(currentUserId);
            if (songInfo != null && Prefs.getBoolean("KURO_OK_IS_SHOW_HONOR_DURATION_TIP2", true)) {
                showHonorTip(songInfo.getSongName());
            } else {
                isAllowBack = true;
            }
        }
        return isAllowBack;
    }

    public void onSongCancelled(String songId) {
        FriendInfo song = LiveManager.getInstance().getCurrentSongInfo();
        if (song != null) {
            String currentId = String.valueOf(song.getSongId());
            if (currentId != null && currentId.equals(songId)) {
                resetLayoutState();
            }
        }
    }

    /**
     * Shrinks the tab list so it fits above the keyboard, keeping it at least dimens_size_145
     * tall. Swipe-back is turned off while the gift view is open.
     */
    @Override
    public void onPanelHeightChanged(int keyboardHeight) {
        if (contentLayout == null || gameHelper == null) {
            return;
        }
        setSwipeBackEnable(false);
        int minHeight = AppUtils.getDimenPixels(R.dimen.dimens_size_145);
        int paddingTop = topLayout.getPaddingTop();
        // Example: root height 1800, top padding 60 and topOffset 140 give a base of 1600. A 900
        // px keyboard leaves 700, and subtracting a dimens_size_38 of 100 leaves 600. With a
        // minimum of 400 that needs no scroll. A 1300 px keyboard leaves 200, so the list is set
        // to 400 and the content scrolls up by 200.
        int measuredHeight = paddingTop + topOffset;
        int baseHeight = rootLayout.getHeight() - measuredHeight;
        int actualHeight = baseHeight - keyboardHeight;
        int dimenPixels = AppUtils.getDimenPixels(R.dimen.dimens_size_38);
        actualHeight = actualHeight - dimenPixels;
        int scrollAmount = 0;
        int newHeight = actualHeight;
        if (actualHeight < minHeight) {
            scrollAmount = minHeight - actualHeight;
            newHeight = minHeight;
        }
        ViewGroup.LayoutParams params = tabListView.getLayoutParams();
        params.height = newHeight;
        tabListView.setLayoutParams(params);
        // Jumps to the newest message only on the chat tab, and only when the user has not
        // scrolled up and is not touching the list.
        if (currentTab == TAB_CHAT && !chatScrolledUp && !chatTouching) {
            Logger.kLog("-------> liveRoomBottomGiftViewShow scrollToPosition");
            tabListView.scrollToPosition(tabListView.getAdapter().getItemCount() - 1);
        }
        // When the list had to be held at its minimum height, the quick-message row is hidden and
        // the whole content is scrolled up by the missing amount.
        if (scrollAmount > 0) {
            quickMsgLayout.setVisibility(View.GONE);
            contentLayout.scrollTo(0, scrollAmount);
        }
    }

    /**
     * The optimizing flag allows only one run at a time and is cleared by onOptimizeFinished. Any
     * previous optimizer is released before a new one starts.
     */
    public void startNetworkOptimize(boolean stopMusic) {
        if (!optimizing) {
            optimizing = true;
            Logger.kLog("######## K歌房开始网络优化");
            MessageHelper.showProgress(this, LiveMainActivity::releaseResources);
            if (networkOptimizer != null) {
                networkOptimizer.release();
            }
            networkOptimizer = new NetworkOptimizer2();
            networkOptimizer.start3(this);
            if (stopMusic) {
                LiveManager.getInstance().stopMusic();
            }
            return;
        }
        // A repeat request during a run shows the disconnect dialog to non-hosts and a short toast
        // to the host.
        if (!LiveManager.getInstance().isHostMode()) {
            LiveManager.getInstance().showDisconnectDialog2();
        } else {
            Toast.makeText(this, "优化中...", Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshHonorCount() {
        // A single copy of the member list feeds the honor tab count and both adapters.
        ArrayList<UserInfo> users = LiveManager.getInstance().copyMembers();
        tabHonorText.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_honor), users.size()));
        if (chatAdapter != null) {
            chatAdapter.setUserList(users);
        }
        if (honorAdapter != null) {
            honorAdapter.setList(users);
        }
    }

    @Override
    public void onMicrophoneClick() {
        // Sends the call through the same click path as the ivPriviNix view.
        onClick(findViewById(R.id.ivPriviNix));
    }

	private static boolean isRoomOpen;

	private int msgDisplayTime;

	private int msgPaySelectDialog;

	private int msgLoadRankListResult;

	private int msgLoadTopSongResult;

	private int msgRequestBonusResult;

	private int msgLoadRankListError;

	private int msgLoadNextSongResult;

	private int msgLoadFileEnd;

	private int msgLoadSendLrcResult;

	private int msgStartGameError;

	private int msgRoomInfoUpdated;

	private int msgProgressTimeout;

	private int msgBroadcastTimeout;

	private int msgNoticeTimeout;

	private boolean isLyricShown;

	private boolean isChallengeRunning;

	public int previousTab;

	private TextView collectTabText;

	private RequestDialog userMenuDialog;

	public LiveAlbumPresenter currentController;

	private ShareManager sharePanel;

	private LinearLayout bottomBar1;

	private LinearLayout rightMenuLayoutTop;

	private boolean isGiftPanelShown;

	private boolean isWebReady;

	private GiftBarrageView giftAnimationHelper;

	public void bindFriendInfo(int position, ImageView levelIcon, ImageView iconView,
							   SVGAImageView giftB, FriendInfo data) {
		// Null data or a destroyed activity leaves the views untouched.
		if (data == null || isDestroyed()) {
			return;
		}
		// Live user info is preferred when the user is found. Otherwise the FriendInfo fields are
		// used.
		UserInfo info = LiveManager.getInstance().findUser(data.getUserId(), null);
		if (info != null) {
			loadSvgImage(info.getSvgaUrl(), giftB, info.svgaType);
			loadUserIcon(info.getIconUrl(), iconView);
			LiveLevelManager.sizeLevelIcon(levelIcon, LiveManager.getInstance().getUserScore(info.getLevelName()));
			loadRoomIcon(info.getLevelName(), levelIcon);
		} else {
			loadSvgImage(data.getSvgaUrl(), giftB, data.svgaType);
			loadUserIcon(data.getIconUrl(), iconView);
			int levelValue = AppUtils.parseIntOrZero(data.getLevelValue());
			// A level value of 0 or less falls back to the score looked up by level name.
			if (levelValue <= 0) {
				levelValue = LiveManager.getInstance().getUserScore(data.getLevelName());
			}
			LiveLevelManager.sizeLevelIcon(levelIcon, levelValue);
			loadRoomIcon(data.getLevelName(), levelIcon);
		}
	}

	@Override
	public void onBackgroundChanged(ImageItem imageItem, boolean isDefault) {
		// This uses the same preference key as the 3020 result branch, then refreshes the player.
		Prefs.putString(this, "chatBackgroundUrl", imageItem.url);
		bgmPlayer.refresh();		
	}

	@Override
	public void onSeatOrder(FriendInfo songInfo, GiftMessage msgInfo) {
		chatVisible = false;
		// The challenge view is told of the new state only while it is visible.
		if (challengeTimeView != null && challengeTimeView.getVisibility() == View.VISIBLE) {
			challengeTimeView.setOnLiveState(chatVisible);
		}
		resetRoomState3();
		updateMsgAdapter(msgInfo);
		if (songInfo != null) {
			GalnoTecManager.helper.setRoomId(songInfo.getRoomId());
		}
	}

	/**
	 * 隐藏加载状态
	 */
	public void hideLoadingState() {
		// Both action fields are reset even when no loading dialog is showing.
		backAction = 0;
		pendingAction = 2;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void updateChatFilter(String filterText) {
		// The filter applies only on tab 5.
		if (currentTab == 5 && chatAdapterType5 != null) {
			chatAdapterType5.applyFilter(filterText);
		}
	}

	@Override
	public void onUserEnter(GiftMessage msgInfo, UserInfo userInfo, boolean isEnter) {
		// An entry message is shown when public switch 1 is on, or when the message or user
		// belongs to the current user. Own entries therefore always appear.
		if (PublicMsgSettings.switchFlag(1) == 1 
				|| (msgInfo != null && msgInfo.getUserId().equals(currentUserId))
					|| (userInfo != null && userInfo.getUserId().equals(currentUserId))) {
			updateMsgAdapter(msgInfo);
		}
		
		// Honor count and title views refresh only when a user enters.
		if (isEnter ) {
			refreshHonorCount();
			initTitleViews();
		}
	}

	// 删除收藏
	public void confirmCancelCollection(final String userId, final String roomId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,new DialogClickListener(){
				@Override
				public void onClick(int which) {
					// Only result 1 removes the collection.
					if (which == 1) {
						runInBackground(userId, roomId, 1);    
					}    
				}
		}); 
		Resources resources = HeroApplication.getInstance().getResources();
		confirmDialog.setButtons(resources.getString(R.string.dia_ok_str), resources.getString(R.string.dia_cancel_str));
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancle_colection));
		confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_cancle_colection));
		confirmDialog.show();	
	}

	@Override
	public synchronized void onNoticeChanged(final String bdImgUrl) {
		// Showing the image is delayed by 500 ms on the UI handler.
		uiHandler.postDelayed(() -> loadRoomImage(bdImgUrl), 500L);
	}

	@Override
	public void onGiftPanelHidden() {
		// Without contentLayout2, none of the reset runs.
		if (contentLayout2 != null) {
			contentLayout2.scrollTo(0, 0);
			bottomBar3.setVisibility(View.VISIBLE);
			gameHelper = null;
			ViewGroup.LayoutParams params = songListView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			songListView.setLayoutParams(params);
			// The panel is shown only when no mode is active.
			setBottomVisible(!isAnyModeActive());
		}
	}

	// 取消关注
	public void confirmCancelAttention(final String user, final String userId) {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,new DialogClickListener() {
					@Override
					public void onClick(int which) {
						if (which == 1) {
							LiveMainActivity.this.getOrCreateDialog().cancelAttendAsync(userId, false);
						}
					}
				});
		Resources resources = HeroApplication.getInstance().getResources();
		confirmDialog.setButtons(
				resources.getString(R.string.dia_ok_str),
				resources.getString(R.string.dia_cancel_str));
		confirmDialog.setTitle(AppUtils.getStringRes(R.string.live_room_cancel_attention));
		confirmDialog.setMessage(AppUtils.getStringRes(R.string.live_room_sure_attention) + user + "?");
		confirmDialog.show();
	}

	@Override
	public void onRoomMessage(boolean isSinUserState, String message) {
		Logger.getInstance().debugLog("*****************onRecLrcSucc : " + message);
		final FriendInfo curSong = LiveManager.getInstance().getCurrentSongInfo();
		// No current song, or a null or blank message, means nothing is shown or sent.
		if (curSong == null || message == null || message.trim().length() <= 0) {
			return;
		}
		// In the single-user state the message is shown from a new thread. Otherwise it goes out
		// through seatModel.
		if (isSinUserState) {
			new Thread(() -> showRoomMessage(curSong, message)).start();
		} else {
			seatModel.sendLyric(message);
		}
	}

	@Override
	public void onRoomBroadcast(int type, String id, String name) {
		showLoadingDialog(4, AppUtils.getStringRes(R.string.please_waiting));
		new Thread() {
			@Override
			public void run() {
				try {
					// The client is created lazily on the worker thread the first time it is
					// needed.
					if (rankModel == null) {
						rankModel = new LiveApiClient();
					}
					PayInfo payInfo = rankModel.getMulSongPayInfo(type, id, name);
					// The destroyed check comes after the blocking request, so a finished activity
					// is sent no result.
					if (destroyed) {
						return;
					}
					if (payInfo != null) {
						// Message 23 carries the PayInfo. Message 22 is sent when the result is
						// null, and 13 when a NetworkException is thrown.
						Message msg = Message.obtain();
						msg.what = 23;
						msg.obj = payInfo;
						uiHandler.sendMessage(msg);
					} else {
						uiHandler.sendEmptyMessage(22);
					}
				} catch (NetworkException e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(13);
				}
			}
		}.start();
	}

	public void onPickerResult(String path) {
		giftManager.reset();
		onSpeakReleased();
	}

	public void onPanelSwitched(int state) {
		// The panel is hidden when the room cannot be left; otherwise it is left as it is.
		if (!canLeaveRoom()) {
			setBottomVisible(false);
		}
	}

	public void onRecordFinished(final String audioUrl, final int audioLen) {
		File audioFile = new File(audioUrl);
		// Three outcomes. A missing file or length -1 releases the speak state. A positive length
		// sends the message and uploads it. Any other length shows the too_short background and
		// dismisses loading after 500 ms.
		if(!audioFile.exists() || audioLen == -1) {
			onSpeakReleased();
		} else if(audioLen > 0) {
			// The local chat message goes out at once. The upload runs afterwards on a worker
			// thread.
			sendChatMessage(audioUrl, audioLen);
			new Thread(new Runnable() {	
				@Override
				public void run() {
					try {
						UploadResult tmpResult = LiveManager.getInstance().uploadChatFile(1, audioUrl, 1);
						// Only a non-null result with code 0 sends the system message and records
						// the path. A NetworkException shows the network error toast, and a failed
						// upload leaves the path out of pendingMessages.
						if(tmpResult != null && tmpResult.code == 0){
							sendSystemMessage(audioUrl, tmpResult.url, audioLen);
							if (pendingMessages == null) {
								pendingMessages = new ArrayList<String>();
							}
							// Each path is recorded once, so sendPendingMessages in finish() sees
							// no duplicates.
							if(!pendingMessages.contains(audioUrl))
								pendingMessages.add(audioUrl);
						}
					} catch (NetworkException e) {
						uiHandler.sendEmptyMessage(102);
					}
				}
			}).start();
			// Loading is dismissed without waiting for the upload to finish.
			dismissLoadingDialog();
		} else {
			if (rightMenuLayoutTop != null) {
				rightMenuLayoutTop.setVisibility(View.GONE);
			}
			if (bottomBar1 != null) {
				bottomBar1.setBackgroundResource(R.drawable.too_short);
			}
			// A fresh main-looper handler is made for each short recording and cleared again when
			// its runnable fires.
			mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissLoadingDialog();
					mainHandler = null;
				}
			}, 500L);
		}
		// This runs after all three outcomes.
		setBottomVisible(!isAnyModeActive());	
	};

	@Override
	public void finish() {
		// Teardown runs before super.finish(). Each dialog field is nulled after it is dismissed,
		// so a repeated call skips it.
		resetRoomState3();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(firstTimer != null) {
			firstTimer.dismiss();
			firstTimer = null;
		}
		if(honorDialog != null) {
			honorDialog.dismiss();
			honorDialog = null;
		}
		if(promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
		if (fifthTimer != null) {
			fifthTimer.dismiss();
			fifthTimer = null;
		}
		if (giftAnimationHelper != null) {
			giftAnimationHelper.release();
			giftAnimationHelper = null;
		}
		if (songListView != null) {
			songListView.stopScroll();		
		}
		
		if(chatAdapterType3 != null) {
			chatAdapterType3.release();
		}
		
		musicPlayer.release();
		
		LiveManager.getInstance().leaveRoom();
		// Binding null detaches this activity from LiveManager after its session is cleared.
		LiveManager.getInstance().bindActivity(null);
		releaseLiveResources();
		
		// Pending messages are sent after the live resources are released.
		deletePendingFiles();
		
		Logger.getInstance().debugLog("******************** liveMainActivity finish");
		super.finish();
	}

	@Override
	public synchronized void onUserSpeak(final GiftMessage msgInfo, 
			final boolean isMany) {
		// Gift banners are skipped when the activity is destroyed, not resumed or not on top, and
		// when the gift url is blank.
		if (this.destroyed || !this.resumed || msgInfo == null || !isActivityOnTop()) {
			return;
		}
		
		String iconUrl = msgInfo.getGiftUrl();
		if (iconUrl == null || iconUrl.trim().length() <= 0) {
			return;
		}
		iconUrl = DataCache.instance.getGiftIconPath(iconUrl);
		final Bitmap bmp = LiveManager.getInstance().getCachedBitmap(iconUrl);
		// A count or combo that is not numeric counts as 0.
		final int count = AppUtils.parseIntOrZero(msgInfo.getGiftCount());
		final int combo = AppUtils.parseIntOrZero(msgInfo.getGiftTime());
		msgInfo.getGiftName();
		final GiftInfo gift = msgInfo.getGiftId() != null ? LiveManager.getInstance()
				.getSongInfo(msgInfo.getGiftId()) : null;
		// Bitmap and counts are resolved on the calling thread; only the animation runs on the UI
		// handler.
		uiHandler.post(() -> showGiftAnimation(bmp, count, combo, isMany, msgInfo, gift));
	}

	public void onVoiceLevel(final float deltaLevel) {
		// The level is shifted down by 10 before banding. For example, 60 gives 50, which shows
		// the gift and lyric layouts, and 70 gives 60, which also shows topCard. Each band above
		// 45 adds one more layout, up to centerCard above 75. Nothing here hides a view, so
		// layouts stay shown once reached, and a shifted level of 45 or less changes nothing.
		final float tmpLevel = deltaLevel - 10f;
		// While isBannerShown is set, voice levels are ignored completely, including the level bar
		// update.
		if (!isBannerShown) {
			// The views are changed on the UI thread, whatever thread calls this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideTabs();
					if(tmpLevel > 45f && tmpLevel <= 55f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
					} else if(tmpLevel > 55f && tmpLevel <= 65f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
					} else if(tmpLevel > 65f && tmpLevel <=75f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
						bottomCard.setVisibility(View.VISIBLE);
					} else if(tmpLevel >75f) {
						giftLayout.setVisibility(View.VISIBLE);
						lyricLayout.setVisibility(View.VISIBLE);
						topCard.setVisibility(View.VISIBLE);
						bottomCard.setVisibility(View.VISIBLE);
						centerCard.setVisibility(View.VISIBLE);
					}
				}
			});
		}		
	}

	@Override
	public void onUserListUpdated(ArrayList<UserInfo> userList) {
		// The first positive visitor count sets isWebReady and dismisses the progress view. Later
		// updates only change the text.
		int visitNum = LiveManager.getInstance().connectState2;
		String slogan = AppUtils.getStringRes(R.string.live_room_member_tip);
		progressText.setText(String.format(slogan, visitNum));
		if (!isWebReady && visitNum > 0) {
			isWebReady = true;
			dismissProgress();
		}
	}

	@Override
	public void onTextSent(String text) {
		if(!LiveManager.getInstance().canSpeak()){
			return;
		}
		String userName = null;
		// Only numeric text is treated as a user id. Other text does nothing here, and an id with
		// no matching user shows a toast.
		if (AppUtils.isNumeric(text)) {
			UserInfo user = LiveManager.getInstance().findUser(text, null);
			if (user != null) {
				userName = user.getNickName();
			}
			if (userName != null) {
				mentionUser(userName);
			} else {
				MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.user_is_leaved_room));
			}
		}
	}

	@Override
	public void onFollowListUpdated(ArrayList<Long> followed) {
		int usrNum = 0;
		// A null or empty list gives a count of 0.
		if (followed != null && followed.size() > 0) {
			usrNum = followed.size();
		}
		collectTabText.setText(String.format(AppUtils.getStringRes(R.string.live_room_title_car), usrNum));
		initTitleViews();
		if (favoriteAdapter != null)
			favoriteAdapter.updateCarList(followed);
	}

	@Override
	public void onSvgaLoadStart(GiftMessage gift, boolean local) {
		// Nothing shows while the animation downloads; onSvgaDecoded plays it once it is ready.
	}

	@Override
	public void onSvgaDecoded(SvgaDrawable drawable, GiftMessage msgInfo, boolean isMany) {
		if (drawable == null || msgInfo == null || destroyed || !isActivityOnTop()) {
			return;
		}
		GiftSoundManager.Companion.getInstance().playGift(msgInfo.getGiftId());	
		
		boolean listMatch = false;
		// Anim types 3 and 4 play once per gift id: if a pending player already reports isForGift
		// for this id, no second player is made. Every other type creates a new GiftSvgaPlayer on
		// each call.
		if(msgInfo.getGiftAnimType() == 3 || msgInfo.getGiftAnimType() == 4){
			for(int i=0; i< pendingList.size(); i++) {
				if(pendingList.get(i).isForGift(msgInfo.getGiftId())) {
					listMatch = true;
					break;
				}
			}
			if(!listMatch){
				SvgaGiftPlayer playerOld = new SvgaGiftPlayer(
						this, bannerPanelTwo, drawable, msgInfo);
				pendingList.add(playerOld);
				playerOld.play((what, controller) -> removeMessage(what, controller));
			}
		}else{
			GiftInfo gift = msgInfo.getGiftId() != null ?
					LiveManager.getInstance().getSongInfo(msgInfo.getGiftId()) : null;
			GiftSvgaPlayer player = new GiftSvgaPlayer(this, animationContainer, drawable,
					msgInfo, isMany, gift);
			player.play((what, controller) -> sendMessageToHandler(what, controller));
		}
		// For types 3 and 4, the floating item is added even when an existing player matched, so
		// repeated gifts still add items. Without a non-blank gift url, no item is added.
		if(msgInfo.getGiftAnimType() == 3 || msgInfo.getGiftAnimType() == 4) {
			String iconUrl = msgInfo.getGiftUrl();
			if (iconUrl != null && iconUrl.trim().length() > 0) {
				iconUrl = DataCache.instance.getGiftIconPath(iconUrl);
				Bitmap bmp = LiveManager.getInstance().getCachedBitmap(iconUrl);
				int count = AppUtils.parseIntOrZero(msgInfo.getGiftCount());
				addFloatingItem(bmp, msgInfo.getGiftName(), msgInfo.getGiftId(), count);
			}
		}
	}

	@Override
	public void onUserOnline(final GiftMessage msgInfo) {
		if (destroyed || !resumed || msgInfo == null || !isActivityOnTop()){
			return;
		}
		runOnUiThread(() -> onUserEnter(msgInfo, null, true));
	}

	@Override
	public void onAcceptLm(QueueSong song, QueueUser inviter, QueueUser invitee) {
		onQueueSong(song);
		refreshMessages();
		// isActivityVisible is set only when a mode is active.
		if ( isAnyModeActive()) {
			isActivityVisible = true;
			showTopBarAnimation();
		} 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. An open web dialog takes every result before the request
		// codes are checked.
		if (resultCode == Activity.RESULT_OK) {
			if(webDialog != null && webDialog.isShowing()) {
				webDialog.forwardActivityResult(requestCode, resultCode, data);
				return;
			}
			if(requestCode == 1) {
				// A null result leaves the room unchanged. Type 2 rooms take the new roomCode and
				// other rooms take roomName; all other fields are copied in both cases.
				RoomInfo tmpInfo =(RoomInfo)data.getSerializableExtra("INTENT_RESULT_DATA");
				if(tmpInfo != null){
					if(roomInfo.type == 2){
						roomInfo.roomCode = tmpInfo.roomCode; 
					}else{
						roomInfo.roomName = tmpInfo.roomName;
					}
					roomInfo.coverUrl = tmpInfo.coverUrl;
					roomInfo.notice = tmpInfo.notice;
					roomInfo.roomId = tmpInfo.roomId;
					roomInfo.layoutType = tmpInfo.layoutType;
					roomInfo.maxSeats = tmpInfo.maxSeats;
					roomInfo.tag = tmpInfo.tag;
					roomInfo.bgType = tmpInfo.bgType;
					roomInfo.bgUrl = tmpInfo.bgUrl;
					roomInfo.lockFlag = tmpInfo.lockFlag;
					roomInfo.welcome = tmpInfo.welcome;
					roomInfo.welcomeTip = tmpInfo.welcomeTip;
					initRoomTitle();
				}
			} else if(requestCode == 2) {
				// RESULT_TYPE defaults to 1. Type 1 with a non-empty name runs onSongRemoved after
				// 200 ms, and any other type passes the user info on.
				int action = data.getIntExtra("RESULT_TYPE", 1);
				String selectedUserName = data.getStringExtra("RESULT_USER_NAME");
				if (action == 1) {
					if (selectedUserName != null && selectedUserName.length() > 0) {
					    HeroApplication.postToMainThreadDelayed( () -> onSongRemoved(selectedUserName), 200L);
					}
				} else {
					UserInfo info = (UserInfo) data.getSerializableExtra("RESULT_USER_INFO");
					onPrivateChat(info, selectedUserName);
				}
			} else if(requestCode == 3) {
				// A missing or zero price plays no animation.
				int integralPrice = data.getIntExtra("GIFT_ANIM_PRICE_DATA", 0);
				if (integralPrice > 0) {
					int playCount = data.getIntExtra("GIFT_ANIM_TYPE_DATA", 0);
					showGiftAnim(integralPrice, playCount);
				}
			} else if(requestCode == 4) {
				String selectedUserName = data.getStringExtra("RESULT_USER_NAME");
				if (data.getIntExtra("RESULT_TYPE", 1) == 1) {
					if (selectedUserName != null && selectedUserName.length() > 0) {
						mentionUser(selectedUserName);
					}
				} else {
					UserInfo info = (UserInfo) data.getSerializableExtra("RESULT_USER_INFO");
					onPrivateChat(info, selectedUserName);
				}				
			} else if (requestCode == 5) {
				if (data != null && data.hasExtra("CUSTOM_QUICK_MESSAGE_LIST") && data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST") != null) {
					updateQuickMessages((ArrayList) data.getSerializableExtra("CUSTOM_QUICK_MESSAGE_LIST"));
				}
			} else if(requestCode == 111) {
				bgmPlayer.refresh();
			} else if(requestCode == 3020){
				try{
					String backgroundUrl = StorageUtil.provider.getSelectedPath();
					// Any exception ends this branch silently, skipping both the preference write
					// and the refresh.
					BitmapLoader.compressImage(backgroundUrl, backgroundUrl);
					if (backgroundUrl != null) {
						Prefs.putString(this, "chatBackgroundUrl", backgroundUrl);
					}
					bgmPlayer.refresh();
				}catch(Exception e){
				}
			} else if(requestCode == 32973) {
				if(sharePanel != null)
					sharePanel.handleActivityResult(requestCode, resultCode, data);
			}

		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Nothing runs once the activity is destroyed or finishing.
		if (destroyed || isFinishing()) {
			return;
		}
		runOnUiThread(() -> onRoomInfoAnimationEnd(animation));		

	}

    /**
     * Static, so it is shared across instances. It is true from onCreate until onDestroy, and
     * onDestroy reads it before clearing it.
     */
    private static boolean isRoomActive;

    private static boolean isRoomOpened;

    private NetworkOptimizer2 chatManager2;

    private int configFlag;

    private PopupController popupController;

    private ArrayList<GiftMessage> giftMessages;

    private ArrayList<SongMeta> songMetas;

    private BuyCarDialog carShopDialog;

    private ArrayList<TagInfo> tagList;

    private VoiceRecorder voiceRecorder;

    private VoicePlayer voicePlayer;

    private boolean voiceEnabled;

    private TimerTask scheduledTask;

    private LiveRoomBottomGiftView giftView;

    private SongBuyDialog songBuyDialog;

    private SongEditDialog priviNixEditDialog;

    private MicVolumeDialog micVolumeDialog;

    private boolean isJoinedMicrophone;

    private Handler messageHandler;

    private Runnable uiRunnable;

    private BroadcastReceiver headsetReceiver;

    private BroadcastReceiver roomEventReceiver;
    private Runnable progressRunnable;

    private Runnable timerRunnable;

    private VoiceInputPanel voiceInputPanel;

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
                if (giftModel != null) {
                    giftModel.show(roomKey);
                }
                break;
            case R.id.ivHead:
                showFriendPopup(roomKey, LiveManager.getInstance().getCurrentSongInfo());
                break;
            case R.id.iv_collection:
                if (isCollected) {
                    confirmCancelCollection(currentUserId, roomKey);
                } else {
                    runInBackground(currentUserId, roomKey, 0);
                }
                break;
            case R.id.iv_attent:
                FriendInfo currentSong = LiveManager.getInstance().getCurrentSongInfo();
                if (currentSong != null && LiveManager.getInstance().getCurrentSingerId() != null) {
                    // When hasPendingLayout is true the tap cancels attention on the current
                    // singer; otherwise it starts attending asynchronously. Both paths need a
                    // current song and a singer id.
                    if (hasPendingLayout) {
                        confirmCancelAttention(currentSong.getName(), LiveManager.getInstance().getCurrentSingerId());

                    } else {
                        getOrCreateDialog().attendAsync(LiveManager.getInstance().getCurrentSingerId(), false);
                    }
                }

                break;
            case R.id.iv_chrous:
                FriendInfo currentSong2 = LiveManager.getInstance().getCurrentSongInfo();
                if (LiveManager.getInstance().getCurrentSingerId() != null && currentSong2 != null) {
                    String uuId = LiveManager.getInstance().getCurrentSingerId();

                    // Mode 2 is passed when the current user is the singer, and 3 otherwise.
                    // currentUserId is dereferenced here, so it must be non-null once a singer id
                    // exists.
                    LiveChorusChooseActivity.start(this, TextLayout.isNotBlank(uuId) && currentUserId.equals(uuId) ? 2 : 3, roomInfo.chorusInfo, currentSong2.getSongId(), currentSong2.getChorusUsers(), currentSong2.getChorusData());
                }
                break;
            case R.id.ivKFriend:
                if (!connected) {
                    return;
                }

                // The K-friend screen opens only while connectState2 is positive.
                if (LiveManager.getInstance().connectState2 > 0) {
                    LiveKFriendActivity.start6(this, roomInfo.managers, roomInfo, 2, isAdmin);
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
                FriendInfo currentSong3 = LiveManager.getInstance().getCurrentSongInfo();
                // With no current song, or no user id on it, the gift view is built with null
                // target id and name. The name prefers the room user's nickname over the song's
                // name.
                if (currentSong3 != null && currentSong3.getUserId() != null) {
                    userId = currentSong3.getUserId();
                    UserInfo friend = LiveManager.getInstance().findUser(userId, null);
                    name = friend != null ? friend.getNickname() : currentSong3.getName();
                }
                releasePlayerTask();
                setBottomVisible(false);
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
                    voiceEnabled = true;
                    inputEdit.setVisibility(View.GONE);
                    addSongButton.setVisibility(View.VISIBLE);
                    KeyboardUtil.hide(inputEdit, this);
                } else {
                    inviteIcon.setImageResource(R.drawable.voice);
                    voiceEnabled = false;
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
        // The room to show, as LiveActivity.Companion.start names it.
        String roomExtra = getIntent().getStringExtra("roomId");
        if (roomExtra != null) {
            roomKey = roomExtra;
        }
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
        LiveManager.getInstance().setRoomEventListener(this);
        // Cleared again in onDestroy.
        RoomMessageCenter.getInstance().setListener(this);
        NotificationCenter.getInstance().addObserver(this, "updateLiveUserInfo:", "LIVEKTVUPDATEUSERINFONOCATION");
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        // The same receiver is registered for two actions. A single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(roomEventReceiver, new IntentFilter("signInKRoom"));
        registerReceiver(roomEventReceiver, new IntentFilter("notify_konline_reward_res"));
        gestureDetector = new GestureDetector(this, this);
        initViews();
        // The room named by the intent is loaded and entered for the signed-in user, as a first
        // entry: loadCurrentUser marks a reload (its loading flag passes the paid-room gate).
        this.currentUserId = UserSession.getInstance().getUserId();
        loadData();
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
        if (giftModel != null) {
            giftModel.dismissDialog();
        }
        Logger.kLog("Live destory 1");
        RoomStateHolder.Companion.getInstance().clear();
        // The identity check compares against the room this screen was given. A different current
        // room means the teardown below is skipped.
        RoomInfo currentRoom = LiveManager.getInstance().getRoomInfo2();
        // shared room state is only torn down while this screen still owns the current room
        if (isRoomActive && roomInfo == currentRoom) {
            LiveResourceManager.Companion.getInstance().clearItems();
            GiftEffectManager.Companion.getInstance().release();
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
        if (uiHandler != null && progressRunnable != null) {
            uiHandler.removeCallbacks(progressRunnable);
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
            chatAdapter.pauseGifs();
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
        FriendInfo currentSong = LiveManager.getInstance().getCurrentSongInfo();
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
        if (roomInfo != null && roomInfo.adRefreshSeconds > 0 && adPointView == null && !AdPointBanner.Companion.isDismissed()) {
            adPointView = new AdPointLoader((ConstraintLayout) findViewById(R.id.ktv_room_ad_point_layout), this);
            ((AdPointLoader) adPointView).scheduleRefresh(roomInfo.adRefreshSeconds * 1000);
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
                    setQueueVisible(false);
                }
                hideChatInput();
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
                        hideChatInput();
                        bottomBar2.setVisibility(View.GONE);
                        bottomBar3.setVisibility(View.VISIBLE);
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
            if (String.valueOf(queueSong.iid).equals(friendInfo.getIid())) {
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

    private LinearLayout bgmLayout;

    private String logTag;

    private int minHeight;

    private int maxHeight;

    private int sizeLimit;

    private int countLimit;

    private boolean isLoading0;

    private boolean isLoading1;

    private int initialRoomType;

    private BgMusicHelper bgMusicHelper;

    private boolean isLoaded;

    @Override
    public void onReqLm(QueueSong song, QueueUser badge) {
        onQueueSong(song);
        // The divider is shown only when the queued song belongs to the current user, that user is
        // presenter, and the tab is not 5.
        if (currentUserId.equals(String.valueOf(song.userId)) && LiveManager.getInstance().isPresenter() && currentTab != 5) {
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

        FriendInfo currentSong = LiveManager.getInstance().getCurrentSongInfo();
        if (currentSong == null || currentSong.getType() != 5) {
            ChatSettings.setActive(HeroApplication.getInstance(), true);
        }

        VocalVolumeController.Companion.getInstance().attach(this);
        // atRoom is true from onResume until onStop, so it tells whether this screen is on screen
        // in the room.
        LiveMainActivity.atRoom = true;
        Logger.kLog(">>>>>>>>>>>>> onResume: isAtRoom = " + LiveMainActivity.atRoom);
        LiveManager.getInstance().bindActivity(this);
        LiveManager.getInstance().setRoomEventListener(this);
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
            showChatInput();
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
            onSpeakTouch(view, event);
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
                showChatInput();
            }
            return bgmPlayer.onBgmTouch(view, event);
        } else if (view == songListView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (leftPanel.getVisibility() == View.VISIBLE) {
                    if (isEditMode) {
                        hideEmojiPanel2();
                    }
                    showChatInput();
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
            showChatInput();
            return;
        }
        // Tab 4 items may be full UserInfo objects or bare Long ids. A Long is wrapped in a new
        // UserInfo that carries only the id.
        int i = currentTab;
        if (i == 4) {
            if (favoriteAdapter != null && favoriteAdapter.getSeatList().size() > 0 && position < favoriteAdapter.getSeatList().size()) {
                UserInfo favoritedUserInfo = null;
                Object userInfo = favoriteAdapter.getSeatList().get(position);
                if (userInfo instanceof UserInfo) {
                    favoritedUserInfo = (UserInfo) userInfo;
                } else if (userInfo instanceof Long) {
                    long favoritedId = ((Long) userInfo).longValue();
                    favoritedUserInfo = new UserInfo();
                    favoritedUserInfo.setUserId(favoritedId + "");
                }
                if (favoritedUserInfo != null) {
                    showUserPopup(roomKey, favoritedUserInfo);
                }
            }
        } else if (i == 3) {
            if (chatAdapterType3 != null && chatAdapterType3.getItems().size() > 0 && position < chatAdapterType3.getItems().size()) {
                UserInfo userInfo = (UserInfo) chatAdapterType3.getItems().get(position);
                showUserPopup(roomKey, userInfo);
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
        SongInfo songInfo = presenceInfo != 0 ? LiveManager.getInstance().getSongById(presenceInfo) : LiveManager.getInstance().findSongById(userId);
        if (userId == null || text == null || roomInfo == null) {
            return;
        }
        LiveGiftTypeActivity.start(this, userId, text, roomInfo, songInfo, null, 3);
    }

    @Override
    public void onIndexSelected(int index) {
        int i = this.currentTab;
        if (i == 2) {
            handleMessageClick(chorusSongs.get(index));
        } else if (i == 1) {
            handleMessageClick(chatMessages.get(index));
        } else if (i == 4) {
            // Out-of-range indexes and non-UserInfo items are ignored. A profile opens only for
            // users with a non-empty tag.
            if (favoriteAdapter != null && index >= 0 && index < favoriteAdapter.getSeatList().size()) {
                Object userInfo = favoriteAdapter.getSeatList().get(index);
                if (userInfo instanceof UserInfo) {
                    UserInfo musicUserInfo = (UserInfo) userInfo;
                    if (musicUserInfo.getTag() != null && musicUserInfo.getTag().length() > 0) {
                        showBadgeDialog(musicUserInfo.getBadge(), musicUserInfo.getUserId(), musicUserInfo.getLevel(), musicUserInfo.getDisplayName(), 2);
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
            musicPlayer.onAuctionChanged(currentSong.getAuctionItem());
            SongInfo currentSong3 = LiveManager.getInstance().getCurrentSong2();
            // Lyrics load only when the song has no video and the song owner is in the queue.
            if ((currentSong3 == null || !currentSong3.hasVideo()) && LiveManager.getInstance().isUserInQueue(currentSong.getOwnerId())) {
                loadCurrentLyric();
            }
            runRefreshTask();
            updateHostInfo();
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
        loadData();
    }

    // Dispatches a menu or web action by its key; unknown keys are opened as URLs.
    @Override
    public void onRewardClaimed(String action) {
        if (action.equals("http://ktv_room_scoreboard")) {
            new ScoreboardDialog(this).show();
        } else {

            if (WebOrders.get("USER_CUSTOM_PLSIT").equals(action)) {
                new PlaylistDialog(this).show();
            } else if (WebOrders.get("LIVE_HOUSE_RANK").equals(action)) {
                switchTab(TAB_HONOR);
            } else if (WebOrders.get("LIVE_HOUSE_INFO").equals(action)) {
                LiveRoomInfoActivity.startForResult(this, roomInfo, 2);
            } else if (WebOrders.get("LIVE_HOUSE_SET").equals(action)) {
                // Room type 2 opens the family setup screen; every other type opens the live room
                // setup screen.
                if (roomInfo.roomType == 2) {
                    FamilyRoomSetupActivity.launch(this, roomInfo, 1);
                } else {
                    LiveRoomSetupActivity.start(this, roomInfo, 1);
                }
            } else if (WebOrders.get("LIVE_HOUSE_SHARE").equals(action)) {
                showShareMenu();
            } else if (WebOrders.get("LIVE_HOUSE_REPORT").equals(action)) {
                // The report helper is created once. Its report info is set only at creation, so
                // later reports reuse the first user id and room key.
                if (reportDialog == null) {
                    reportDialog = new ReportHelper(this);
                    reportDialog.setReportInfo(currentUserId, null, 2, 1, roomKey, "0", null, "0");
                }
                reportDialog.showReasonDialog();
            } else if (WebOrders.get("LIVE_HOUSE_CUT_LINE").equals(action)) {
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
            } else if (WebOrders.get("LIVE_HOUSE_CHAT_BACKGROUND").equals(action)) {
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
        FriendInfo currentSong2 = LiveManager.getInstance().getCurrentSongInfo();
        // This method may run off the main thread. All view work is posted through runOnUiThread,
        // while manager updates run on the calling thread.
        runOnUiThread(() -> updateUserPanel(userTask));
        // The extra string can carry several tags, and each check below is independent. One task
        // can therefore trigger several of these branches.
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.lmKey())) {
            String userId = userTask.getUserInfo().getUserId();
            if (currentSong2 != null && currentSong2.isRoomAdmin(userId)) {
                LiveManager.getInstance().setUserRank(userTask.getUserInfo(), userTask.getVersion());
                LiveManager.getInstance().sendLinkMicAcceptMsg(userTask.getUserInfo());
            } else if (currentSong2 != null && currentSong2.isMicUser(userId)) {
                LiveManager.getInstance().setUserRank(userTask.getUserInfo(), userTask.getVersion());
                runOnUiThread(() -> onLinkMicRequest(userTask));
            }
        }
        // Applies only when the user is in the current song's mic list. A missing list or song
        // skips it.
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.lmListKey()) && currentSong2 != null && currentSong2.getMicList() != null && currentSong2.getMicList().contains(userTask.getUserInfo().getUserId())) {
            LiveManager.getInstance().setUserRank(userTask.getUserInfo(), userTask.getVersion());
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
                    if (currentSong2 != null && String.valueOf(currentSong4.getUpdateTime()).equals(currentSong2.getUserId())) {
                        isSelf = true;
                    }
                    if (isSelf) {
                        LiveManager.getInstance().updateUserCache(userTask.getUserInfo());
                    }
                    boolean selfSong = isSelf;
                    runOnUiThread(() -> showGiftMessage(msg, userTask, selfSong));
                }
            }
        }
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.honorListKey(0L))) {
            LiveManager.getInstance().updateUserCache(userTask.getUserInfo());
            runOnUiThread(() -> updatePlayerInfo(userTask));
        }
        if (userTask.getExtra().contains(KtvUserInfoQueue.Companion.privateChatKey())) {
            runOnUiThread(() -> handleVoiceResult(userTask.getUserInfo(), false));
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
                        if (currentSong2 != null && String.valueOf(currentSong5.getUpdateTime()).equals(currentSong2.getUserId())) {
                            String chorusUser = chorusPrefix + userTask.getUserId();
                            if (userTask.getExtra().contains(chorusUser)) {
                                GiftMessage gMsg = LiveManager.getInstance().buildSystemMessage(userTask.getUserInfo(), currentSong5.getSongName(), R.string.live_room_chorus_exit_msg_pub);
                                runOnUiThread(() -> updateMsgAdapter(gMsg));
                            } else {
                                UserInfo user = new UserInfo(currentSong5.getLiveUserId(), currentSong5.getLiveUserName());
                                GiftMessage gMsg = LiveManager.getInstance().buildSongMessage(userTask.getUserInfo(), user, currentSong5.getSongName(), R.string.live_room_chorus_exit_msg_pub_be);
                                runOnUiThread(() -> updateMsgAdapter(gMsg));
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
            roomInfo.ownerCharm = String.valueOf(userTask.getUserInfo().getCharm());
            roomInfo.ownerWealth = String.valueOf(userTask.getUserInfo().wealth);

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
            LiveManager.getInstance().setUserRank(userTask.getUserInfo(), userTask.getVersion());
            runOnUiThread(() -> updateHostFromUser(currentSong2, userTask));
        }
    }

    private boolean roomReady;

    private String roomName;

    private String roomCode;

    private int lineHeight;

    private int minItemWidth;

    private int familyTabType;

    private String currentUserName;

    private SongMetaAdapter songMetaAdapter;

    public int tabNormal;

    public int tabChat;

    private Button speakButton;

    private String lastMessage;

    private boolean speakPressed;

    private boolean speaking;

    private GiftPanelDialog giftPanelDialog;

    private SvgaIconLoader chatAdapter2;

    private boolean scrolling;

    private Runnable heartbeatTask;

    private boolean micOn;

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
            this.dialogManager.showReward(chatText);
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
        FriendInfo hostInfo = LiveManager.getInstance().getCurrentSongInfo();
        // Type -1 only carries the current user's own price, worth and owner data. It is stored in
        // LiveManager and the auction info is rebound if the current song has one. It is never
        // added to the chat.
        if (chatText.getType() == -1) {// 1.set self info
            LiveManager.getInstance().setSelfInfo(chatText.getActorPrice(), chatText.getWorth(), chatText.getOwnerId(), chatText.getOwnerName());
            if (hostInfo != null && hostInfo.getAuctionInfo() != null) {
                this.musicPlayer.bindAuctionInfo(hostInfo.getAuctionItem());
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
                        UserInfo ph = LiveManager.getInstance().findUser(chatText.getSendUserId(), null);
                        // If the sender is not found in LiveManager, seat index 0 is used, so the
                        // first queue slot supplies the seat info.
                        int seat = ph != null ? ph.getSeatIndex() : 0;
                        SeatInfo seatInfo = LiveManager.getInstance().getSeatByIndex(seat);
                        if (seatInfo != null) {
                            String songPath = UserSession.getInstance().getAvatarUrl(chatText.getSendUserId());
                            String carIconUrl = null;
                            String title = null;
                            // The car icon and title are passed on only when showCar holds.
                            // Otherwise the request is built with nulls for both.
                            if (showCar && chatText.getCarInfo() != null) {
                                carIconUrl = chatText.getCarInfo().getCarImage();
                                title = chatText.getCarInfo().getCarName();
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
                            updateUserMute(chatText.getSendUserId());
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
            showBadgeDialog(self.getCarInfo(), self.getSendUserId(), lv, null, 2);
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
    public void onRoomReset() {
        musicPlayer.reset();
        ArrayList<GiftMessage> messages = chatMessages;
        if (messages != null) {
            messages.clear();
            LiveMsgAdapter adapter = chatAdapter;
            if (adapter != null) {
                adapter.updateMessages(chatMessages);
                chatAdapter.notifyDataSetChanged();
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
        switchTab(1);
        resetRoomViews();
        // The listener and user id are set again before initRoom so that initialisation sees the
        // current session.
        LiveManager.getInstance().setRoomEventListener(this);
        currentUserId = UserSession.getInstance().getUserId();
        loadData();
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
    public void onProgressCancel() {
        // pendingAction is set to 3 for every back action. Only values 1 and 2 finish the
        // activity. Values 4 and 5 only cancel work.
        pendingAction = 3;
        if (backAction == 1) {
            finish();
        } else if (backAction == 2) {
            if (dialogHolder != null) {
                dialogHolder.cancelRequests();
            }
            finish();
        } else if (backAction == 4) {
            if (rankModel != null) rankModel.release();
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
        this.svgaIconLoader.loadIcon(giftMessage, type2);
    }

    private static void openActivity(Activity activity, String roomKey, int position) {
        // Only position 1 opens a room. Other positions do nothing.
        if (position == 1) {
            LiveActivity.Companion.start(activity, roomKey);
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

    private void setBottomVisible(boolean visible) {
        if (bottomBarLayout != null) {
            bottomBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setQuickMessageVisible(boolean visible) {
        quickMessageLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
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

    public void showNotice(String notify) {
        this.showNoticeText(notify);
    }

    /** A room notice shows in the chat as a system message, like the room's notice on entry. */
    private void showNoticeText(String notice) {
        if (notice == null || notice.trim().length() <= 0) {
            return;
        }
        GiftMessage noticeMsg = new GiftMessage();
        noticeMsg.setSendUserId(currentUserId);
        noticeMsg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + notice.trim());
        noticeMsg.setType(0);
        updateMsgAdapter(noticeMsg);
    }

    private static void releaseAudio() {
        MessageHelper.dismissProgress();
    }

    private void showRoomMessage(FriendInfo friendInfo, String isUse) {
        this.parseAndShowLrc(friendInfo.getTimeMs(), isUse, null);
    }

    private void updateSongPanel() {
        this.lrcView.setLyric(this.lrcParser, null, 0);
        showLyricView();
    }

    private void updateLyricsPanel(FriendInfo friendInfo) {
        this.mulLrcView.setLyric(this.lrcParser, friendInfo.getLyrics());
        showLyricView();
    }

    private void updateStaticLyrics() {
        this.staticLrcView.setLyric(null, lastSongTitle, 3);
        showLyricView();
    }

    public void onSeatUpdate(UserInfo friendInfo) {
        showUserPopup(roomKey, friendInfo);
    }

    public void onStateUnchanged() {
    }

    /**
     * Accepted and cancelled both leave link-mic with the same arguments.
     */
    public void onLinkMicAccepted(long userId, String dataId) {
        LiveManager.getInstance().exitLinkMic(userId, dataId, true);
    }

    public void onLinkMicCancelled(long userId, String dataId) {
        LiveManager.getInstance().exitLinkMic(userId, dataId, true);
    }

    /**
     * Runs on the UI thread because it touches views. Both speak flags and the button are reset
     * together so the button cannot stay in the pressed state.
     */
    public void onSpeakReleased() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LiveMainActivity.this.dismissLoadingDialog();
                LiveMainActivity.this.speaking = false;
                LiveMainActivity.this.speakPressed = false;
                LiveMainActivity.this.addSongButton.setBackgroundResource(com.app.hero.ui.R.drawable.shape_press_speak);
                LiveMainActivity.this.addSongButton.setText("按住 说话");
            }
        });
    }

    /**
     * Only the start of speech acts. The message id becomes the playing item and the list scrolls
     * to it. An end signal is ignored here.
     */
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
                        LiveMainActivity.this.chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void onSeatTake(long userId, UserInfo userInfo) {
        LiveManager.getInstance().acceptLinkMic(userId, userInfo);
    }

    @Override
    public void onTagUser(String comment) {
        mentionUser(comment);
    }

    @Override
    public void onMicStateChanged(boolean microphoneEnabled, boolean isMixing) {
        runOnUiThread(() -> this.releaseLyricTask());
    }

    @Override
    public void onUserMuted(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onUserAdminSet(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    public void onMicUser(UserInfo info, boolean count) {
        this.handleMicUser(info, count);
    }

    @Override
    public void onReconnect() {
        updateHostInfo();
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

    public void onPositionChanged(int from, int to) {
    }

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
        LiveManager.getInstance().requestLm(userId);
    }

    public int getChallengeSeconds() {
        return challengeSeconds;
    }

    public void setInputText(String newString) {
        this.inputEdit.setText(newString);
    }

    @Override
    public void onDismissed() {
        this.dialogManager.release();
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

    public void onUserRequest(long userId) {
        requestUser(userId);
    }

    public boolean canShowDialogs() {
        // Dialogs are refused once the activity is finishing or destroyed.
        return !this.isFinishing() && !this.destroyed;
    }

    public void addOverlayView(View modal, WindowManager.LayoutParams params) {
        // The view is added on top of the existing content instead of replacing it.
        addContentView(modal, params);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void onMicSeatChanged(UserInfo userInfo, boolean seated) {
        handleMicUser(userInfo, seated);
    }

    public void postUserNotice(String first, String second, String third) {
        runOnUiThread(() -> this.showUserNotice(first, second, third));
    }

    public void onSpeakMessage(GiftMessage giftMessage, boolean isSpeakerOn) {
        if (giftMessage != null) {
            onUserSpeak(giftMessage, isSpeakerOn);
        }
    }

    public void refreshMessages() {
        runOnUiThread(() -> this.refreshScoreboardState());
    }

    @Override
    public void onUserRemoved(GiftMessage ph) {
        updateMsgAdapter(ph);
    }

    // Like the other room events, these show their message in the chat list.
    @Override
    public void onUserRole(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onRoomUserSet(FriendInfo friendInfo, GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onUserSendGift(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    @Override
    public void onUserRecordOpen(GiftMessage giftMessage) {
        updateMsgAdapter(giftMessage);
    }

    /** The room's status, sent along with the current song's messages. */
    @Override
    public int getRoomStatus() {
        return roomInfo != null ? roomInfo.roomStatus : 0;
    }

    /** The server closed the room: say so, and leave when the user confirms. */
    @Override
    public void onRoomClosed() {
        showExitDialog("房间已关闭");
    }

    @Override
    public void onCancelAttentionSuccess(String comment) {
        this.onSongCancelled(comment);
    }

    public void setSpeakIconVisible(boolean isSpeaking) {
        this.coverView.setVisibility(isSpeaking ? View.VISIBLE : View.GONE);
    }
    /** The emotion panel takes the keyboard's place; the button then offers the keyboard back. */
    private void showEmojiPanel() {
        if (danmakuManager == null) {
            addEmotionFragment();
        }
        hideInput();
        emojiButton.setImageResource(R.drawable.emojikeyboard);
        findViewById(R.id.fl_emotionview_main).setVisibility(View.VISIBLE);
    }

    /** The emoji button outside emotion mode: the keyboard goes away for the emotion panel. */
    private void hideEmojiPanel() {
        showEmojiPanel();
        setQueueVisible(true);
    }

    /** Closes the emotion panel; the button shows the emotion face again. */
    private void hideEmojiPanel2() {
        findViewById(R.id.fl_emotionview_main).setVisibility(View.GONE);
        emojiButton.setImageResource(R.drawable.emojiface);
    }

    /** The lyric text of key: from the text store when there is no file, else the file read as UTF-8. */
    private String decodeLyricText(String key, String path) {
        if (path == null) {
            return TextLoader.getInstance().loadText(key);
        }
        return DataCache.instance.readLrcText(path, "UTF-8");
    }

    /**
     * Parses the lyric of the song that started at timeMs and shows it in the view of its lyric
     * type. Runs on the lyric worker thread; the views change on the UI thread. A lyric that is
     * missing or belongs to a song no longer current is dropped, and its cache file at path
     * removed when nothing could be read from it.
     */
    private void parseAndShowLrc(long timeMs, String lyricText, String path) {
        final FriendInfo song = LiveManager.getInstance().getCurrentSongInfo();
        if (lyricText == null) {
            if (path != null) {
                DataCache.instance.clearDir(path, false);
            }
            return;
        }
        if (song == null || song.getTimeMs() != timeMs) {
            return;
        }
        if (song.getType() == 3) {
            lastSongTitle = lyricText;
            runOnUiThread(this::updateStaticLyrics);
            return;
        }
        LrcParser parser = new LrcParser();
        parser.parse(lyricText, song.getType());
        lrcParser = parser;
        if (song.getType() == 2 || song.getType() == 5) {
            runOnUiThread(() -> updateLyricsPanel(song));
        } else {
            runOnUiThread(this::updateSongPanel);
        }
    }

    /** Moves the lyric of the current song to positionMs. */
    private void updateLyricProgress(LiveSong song, int positionMs) {
        if (song != null) {
            scrollLrcToPosition(LiveManager.getInstance().getCurrentSongInfo(), positionMs);
        }
    }

    /** Whether the user may use the mic here; off while they hold a singing mode. */
    private boolean micEnabled = true;

    private void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    private boolean isMicEnabled() {
        return micEnabled;
    }

    /** The user holds the mic: on stage or waiting in the mic queue. */
    private boolean isOnMic() {
        return LiveManager.getInstance().isOnStage() || LiveManager.getInstance().isInQueue();
    }

    /** The generic room load failure, offered as a dialog that leaves the room. */
    private void showLoadFailed() {
        hideProgress();
        showExitDialog(AppUtils.getStringRes(R.string.get_live_data_fail));
    }

    /**
     * A room that needs confirmation shows its live agreement before it is entered (accepting it
     * applies the room info, as onRoomLoaded does for the others).
     */
    private void refreshRoomState() {
        hideProgress();
        showWebDialog();
    }
    /** Slides the bottom bar back up from where showBottomBarAnimation moved it. */
    private void showRoomInfoAnimation() {
        if (roomInfoShowAnim == null) {
            roomInfoShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, this.panelHeight, Animation.RELATIVE_TO_SELF, 0.0f);
            roomInfoShowAnim.setDuration(500L);
            roomInfoShowAnim.setAnimationListener(this);
        }
        challengeBadge.setVisibility(View.VISIBLE);
        challengeBadge.startAnimation(roomInfoShowAnim);
    }

    /** The bar animations end: the bars that slid out are hidden, and taps act again. */
    private void onRoomInfoAnimationEnd(Animation animation) {
        animating = false;
        if (animation == fadeOutAnimation) {
            roomInfoLayout.setVisibility(View.GONE);
        } else if (animation == roomInfoHideAnim) {
            challengeBadge.setVisibility(View.GONE);
        }
    }
    /** Asks before paying for the song to be added; OK pays through handlePlayerState. */
    private void showPayAddSongDialog(final PayInfo payInfo) {
        String price = payInfo.getCoin() > 0
                ? payInfo.getCoin() + AppUtils.getStringRes(R.string.coin_str)
                : payInfo.getDiamond() + AppUtils.getStringRes(R.string.diamond_str);
        ConfirmDialog dialog = new ConfirmDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(String.format(AppUtils.getStringRes(R.string.live_need_fee), price));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setListener(value -> handlePlayerState(payInfo, value));
        if (!destroyed) {
            dialog.show();
        }
    }
    /** Asks before the current song is stopped; OK goes to handleSongAction. */
    private void showStopSingDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, null);
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(AppUtils.getStringRes(R.string.live_room_stop_sing_tip));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.setListener(this::handleSongAction);
        if (!destroyed) {
            dialog.show();
        }
    }

    /** The earphone setting is on: the singer hears themself through the plugged-in headset. */
    private void applyEarphoneSetting() {
        LiveManager.getInstance().setPhoneMonitor(true);
    }

    /** Stops the room's music when the room is released. */
    private static void stopPlayback() {
        LiveManager.getInstance().stopMusic();
    }

    /**
     * Shows the singer: avatar, level icon on the cover, and the head frame, which frameFlag
     * loads as for loadSvgImage (1 animated, any other value a still image).
     */
    private void bindRoomVisuals(int frameFlag, ImageView avatar, ImageView cover, SVGAImageView headFrame, FriendInfo host) {
        loadUserIcon(host.getAvatarUrl(), avatar);
        if (host.getLevelIcon() != null && host.getLevelIcon().length() > 0) {
            loadRoomIcon(host.getLevelIcon(), cover);
        }
        if (host.getHeadFrame() != null && host.getHeadFrame().length() > 0) {
            headFrame.setVisibility(View.VISIBLE);
            loadSvgImage(host.getHeadFrame(), headFrame, frameFlag);
        } else {
            headFrame.setVisibility(View.GONE);
        }
    }
    /** A singer gave up their song: the room's message goes to the chat and the singer header follows. */
    @Override
    public void onUserHide(GiftMessage giftMessage) {
        if (giftMessage != null) {
            updateMsgAdapter(giftMessage);
        }
        updateHostInfo();
    }
    /** The counterpart of closeScoreboard: the scoreboard dialog, made once until it is closed, over its layout. */
    private void showKtvScoreboard() {
        if (ktvScoreboardLayout != null) {
            ktvScoreboardLayout.setVisibility(View.VISIBLE);
        }
        if (scoreboardDialog == null) {
            scoreboardDialog = new ScoreboardDialog(this);
        }
        scoreboardDialog.show();
        Logger.log("scoreboard", "showKtvScoreboard()");
    }
    /** The sing tab's head shows the song now on stage with its singer and joined users. */
    private void refreshReplyHeader() {
        if (chorusAdapter != null) {
            chorusAdapter.setFriendInfo(LiveManager.getInstance().getCurrentSongInfo());
        }
    }

    /** In voice mode the press-to-speak button stands where the text input was. */
    private void refreshAddSongButton() {
        if (addSongButton != null && inputEdit != null) {
            addSongButton.setVisibility(inputEdit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /** The chat bar in typing mode (text input) or voice mode (press-to-speak button). */
    private void setVoiceMode(boolean typing) {
        if (inputEdit != null && addSongButton != null) {
            inputEdit.setVisibility(typing ? View.VISIBLE : View.GONE);
            addSongButton.setVisibility(typing ? View.GONE : View.VISIBLE);
        }
    }

    /** The challenge timer row while a challenge runs; onLive is the timer's live state. */
    private void showSingControls(boolean showDivider, boolean onLive) {
        if (challengeTimeView != null) {
            challengeTimeView.setVisibility(View.VISIBLE);
            challengeTimeView.setOnLiveState(onLive);
        }
        if (challengeDivider != null) {
            challengeDivider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }

    private void hideSingControls() {
        if (challengeTimeView != null) {
            challengeTimeView.setVisibility(View.GONE);
        }
        if (challengeDivider != null) {
            challengeDivider.setVisibility(View.GONE);
        }
    }

    /** The room info is in (on the loading thread): it is applied, and the room entered from the UI thread. */
    private void onRoomLoaded() {
        applyLiveInfo();
    }

    /** After the emotion panel closes, the text input takes focus again. */
    private void updateInputState(boolean editable) {
        if (inputEdit != null) {
            inputEdit.setFocusableInTouchMode(editable);
            if (editable) {
                inputEdit.requestFocus();
            }
        }
    }

    /** A song starts: the 100 ms progress loop starts once (progressRunnable posts itself again). */
    private void runRefreshTask() {
        if (!isRefreshing && uiHandler != null && progressRunnable != null) {
            isRefreshing = true;
            uiHandler.post(progressRunnable);
        }
    }

    /** A user's mic opened or closed: the message goes to the chat and the host header is refreshed. */
    private void refreshGiftState(GiftMessage msg, boolean micOpen) {
        updateMsgAdapter(msg);
        updateHostInfo();
    }

    /** A user's mute changed (from LiveManager or a MUTE_ON/MUTE_OFF message): seat rows and host header show it. */
    public void updateUserMute(String userId) {
        if (vipSeatAdapter != null) {
            vipSeatAdapter.notifyDataSetChanged();
        }
        updateHostInfo();
    }

    /** The parts of a user notice, shown together in the chat as a system notice. */
    private void showUserNotice(String first, String second, String third) {
        StringBuilder notice = new StringBuilder();
        for (String part : new String[]{first, second, third}) {
            if (part != null) {
                notice.append(part);
            }
        }
        showNoticeText(notice.toString());
    }

    @Override
    public void resetRecordState() {
        onSpeakReleased();
    }

    @Override
    public void onVoiceStopped(String path) {
        onSpeakReleased();
    }

    @Override
    public void onVoiceRecorded(String path, int length) {
        onRecordFinished(path, length);
    }

    /** Emoticons picked in the panel go into the text input, which keeps the focus for them. */
    @Override
    public void onCountChanged(int count) {
        if (count > 0 && inputEdit != null) {
            inputEdit.requestFocus();
        }
    }

    // LiveManager reports to this screen as its LiveRoomView (handed over with registerCallback).
    @Override
    public void showMessage(GiftMessage message) {
        updateMsgAdapter(message);
    }

    @Override
    public void showSystemMessage(GiftMessage message) {
        updateMsgAdapter(message);
    }

    @Override
    public void showNotice(GiftMessage message, String tip) {
        onNoticeMessage(message);
    }

    @Override
    public void showGift(GiftMessage message, boolean special) {
        loadSvgaForGift(message, special);
    }

    @Override
    public void showGiftEffect(GiftMessage message, boolean special) {
        loadSvgaForGift(message, special);
    }

    @Override
    public void updateGiftCount(int count) {
    }

    @Override
    public void showLinkMicRequest(GiftMessage message) {
        updateMsgAdapter(message);
    }

    @Override
    public void onSpecifySing(GiftMessage message) {
        updateMsgAdapter(message);
    }

    @Override
    public void onSongStart(FriendInfo song, GiftMessage message) {
        onSeatUpdated(song, message);
        // The singer bar's join icon, while the song on stage takes other singers (LiveManager.onSongStarted decides).
        setChorusIconVisible(LiveManager.getInstance().isChorusEnabled());
    }

    @Override
    public void onSongStop(FriendInfo song, GiftMessage message) {
        onStopSing(song, message);
    }

    @Override
    public void onQueueUserChanged(GiftMessage message, QueueUser user) {
        onUserQueue(message, user);
    }

    @Override
    public void updateSeatUsers(ArrayList<String> userIds) {
        refreshReplyHeader();
    }
}
