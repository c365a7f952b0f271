package com.app.hero.ui.live;

import adapter.EmojiAdapter;
import adapter.FansAdapter;
import adapter.GuestAdapter;
import adapter.MicSeatAdapter;
import adapter.QuickMessageAdapter;
import adapter.QuickTagAdapter;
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
import chat.ChatInputListener;
import chat.ChatInputView;
import chat.ChatListAdapter;
import chat.ChatSender;
import com.app.hero.ui.chat.photos.PhotoImgsActivity;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.BaseRecyclerView;
import com.app.hero.ui.customview.RoomRoundProgressBar;
import com.app.hero.ui.customview.kotlin.CircleProgressBar;
import com.app.hero.ui.live.view.SvgaIconListener;
import com.app.hero.ui.live.view.SvgaIconLoader;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcListView;
import com.app.hero.ui.onlineplayer.OnlinePlayerLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerMulLrcView;
import com.app.hero.ui.onlineplayer.OnlinePlayerStaticLrcView;
import com.app.hero.ui.webview.LiveAgreementDialog;
import com.app.hero.ui.webview.WebViewController;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.opensource.svgaplayer.SVGAImageView;

import comment.CommentModel;
import comment.RefreshListener;
import danmaku.DanmakuManager;
import dialog.ItemSelectDialog;
import app.dialog.ItemSelectListener;
import emotion.EmotionCallback;
import emotion.EmotionData;
import game.GameSelectDialog;
import gift.GiftController;
import gift.GiftInfoDialog;
import app.ui.gift.GiftListener;
import gift.GiftPanelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import listener.RoomClickListener;
import app.listener.RoomEventListener;
import listener.RoomStateListener;
import app.data.LrcParser;
import app.live.LiveManager;
import manager.SeatManager;
import media.AudioRecorder;
import mic.LinkMicManager;
import com.app.hero.ui.live.LinkMicrophoneListener;
import app.gift2.ChatBgItem;
import app.gift2.GiftMessage;
import model.RoomConfig;
import app.gift2.RoomInfo;
import app.gift2.SongMeta;
import app.gift2.TagInfo;
import music.MusicPlayer;
import com.app.hero.ui.live.AttentionListener;
import panel.ChatPanel;
import panel.ChorusPanel;
import panel.EmojiPanel;
import panel.GiftPanel;
import panel.LinkMicPanel;
import panel.MorePanel;
import app.reward.PanelHost;
import panel.RewardPanel;
import panel.SettingPanel;
import panel.SongPanel;
import player.PlaybackCallback;
import model.RewardItem;
import reward.RewardRecord;
import room.RoomInfoDialog;
import room.RoomMenuDialog;
import room.RoomSettingDialog;
import session.ChatSession;
import song.SongListDialog;
import speed.SpeedTestHelper;
import app.speedtest.SpeedTestListener;
import task.CountdownTask;
import task.DelayTask;
import app.util.DeviceInfo;
import util.KeyboardHelper;

/**
 * 直播间主界面
 */
public class LiveMainActivity extends SwipeBackActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
        View.OnClickListener, Animation.AnimationListener, ViewPager.OnPageChangeListener, RoomEventListener,
        RoomClickListener, ItemSelectListener, RefreshListener, PanelHost, ChatInputListener,
        ChatInputView.OnSendListener, AttentionListener, View.OnKeyListener, LiveActionBar.OnActionListener,
        RoomStateListener, PhotoImgsActivity.PhotoCallback, View.OnLongClickListener, GiftListener,
        GiftPanelListener, QuickMessageAdapter.OnMessageClickListener, QuickTagAdapter.OnTagClickListener,
        View.OnFocusChangeListener, SpeedTestListener, SongEventListener, LiveMenuPanel.Callback, PlaybackCallback,
        SvgaIconListener, MusicPlayer.PlaybackListener, LinkMicrophoneListener {

    /**
     * Receives broadcasts and pushes the current device volume ratio to LiveManager. The Intent
     * and Context are never read, so every broadcast that reaches this receiver causes the same
     * update, whatever its action or extras. As a non-static inner class, each instance holds a
     * reference to the LiveMainActivity that created it.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies the device volume ratio to the live session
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
     * Public and static, so any class can replace it. Whatever it points to stays reachable after
     * the activity finishes, until it is reassigned.
     */
    public static PhotoImgsActivity.PhotoCallback photoListener;
    /**
     * Static, so it survives this activity being destroyed and recreated. It only resets when the
     * class is loaded again in a new process.
     */
    private static long lastEnterTime;
    private String roomKey;
    private FrameLayout bottomGiftContainer;
    private CircleProgressBar loadingProgress;
    private long lastClickTime;
    /**
     * Same registration rule as the other receivers: unregister this exact instance, and only
     * once.
     */
    private ActionReceiver actionReceiver;
    private OnlinePlayerLrcListView lrcListView;
    private OnlinePlayerLrcListView lrcListViewSecond;
    private RelativeLayout lrcPanel;
    private RoomConfig roomConfig;
    private LinearLayout quickMessageLayout;
    private SpeedTestHelper speedTestHelper;
    private LinearLayout leftPanel;
    private LinearLayout chatContainer;
    private RelativeLayout topPanel;
    private ImageView hotIcon;
    private ImageView backImage;
    private LinearLayout bottomBarLayout;
    private DanmakuManager danmakuManager;
    private EmotionCallback emotionCallback;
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
    private final String defaultTitle;
    private final String defaultSubtitle;
    private final int gridSpanCount;
    private final int textSizeLarge;
    private final int textSizeSmall;
    private final int radiusSmall;
    private final int radiusLarge;
    private final int paddingSmall;
    private final int paddingLarge;
    private final int listHeight;
    private final int micHintDelay;
    private final int bgMusicDelay;
    private final int lyricHeightOffset;
    private final int lyricsMode;
    private final int itemSpacing;
    private final int rowLimit;
    private final int columnLimit;
    private final int lyricLineCount;
    private final int minItemCount;
    private final int pageSize;
    private final int animDuration;
    private final int cornerRadius;
    private final int itemHeight;
    private final int itemHeightLarge;
    private final int maxItems;
    private final int cornerSmall;
    private final int cornerLarge;
    private final int animDelay;
    private final int marginSmall;
    private final int marginLarge;
    private final int minSwipe;
    private final int maxSwipe;
    private boolean isGiftPanelOpen;
    private final int delayMillis;
    private final int durationMillis;
    private final int tabCount;
    private final int defaultColor;
    private final int maxCount;
    private final int menuWidth;
    private final int bannerWidth;
    private final int avatarSize;
    private final String placeholderText;
    private int pagerSelectPosition;
    private int currentSelectedIndex;
    private TextView titleText;
    private View chatEmptyView;
    private ImageView closeIcon;
    private View midDivider;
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
    private CountdownTask countdownTask;
    /**
     * Public and mutable, so other classes can replace the room info. Readers here must not assume
     * it stays the object seen earlier.
     */
    public RoomInfo roomInfo;
    private GestureDetector gestureDetector;
    private InputMethodManager inputMethodManager;
    private GiftPanel giftPanel;
    private MorePanel morePanel;
    private ChatInputView chatInputView;
    private ChatListAdapter chatAdapter;
    private ChatListAdapter chatAdapterType2;
    private ChatListAdapter chatAdapterType3;
    private ChatListAdapter chatAdapterType4;
    private ChatListAdapter chatAdapterType5;
    private CommentModel commentModel;
    private ItemSelectDialog itemSelectDialog;
    private ChatPanel chatPanel;
    private boolean isLoadingMore;
    private boolean hasLoadedRoom;
    private boolean isExpanded;
    private DelayTask delayTask;
    private RelativeLayout mulLyricLayout;
    private OnlinePlayerLrcView lrcView;
    private OnlinePlayerMulLrcView mulLrcView;
    private OnlinePlayerStaticLrcView staticLrcView;
    private AudioRecorder audioRecorder;
    private String recordPath;
    private Bitmap coverBitmap;
    private boolean isBannerShown;
    private RelativeLayout animationContainer;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * Public flag that any class can set. Its value may change between two reads in this activity.
     */
    public boolean animating;
    private boolean isSwiping;
    private SwipeToLoadLayout swipeToLoadLayout;
    private BaseRecyclerView chatRecyclerView;
    private RelativeLayout chatLayout;
    private View divider;
    private LiveMenuPanel liveMenuPanel;
    private String currentTag;
    private GuestAdapter guestAdapter;
    /**
     * Public adapters, reachable and replaceable from outside this activity.
     */
    public SeatAdapter seatAdapter;
    public VipSeatAdapter favoriteAdapter;
    private MicSeatAdapter micSeatAdapter;
    private FansAdapter fansAdapter;
    private EmojiAdapter emojiAdapter;
    /**
     * ArrayList is unsynchronized. These lists need outside locking if more than one thread
     * touches them.
     */
    private ArrayList<GiftMessage> chatMessages;
    private ArrayList<GiftMessage> pendingGiftMessages;
    private ArrayList<SongMeta> seatList;
    private FrameLayout contentFrame;
    private RelativeLayout contentLayout;
    private RelativeLayout contentLayout2;
    private RelativeLayout bannerLayout;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private RelativeLayout topLayout;
    private RelativeLayout inputLayout;
    private EditText inputEdit;
    private ImageView emojiButton;
    private LiveChallengeTimeView challengeTimeView;
    private LinearLayout giftPanelLayout;
    private LinearLayout giftPanel2;
    private TextView countText;
    private RelativeLayout giftLayout;
    private TextView nameText;
    private ImageView avatarView;
    private TextView idText;
    private ImageView avatarView2;
    private TextView fansText;
    private ImageView avatarView3;
    private boolean isStartMic;
    private View bottomDivider;
    private RoomRoundProgressBar progressBar;
    private View dividerView;
    private ChatSender chatSender;
    private boolean isMuted;
    private int pagerIndex;
    /**
     * Public but final: other classes can read these limits, but nothing can reassign them after
     * construction.
     */
    public final int maxMicCount;
    public final int micSeatLimit;
    public final int maxItems2;
    public final int chatLimit;
    public final int roomLimit;
    public final int seatLimit;
    /**
     * Public and not final, so code outside this class can change it at any time.
     */
    public int currentTab;
    public int itemWidth;
    private ImageView micIcon;
    private TextView progressText;
    private TextView progressText2;
    private TextView chatTabText;
    private TextView familyTabText;
    private TextView giftCountText;
    private TextView countText2;
    private View chatTabIndicator;
    private View familyTabIndicator;
    private View giftTabIndicator;
    private WebViewController webViewController;
    private RewardPanel rewardPanel;
    private int roomType;
    private CarAnimView carAnimator;
    private boolean canDraw;
    private int tabHeight;
    private int tabHeight2;
    private RelativeLayout micPanel;
    private RelativeLayout linkMicTabLayout;
    private RelativeLayout linkMicTabLayout2;
    private RelativeLayout linkMicTabLayout3;
    private LinkMicPanel linkMicPanel;
    private RoomSettingDialog roomSettingDialog;
    private LiveActionBar liveActionBar;
    private boolean isEditFavorite;
    private RoomInfoDialog roomInfoDialog;
    private MusicPlayer musicPlayer;
    public SeatManager seatManager;
    public RoomMenuDialog roomMenuDialog;
    private RelativeLayout bottomLayout;
    private final int requestCode;
    private final int resultCodeOk;
    private final int iconSize;
    private String playUrl;
    private ArrayList<ChatBgItem> backgroundList;
    private SongListDialog songListDialog;
    private ImageView inviteIcon;
    private LinearLayout tabContainer;
    /**
     * Map.get returns null for a missing key, not an empty list, so lookups need a null check.
     * Keys are boxed Integer values and compare with equals.
     */
    private Map<Integer, ArrayList<TagInfo>> quickMessageMap;
    private List<TagInfo> quickMessageList;
    private RecyclerView quickTagRecycler;
    private RecyclerView quickMessageRecycler;
    private QuickMessageAdapter quickMessageAdapter;
    private QuickTagAdapter quickTagAdapter;
    private TagInfo currentTagInfo;
    private Button addSongButton;
    private ImageView coverView;
    private String gameDesc;
    private Handler mainHandler;
    /**
     * Runnables posted to a Handler stay queued after the activity finishes until they are
     * removed. Pending work needs removeCallbacks or removeCallbacksAndMessages.
     */
    private Handler delayHandler;
    private GiftController giftController;
    private GiftInfoDialog giftInfoDialog;
    private boolean isOrderSwitchOpen;
    private boolean isSystemMusic;
    private Dialog loadingDialog;
    private View headerView;
    private LinearLayout honorTabLayout;
    private LinearLayout carTabLayout;
    private RelativeLayout alertLayout;
    private RelativeLayout bottomLayout2;
    private RelativeLayout centerCard;
    private RelativeLayout topCard;
    private RelativeLayout bottomCard;
    private KeyboardHelper keyboardHelper;
    private float pitchOffset;
    private View maskView;
    private Button actionButton;
    private ArrayList<String> pendingMessages;
    private boolean isJoined;
    private long autoDelaySeconds;
    private LinkMicManager linkMicManager;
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
    private SongPanel songPanel;
    private SettingPanel settingPanel;
    private ChorusPanel chorusPanel;
    private LrcParser lrcParser;
    private int pageIndex;
    private boolean isStopped;
    private GameSelectDialog gameSelectDialog;
    private TextView roomCountText;
    private boolean isShowingGift;
    private boolean isKeyboardShown;
    private boolean isMicOpen;
    private EmotionData emotionData;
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
    private ChatSession chatSession;
    private EmojiPanel emojiPanel;
}
