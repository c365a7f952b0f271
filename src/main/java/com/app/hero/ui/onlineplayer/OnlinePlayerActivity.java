package com.app.hero.ui.onlineplayer;

import java.util.Set;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import actionsheet.ActionSheet;

import adapter.PlayerListAdapter;

import model.AlbumPhoto;

import app.api.AccountApi;
import app.api.RecordApi;

import app.async.WeakAsyncTask;

import u9.AttentionApi;

import model.BarrageItem;

import playback.PlaybackListener;

import app.callback.TaskCallback;

import chorus.ChorusInfo;

import com.app.hero.ui.QuerySongActivity;
import com.app.hero.ui.R;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.context.SwipeBackActivity;
import com.app.hero.ui.customview.CustomListView;
import com.app.hero.ui.customview.EditLayoutView;
import com.app.hero.ui.customview.MyViewFlipper;
import com.app.hero.ui.webview.WebViewCallback;
import com.app.hero.ui.webview.WebViewController;

import comment.Comment;

import app.dialog.ActionMenu;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmDialog2;
import dialog.GroupDialog;
import app.dialog.LoadingDialog;
import app.model.PagingConfig;
import app.dialog.PraiseDialog;

import app.download3.SongExporter;

import java.io.File;
import java.util.ArrayList;

import app.note.image.KeyboardUtil;

import link.LinkListener;

import app.chorus.download.BarrageApi;
import manager.LiveIntent;
import app.chorus.download.NetworkInit;
import app.chorus.download.ShareManager;
import app.chorus.download.UserSession;

import master.flame.danmaku.ui.widget.DanmakuView;

import app.login.ActivityNavigator;

import app.network.HttpClientUtil;

import panel.PanelListener;

import app.payment.SongPayListener;

import player.MusicPlayer;

import app.dialog.ShareHelper;

import song.LyricInfo;
import song.PetLyric;
import app.pet.PetTrack;
import song.PlayInfo;
import song.PlayListSource;
import model.SongInfo;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.MessageHelper;
import adapter.CommentAdapter;
import data.AlbumStore;
import app.chorus.download.DownloadManager;
import dialog.TipPopup;
import model.BarrageListResult;
import menu.MenuItem;
import model.Song;
import app.util.Logger;
import app.util.Prefs;
import app.util.ResourceTextHelper;
import util.TimeFormatter;
import util.UrlHelper;
import work.AlbumRecord;
import work.RelatedWork;
import works.SongWork;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import com.app.hero.ui.SongRankActivity;
import com.app.hero.ui.player.kt.PriviNixDownloadActivity;
import com.app.hero.ui.talentspace.UserSpaceInfoActivity;
import app.util.BitmapLoader;
import util.CacheKeys;
import app.util.Clock;
import app.util.DrawableCache;
import app.util.StorageUtil;
import android.graphics.drawable.Drawable;
import android.widget.ViewFlipper;
import com.app.hero.ui.account.LoginShowDialogActivity;
import com.app.hero.ui.context.ScreenAdapter;
import java.util.List;
import actionsheet.ActionSheet;
import account.LikeHistory;
import exception.DataException;
import exception.NetworkException;
import playback.PlaybackState;
import song.LyricsInfo;
import song.SongDetail;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.app.hero.ui.chorus.ChorusPartakeActivity;
import com.app.hero.ui.family.QRCodeActivity;
import app.dialog.DialogClickListener;
import java.util.HashMap;
import app.util.DialogManager;
import app.util.SpannableTextFormatter;
import adapter.SongListAdapter;
import app.dialog.ItemSelectListener;
import app.group.GroupInfo;
import popup.ErrorDialog;
import app.model.TrackInfo;
import app.util.EditTextHelper;
import android.widget.FrameLayout;
import danmaku.DanmakuSource;
import app.dialog.ReportHelper;
import download.SongDownloadInfo;
import app.chorus.download.SessionManager;
import model.ApiResult;
import bridge.BridgeRequest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import app.api.LiveApiClient;
import data.ResourceCache;
import image.ImageLoader2;
import song.DanmakuConfig;
import song.PreludeInfo;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import activity.ActivityResultHandler;
import dialog.PageRequest;
import dispatch.ActivityResultDispatcher;
import playmode.PlayMode;
import playmode.PlayModeManager;
import song.RandomSong;
import app.payment.PaymentManager2;
import request.DownloadFlags;
import com.app.hero.ui.ShareWeiboActivity;
import com.app.hero.ui.album.song.AlbumDetailActivity;

/**
 * The activity is its own listener for view clicks and touches, seek bar and list scroll events,
 * list item taps, animation ends, dialogs and the player. MusicPlayer gets it as its activity
 * listener in onResume and loses it again in onPause, so player callbacks such as
 * onPlaybackProgress or onSongChanged only arrive while the screen is in the foreground.
 */
public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, PlaybackListener,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        SongPayListener, PanelListener, WebViewCallback, LinkListener, View.OnTouchListener,
        PlayerController.Listener, Animation.AnimationListener, GroupDialog.Callback, ActionSheet.Callback,
        EditLayoutView.InputListener, LoadingDialog.LoadingCallback, CommentAdapter.Listener {
    private EditLayoutView editLayout;
    private LinearLayout contentLayout;
    private TextView messageView;
    private PlayerController playerController;
    private LinearLayout bottomLayout;
    private final int sendDelayMs = 1;
    private final int sortOldest = 2;
    private final int sortNewest = 1;
    private final int sortHottest = 2;
    private final int sortThird = 3;
    private final int pageSize = 1;
    private final int maxDuration = 2;
    private final int requestCodeLogin = 101;
    private final int maxPlayIndex = 1;
    private final int pageTwo = 2;
    private final int pageThree = 3;
    private final int menuSix = 6;
    private final int menuSeven = 7;
    private final int menuEight = 8;
    private final int menuNine = 9;
    private final int requestCodeShare = 101;
    private final int dialogTen = 10;
    private final int dialogEleven = 11;
    private final int dialogTwelve = 12;
    private final int dialogThirteen = 13;
    private final int progressIntervalMs = 16;
    private final int statusSeventeen = 17;
    private final int codeTwenty = 20;
    private final int codeTwentyOne = 21;
    private final int codeTwentyTwo = 22;
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private final int stepFour = 4;
    private final int stepFive = 5;
    private final int stepSix = 6;
    private final int stepSeven = 7;
    private final int stepEight = 8;
    private final int stepNine = 9;
    private final int stepTen = 10;
    private final int stepEleven = 11;
    private final int stepTwelve = 12;
    private final int stepThirteen = 13;
    private final int refreshInterval = 14;
    private final int stepFifteen = 15;
    private final int stepSixteen = 16;
    private final int stepSeventeen = 17;
    private final int stepEighteen = 18;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int levelOne = 1;
    private final int levelTwo = 2;
    private final int levelThree = 3;
    private final int levelFive = 5;
    /**
     * numKey is the placeholder text that the three count formats below contain;
     * updateSongInfoViews and resetViews replace it with a number, so the placeholder must stay
     * inside each format string.
     */
    private final String numKey = "num";
    private final String countLabel = AppUtils.getStringRes(R.string.count) + numKey + HeroApplication
            .getInstance().getResources().getString(R.string.part_comment);
    /**
     * Example: with 12 comments, commentLabel.replace("num", "12") turns the trailing "(num)" into
     * "(12)" after the comment word; resetViews uses "0" the same way before any data arrives.
     */
    private final String commentLabel = AppUtils.getStringRes(R.string.comment_str) + "(num)";
    private final String chorusLabel = HeroApplication.getInstance().getResources()
            .getString(R.string.chorusChipView_str) + "(num)";
    /**
     * delayMillis is the 8000 ms period of danmakuRunnable, which flips the cover on each tick.
     */
    private final int delayMillis = 8000;
    private final int maxItems = 20;
    /**
     * Five fallback covers. showNextCover draws a random index from 0 to 4 and setCoverIcon uses
     * it whenever no album photo can be shown, so the array length must match that modulo
     * (defaultCovers.length).
     */
    private final int[] backgroundIds = new int[]{R.drawable.online_player_bg1, R.drawable.online_player_bg2,
            R.drawable.online_player_bg3, R.drawable.online_player_bg4, R.drawable.online_player_bg5};

    /**
     * flagOne and flagTwo must both be true before the play-time update (message 6) and the cover
     * flip (message 13) do anything; resetState, which runs in initActivity, sets both to true.
     */
    private boolean flagOne = true;
    private boolean flagTwo = false;
    /**
     * Set when the server reports that no more pages exist; they stop scroll paging and hide the
     * "more" footer for the matching tab.
     */
    private boolean commentsEnd = false;
    private boolean chorusEnd = false;
    /**
     * isLoading lets only one page request run at a time; tryLoadDetail, tryLoadComments and the
     * sort button all check it, and each result path on the main thread clears it.
     */
    private boolean isLoading = false;
    private boolean flagSix = false;
    private boolean detailLoaded = false;
    private boolean flagEight = false;
    /**
     * While favorited is true the support, share, rank, list and sing layouts lose their click
     * listeners (refreshLayoutState), and most menu actions and buttons return early. It comes
     * from LiveIntent at start, from the changed song in onSongChanged, or from showConfirmDialog.
     */
    private boolean favorited = false;
    private boolean flagTen = false;
    private boolean canPriviNix = false;
    private boolean canChorus = false;
    /**
     * Position of the comment picked through setCurrentIndex; buildFavoriteMessage sends that
     * comment's id and case 9 of handleActionMessage removes the same index from commentList.
     */
    private int currentIndex = 0;
    private String pendingSongId = null;
    private String cachedSongId = null;
    private String textThree = null;
    private String userId = null;
    private boolean flagThirteen = false;
    /**
     * Which action to resume when the login page returns with request code 101: 1 reruns the
     * collect toggle, 2 opens the comment input, 3 opens the reply input.
     */
    private int pendingAction = 0;
    /**
     * playMode 1 shows actionLayout and any other value hides it (updatePanelVisibility).
     * updatePlayState sets 1 for player states 4 and 5 and 2 otherwise; errors set 2 and
     * completion sets 3.
     */
    private int playMode = 1;
    /**
     * Tab selector: 1 is the comment tab and 2 the chorus tab. Worker threads copy it before their
     * request and post a result only if it still matches afterwards.
     */
    private int pageCount = 1;
    private int currentPosition = 0;
    /**
     * Duration handed to playerController; setQualityLevel sets it, and onPlaybackProgress falls
     * back to the player's duration or 300000 ms when it is still 0.
     */
    private int durationMs = 0;
    /**
     * Number of the last comment page loaded; loadMoreComments asks for the page after it and
     * handleListMessage increments it once a comment page arrives.
     */
    private int commentPageIndex = 1;
    /**
     * bufferedSeconds serves as the chorus page number: reloadPrimary resets it to 1,
     * fetchMoreRelated asks for bufferedSeconds + 1, and handleListMessage increments it when a
     * chorus page arrives.
     */
    private int bufferedSeconds = 1;
    /**
     * songType is used as a millisecond offset: onPlaybackProgress subtracts it from the player
     * position, and setSkipPrelude and isInSkipRange add it to the prelude and skip-range ends.
     * refreshSongData fills it from the cached detail.
     */
    private int songType = 0;
    private long lastUpdateTime = 0;
    /**
     * Comment sort flag sent with every comment request. The sort button requests the other value
     * and, on success, MSG_UPDATE_COMMENT_LIST flips this field between 2 and 1;
     * updateToUpDownIcon shows the down icon for 2 and the up icon for 1.
     */
    private int chorusType = 2;
    private String songId = null;
    private String songName = null;
    private String artistName2 = null;
    private String albumName2 = null;
    private String artistName = null;
    private String albumName = null;
    private String shareUrl = null;
    private String playUrl = null;
    private String lyricsUrl = null;
    private ArrayList<Comment> commentList;
    private ArrayList<ChorusInfo> chorusItems;
    private PlayInfo currentSong;
    private SongInfo cachedSongInfo;
    private LyricsInfo lyricsInfo;
    private LyricsInfo lyricsTransInfo;
    /**
     * Partner-list source read from ResourceCache in loadDanmakuSources. parsePartnerList turns
     * its partner list into playList, and loadSearchList skips the network album request when this
     * source already matches the current record.
     */
    private PlayListSource danmakuParser = null;
    private AccountApi commentList2 = null;
    /**
     * Handler on the "myThread" HandlerThread that runs danmakuRunnable; startPolling creates it
     * once and onDestroy quits its looper.
     */
    private Handler timerHandler = null;
    private CommentAdapter listAdapter;
    private CustomListView songListView = null;
    private RelativeLayout albumLayout = null;
    private Animation slideAnimation = null;
    private WebView webView = null;
    private boolean isWebLoaded = false;
    private WebViewController webController = null;
    private TextView favCountView;
    private TextView labelTwo;
    private TextView privinixButtonText;
    private ImageView privinixIcon;
    private ImageView iconTwo;
    private ImageView iconThree;
    private ImageView iconFour;//play/pause
    private ImageView iconFive;
    private TextView currTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    private LinearLayout layoutOne;
    private LinearLayout bottomBar;
    private LinearLayout layoutThree;
    private LinearLayout layoutFour;
    private LinearLayout bottomBar2;
    private TextView nameText;
    private TextView dateText;
    private TextView descText;
    private TextView statusTimeView;
    private Button attentButton;//关注按钮
    private int attentState = -1;
    private LinearLayout actionLayout;
    private MyViewFlipper viewFlipper;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    /**
     * Checked by danmakuRunnable on every tick, so clearing it stops the chain even when a run is
     * already in progress.
     */
    private boolean pollingActive = true;
    /**
     * Album photos rotated in the cover flipper; coverIndex points into it. Filled by
     * parsePartnerList from the cached string or by loadSearchList from the server.
     */
    private ArrayList<AlbumPhoto> playList = new ArrayList<>();
    private TextView commentTipView;
    private TextView chorusChipView;
    private ImageView imageThree;
    private ImageView downloadButton;
    private View commentPanel;
    private ImageView commentIcon;
    private ImageView chorusIcon;
    private View emptyPanel;
    private ImageView imageSeven;
    private TextView emptyText;
    private View footerView;
    private ShareManager activityResultHandler;
    private AttentionApi commentPresenter = null;
    private boolean commentsLoaded = false;
    /**
     * resetState sets this back to -1 for every new song.
     */
    private int lastPosition = -1;
    private boolean downloading = false;
    private boolean hasPlayedCycle = false;
    /**
     * Handler on the "mThread" HandlerThread that runs fetchSongRunnable; created on first
     * prefetch and its looper is quit in onDestroy.
     */
    private Handler downloadHandler = null;
    private HttpClientUtil downloader = null;
    private ShareHelper shareHelper = null;
    private ImageView skipButton = null;
    private PreludeInfo playTimer;
    private long lastTimeOne = 0;
    private long lastTimeTwo = 0;
    private final int panelOpen = 1;
    private final int panelClosed = 2;
    private int panelState = 0;
    private LinearLayout controlBar = null;
    private RelativeLayout contentContainer = null;
    private RelativeLayout footerBar = null;
    private TranslateAnimation slideOutAnim = null;
    private TranslateAnimation hideFooterAnimation = null;
    private TranslateAnimation showFooterAnimation = null;
    private TranslateAnimation hideControlAnimation = null;
    /**
     * True while a show or hide slide of the bars is running; showPanels and slideOutControls
     * return at once while it is set, and onAnimationEnd clears it.
     */
    private boolean animating = false;
    /**
     * Slide distance in pixels for the bottom control bar (dimens_size_45). It is also the bottom
     * padding of the content container while the bar is shown.
     */
    private int bottomPadding = 0;
    /**
     * Height of the top bar in pixels, including the status bar, set in initHeaderView; the top
     * bar slides by this distance.
     */
    private int footerHeight = 0;
    /**
     * True after the bars finished sliding in and false after they slid out. The previous and next
     * buttons and onResume read it to either show the bars or re-arm the 5000 ms auto-hide.
     */
    private boolean autoPlay = true;
    /**
     * Whether the work is in the viewer's collection; buildStatusMessage removes it when true and
     * adds it otherwise, and refreshFunctionPanel shows it as a checked state.
     */
    private boolean isCollected = false;
    private boolean hasChorusList = false;
    private PraiseDialog funcAdapter = null;
    private ArrayList<PetTrack> baseFunctions = null;
    private ArrayList<PetLyric> cachedTimePoints = null;
    private ArrayList<PetTrack> functionItems;
    /**
     * isBarrageOn follows the barrage show/hide button; danmakuEnabled follows the play state and
     * gates both barrage polling and resuming the barrage view.
     */
    private boolean isBarrageOn = true;
    private boolean danmakuSent = false;
    private DanmakuView danmakuView = null;
    private ul.c_2 danmakuConfig;
    private wl.a_2 danmakuLoader;
    private TextView songNameView;
    private TextView artistText;
    private EditText barrageEdit;
    private ImageView barrageControlButton;//弹幕控制
    private ArrayList<BarrageItem> barrageList = null;
    private BarrageApi barrageService = null;
    private boolean danmakuEnabled = false;
    private PageRequest pageRequest;
    /**
     * Chorus part chooser; showChorusDialog dismisses any previous one before creating the next.
     */
    ActionMenu chorusDialog = null;
    // Downloads the next song of the play list into the local cache.
    private Runnable fetchSongRunnable = new Runnable() {
        public void run() {
            try {
                // While downloading is true prefetchSongFile queues nothing; the finally block
                // clears it even when the download throws.
                downloading = true;
                if (downloader == null) {
                    downloader = new HttpClientUtil();
                }
                // The index is recomputed on the worker thread, so the photo fetched is the one
                // after the cover shown when the task runs, not when it was posted.
                int idx = nextCoverIndex();
                String fpath = DataCache.instance.getAlbumPath(playList.get(idx).getUrl(), false);
                downloader.downloadFile(fpath, playList.get(idx).getUrl());
            } catch (Exception e) {
            } finally {
                downloading = false;
            }
        }
    };
    /**
     * Runs on the timerHandler thread. Every 8000 ms it sends what 13 to uiHandler, where
     * MSG_UPDATE_SONG_LIST flips to the next cover, and then schedules itself again;
     * stopDanmakuTimer ends the chain.
     */
    private Runnable danmakuRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!pollingActive) {
                    return;
                }
                uiHandler.sendEmptyMessage(dialogThirteen);
                timerHandler.postDelayed(danmakuRunnable, delayMillis);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private ConfirmDialog lyricRequest = null;
    private RecordApi musicService = null;
    private final int msgLoadComments = 111;
    private final int msgLoadDanmaku = 222;
    private final long danmakuDelay = 5000;
    /**
     * Main-thread handler for the bars: what 111 slides the top and bottom bars out and 222 slides
     * them in. Callers remove pending 111/222 messages before sending new ones so an old timer
     * cannot undo a newer toggle.
     */
    private Handler danmakuHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case msgLoadComments: {
                        slideOutControls();
                        break;
                    }
                    case msgLoadDanmaku: {
                        showPanels();
                        break;
                    }
                }
            }
        }
    };
    private final int requestCodeDanmaku = 65;
    private SongExporter commentRequest;
    ArrayList<AlbumPhoto> fetchedList;
    /**
     * Receives every result posted by the worker threads and handles it on the main thread in
     * dispatchMessage.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            OnlinePlayerActivity.this.dispatchMessage(msg);
        }
    };
    private GroupDialog groupDialog = null;
    private final int msgTen = 10;
    private final int msgEleven = 11;
    private final int msgTwelve = 12;
    private final int cacheSize = 13;
    private final int msgFourteen = 14;
    private final int msgFifteen = 15;
    private final int msgSixteen = 16;
    private final int msgSeventeen = 17;
    private final int msgOneHundredThirteen = 113;
    private final int loginRequestCode = 114;
    /**
     * Main-thread handler and runnable of the barrage polling loop from startPlayPolling;
     * cancelDelayedTask removes the runnable and drops both.
     */
    private Handler delayHandler = null;
    private Runnable delayRunnable = null;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private ConfirmDialog2 loginDialog = null;
    private ConfirmDialog2.ConfirmDialogListener loginDialogListener;

    /**
     * Follow request. A missing, blank or "0" userId asks the viewer to log in first; otherwise a
     * progress dialog whose cancel cancels the task is shown, buildPriviNixMessage runs off the
     * main thread, and postMessageIfActive hands the result code to handleAttentMessage.
     */
    private void startTask() {
        if (isSongIdEmpty()) {
            showLoginRequired();
            return;
        }
        WeakAsyncTask.Builder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.Companion.newBuilder(this);
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> showProgressThenRunPriviNixTask(builder, activity))
                .withAsyncExec(this::buildPriviNixMessageFor)
                .withCallback(OnlinePlayerActivity::postMessageIfActive)
                .start();
    }

    /**
     * Slides the bottom control bar and the top bar back into view over 400 ms. Both animations
     * are built once and reused; onAnimationStart widens the content padding alongside, and
     * onAnimationEnd for showFooterAnimation clears animating and arms the 5000 ms auto-hide.
     */
    private void showPanels() {
        if (animating) {
            return;
        }
        animating = true;

        // Bottom control bar slides up from below.
        if (null == showFooterAnimation) {
            showFooterAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, bottomPadding, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            showFooterAnimation.setDuration(400);
            showFooterAnimation.setAnimationListener(this);
        }
        controlBar.setVisibility(View.VISIBLE);
        // The padding is reset to 0 because slideOutControls leaves the bar with a negative bottom
        // padding that keeps it off screen.
        controlBar.setPadding(0, 0, 0, 0);
        controlBar.startAnimation(showFooterAnimation);

        // Top bar slides down, padded below the status bar.
        if (null == slideOutAnim) {
            slideOutAnim = new TranslateAnimation(0.0f, 0.0f, -footerHeight, 0.0f);
            slideOutAnim.setDuration(400);
            slideOutAnim.setFillAfter(true);
            slideOutAnim.setAnimationListener(this);
        }
        footerBar.setVisibility(View.VISIBLE);
        footerBar.setPadding(0, 0, 0, 0);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // The padding is first cleared and then set to the status bar height, so the title content
        // sits below the status bar once the bar slides back.
        footerBar.setPadding(0, statusBarHeight, 0, 0);
        footerBar.startAnimation(slideOutAnim);
    }

    /**
     * Sends praise item type through unlockFunction: type 0 is the free like and any other value
     * is a paid item from functionItems. It needs the function list and a song id, and a like that
     * NetworkInit already records only shows a warning. The result goes through
     * buildSegmentMessage and postResultIfAlive to handleActionMessage.
     */
    private void downloadSong(final int type) {
        if (functionItems == null || functionItems.size() <= 0 ||
                (songId == null || songId.trim().length() <= 0)) {
            return;
        }
        if (type == 0 && NetworkInit.getInstance().isSupported(
                songId)) {
            MessageHelper.showWarningToast(
                    AppUtils.getStringRes(
                            R.string.supported));
            return;
        }
        WeakAsyncTask.Builder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.Companion.newBuilder(this);
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> showProgressThenRunSegmentTask(builder, activity))
                .withAsyncExec(activity -> buildSegmentMessageFor(type, activity))
                .withCallback(OnlinePlayerActivity::postResultIfAlive)
                .start();
    }

    private void scrollListToTop() {
        if (songListView != null) {
            songListView.setSelection(0);
        }
    }

    /**
     * Static entry point that opens a record by id. prepare chooses between
     * LiveIntent.prepareRecord and openRecord, the id is given to MusicPlayer, the current online
     * player is finished through ActivityStack, and the new screen starts with
     * FLAG_ACTIVITY_REORDER_TO_FRONT and the id in the "rec_id" extra that initActivity reads.
     */
    public static void startWithRecId(Activity activity, String id, boolean prepare) {
        if (activity == null) {
            return;
        }
        if (prepare) {
            LiveIntent.getInstance().prepareRecord(id);
        } else {
            LiveIntent.getInstance().openRecord(id);
        }
        MusicPlayer.getInstance().setRecId(id);
        ActivityStack.getInstance().finishOnlinePlayer();
        Intent intent = new Intent(activity, OnlinePlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("rec_id", id);
        activity.startActivity(intent);
    }

    // Starts a background download of the next song unless it is already cached.
    private void prefetchSongFile(ArrayList<AlbumPhoto> playList) {
        if (playList == null || playList.size() <= 0) {
            return;
        }
        // Only one photo download at a time; the flag is set and cleared by fetchSongRunnable.
        if (downloading) {
            return;
        }
        try {
            int idx = nextCoverIndex();
            String fpath = DataCache.instance.getAlbumPath(playList.get(idx).getUrl(), false);
            // A photo already in the album cache needs no download.
            if (new File(fpath).exists()) {
                return;
            }
            // The HandlerThread is created once and reused, so downloads run one after another on
            // a single thread.
            if (downloadHandler == null) {
                HandlerThread mThread = new HandlerThread("mThread");
                mThread.start();
                downloadHandler = new Handler(mThread.getLooper());
            }
            downloadHandler.post(fetchSongRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Chorus entry: without a token the login page opens with request code 200, with an invalid
     * token it opens with 10000, and only a valid token shows the chorus part chooser.
     * onActivityResult finishes the login dialog activity for 200 and refreshes userId for 10000.
     */
    private void checkLoginAndPlay() {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            ActivityNavigator nav = new ActivityNavigator(this);
            nav.putExtra("start_activity_state", true);
            nav.launch(false, 200);
        } else if (!UserSession.getInstance().isTokenValid(token)) {
            ActivityNavigator nav = new ActivityNavigator(this);
            nav.putExtra("start_activity_state", true);
            nav.launch(true, 10000);
        } else {
            showChorusDialog();
        }
    }

    /**
     * Shows the "please wait" dialog, dim 0.3 and cancelable; cancelling calls onProgressCancel
     * through the callback. A dialog whose context is not this activity or is no longer attached
     * to it is cancelled and replaced.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCallback(this);
        }
        if (loadingDialog.getContext() != this ||
                !loadingDialog.isAttachedTo(this)) {
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCallback(this);
        }
        loadingDialog.getWindow().setDimAmount(0.3f);
        loadingDialog.setCancelable(true);
        loadingDialog.showMessage(AppUtils.getStringRes(R.string.please_waiting));
    }

    /**
     * Loads the album photos on a new thread. The network request is skipped, leaving fetchedList
     * null, when danmakuParser already holds a named source for the same record id with state 0;
     * the photos from parsePartnerList then stay in place.
     */
    private void loadSearchList(final String songId, final String songName, final String name) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentSong != null) {
                    if (danmakuParser != null) {
                        if (danmakuParser.getName() != null && danmakuParser.getName().trim().length() > 0 &&
                                danmakuParser.getRecId() != null && danmakuParser.getRecId().equals(currentSong
                                .getRecId()) && danmakuParser.getState() == 0) {
                            fetchedList = null;
                        } else {
                            fetchedList = loadSongList(songName, currentSong.getRecId());
                        }
                    } else {
                        fetchedList = loadSongList(songName, currentSong.getRecId());
                    }
                }
                // playList is only changed on the main thread, which also reads it for the cover
                // flips; a null fetchedList leaves the list as it was, and the next photo is
                // prefetched either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fetchedList != null) {
                            playList.clear();
                            playList.addAll(fetchedList);
                        }
                        prefetchSongFile(playList);
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * WeakAsyncTask callback for the collect task: nothing happens once the activity is finishing
     * or destroyed; otherwise the progress dialog closes and the result goes to
     * handleActionMessage.
     */
    private static void handleResultMessage(OnlinePlayerActivity act, Message rmsg) {
        if (act.isFinishing() || act.destroyed) {
            return;
        }
        act.dismissProgress();
        act.postToUiThread(rmsg);
    }

    /**
     * Shares the work through ShareManager, created on first use. shareUrl carries the singer name
     * or names built in applySongInfo or collectSongInfo, and playUrl, songName and songId
     * complete the request.
     */
    private void shareSong() {
        if (currentSong == null) return;
        if (shareManager == null) {
            shareManager = new ShareManager(this);
        }
        shareManager.shareOnlineSong(new BridgeRequest(currentSong.getCoverUrl(), 1, shareTitle, shareUrl, currentSong.getAvatarUrl(), playUrl, songName, songId));
    }

    /**
     * Clearing pollingActive makes a run already in progress return without reposting;
     * removeCallbacks drops a run that is only scheduled.
     */
    private void stopDanmakuTimer() {
        pollingActive = false;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(danmakuRunnable);
        }
    }

    /**
     * Opens the song search for the work's song name; a blank name does nothing. The caller has
     * already checked currentSong.
     */
    private void openSongSearch() {
        String keyword = currentSong.getSongName();
        if (keyword != null && keyword.trim().length() > 0) {
            QuerySongActivity.launch(this, keyword, false);
        }
    }

    /**
     * Sends the typed barrage: addLocalSong shows it at once and posts it to the server, the field
     * is cleared, the bars hide after danmakuDelay (5000 ms) and the keyboard closes. Blank input
     * shows a failure toast instead.
     */
    private void sendDanmaku() {
        String text = barrageEdit.getText().toString();
        if (text != null && text.trim().length() > 0) {
            addLocalSong(text);
            if (barrageEdit != null) {
                barrageEdit.setText("");
                danmakuSent = false;
                danmakuHandler.sendEmptyMessageDelayed(msgLoadComments, danmakuDelay);
                KeyboardUtil.hideSoftInput(barrageEdit, this);
            }
        } else {
            MessageHelper.showFailToast("\u8bf7\u8f93\u5165\u5f39\u5e55\u6587\u5b57\uff01");
        }
    }

    /**
     * Collect toggle from the praise panel; pendingAction 1 lets onActivityResult rerun
     * loadSongAsync after the login page returns with request code 101.
     */
    private void loadOnStart() {
        pendingAction = maxPlayIndex;
        String token = UserSession.getInstance().getToken();
        if (null != token && token.length() > 0) {
            loadSongAsync();
        } else {
            showLoginRequired();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Sing entry: a missing or an invalid token both open the login page with request code 10000;
     * a valid token on a non-chorus record calls refreshOwnerActions, which opens the song search
     * or the accompaniment download page.
     */
    private void checkLoginThenLoad() {
        String token = UserSession.getInstance().getToken();
        if (token == null || token.isEmpty()) {
            ActivityNavigator nav = new ActivityNavigator(this);
            nav.putExtra("start_activity_state", true);
            nav.launch(true, 10000);
        } else if (!UserSession.getInstance().isTokenValid(token)) {
            ActivityNavigator nav = new ActivityNavigator(this);
            nav.putExtra("start_activity_state", true);
            nav.launch(true, 10000);
        } else {
            if (!isChorusType()) {
                refreshOwnerActions();
            }
        }
    }

	// Blank finals of the merged pieces take the values of the matching fields of the class's constant table.
	private final int configuredSize = maxItems;

	private final int configuredLimit = delayMillis;

	private final String soloCommentCountFormat = countLabel;

	private final String commentCountFormat = commentLabel;

	private final String chorusCountFormat = chorusLabel;

	private final int[] defaultCovers = backgroundIds;

	/**
	 * False until the first showNextCover; every later flip uses the exit animation.
	 */
	private boolean hasFlipped;

	private boolean isSeekBarDragging;

	private String infoText;

	private int pendingNavType;

	private int duration;

	private String singerName;

	private String partnerName;

	private ImageView singleLoopButton;

	private TextView currentTimeText;

	private TextView totalTimeText;

	private SeekBar seekBar;

	private LinearLayout action_layout;

	private ArrayList<AlbumPhoto> albumPhotos;

	private TextView commentTabText;

	private TextView chorusTabText;

	private ImageView commentButton;

	private View soloHeaderView;

	private ImageView commentTabIndicator;

	private ImageView chorusTabIndicator;

	private View tabSeparator;

	/**
	 * Index into playList of the cover on screen; -1 means no photo is chosen yet, and
	 * nextCoverIndex then starts at 0.
	 */
	private int coverIndex;

	/**
	 * Set after the first cached advance in showNextCover; with a one-photo list it stops later
	 * calls before they flip again.
	 */
	private boolean coverLooped;

	private boolean panelsVisible;

	private boolean supported;

	private ArrayList<RelatedWork> relatedWorks;

	private TipPopup tipPopup;

	private RecordApi recordApi;

	private Handler panelHandler;

	private final int configuredCode = loginRequestCode;

	/**
	 * Opens the login page with request code 101, which onActivityResult answers by resuming
	 * pendingAction.
	 */
	private void openLoginPage() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("start_activity_state", true);
		ActivityNavigator activityNavigator = new ActivityNavigator(this);
		activityNavigator.setExtras(bundle);
		activityNavigator.startForResult(true, 101);
	}

	/**
	 * Switches between the comment tab (1) and the chorus tab (2); the same tab does nothing. A
	 * tab whose list is already held is redrawn by posting what 7 without a page object, which
	 * dispatchMessage treats as the last page; otherwise its first page is fetched
	 * (reloadSecondary for comments, reloadPrimary for chorus).
	 */
	private void setTabType(int type) {
		if (type == pageCount) {
			return;
		}
		pageCount = type;
		updateSongInfoViews();
		if (pageCount == 1) {
			if (commentList != null) {
				uiHandler.sendEmptyMessage(7);
			} else {
				reloadSecondary();
			}
		} else if (chorusItems != null) {
			uiHandler.sendEmptyMessage(7);
		} else {
			reloadPrimary();
		}
	}

	/**
	 * Export check: a progress dialog that can cancel the task is shown, fetchSongData asks the
	 * server for export info off the main thread, and onSongLoaded shows the export action sheet
	 * or an error.
	 */
	private void startPermissionCheck() {
		WeakAsyncTask.Builder<OnlinePlayerActivity, TrackInfo> task = 
				WeakAsyncTask.Companion.runAsync(this);
		OnlinePlayerActivity activity = this;
		
		task.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity1 -> activity1.showProgress(() -> task.cancel()))
            .withAsyncExec(activity2 -> activity.fetchSongData(activity2))
            .withCallback((activity2, playInfo) -> activity.onSongLoaded(activity2, playInfo))
        .start();
	}

	/**
	 * Exports the work's audio from url. Progress callbacks are moved to the main thread and show
	 * the percent only for values 0 to 100; the export itself runs on a new thread in
	 * startDownloadTask, and onComplete registers the file with the media store.
	 */
	private void downloadSong(String url) {
		showProgressWithMessage(null, "开始下载...");
        commentRequest = new SongExporter(new SongExporter.ExportListener() {
                @Override
                public void onProgress(final int percent) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((percent >= 0) && (percent <= 100)) {
                                    updateProgressMessage("下载中..." + percent + "%");
                                } else {
                                    updateProgressMessage("正在下载中...");
                                }
                            }
                        });
                }

                @Override
                public void onComplete(final String path) {
                    runOnUiThread(() -> insertIntoMediaStore(path));
                }
                
                // Registers the exported file in the external audio table of MediaStore and
                // broadcasts a media scan for the new row. DATE_ADDED is in seconds, so the
                // millisecond clock is divided by 1000 (for example 5000 ms gives 5).
                private void insertIntoMediaStore(String path) {
                	dismissProgress();
                    showErrorDialog(null);
                    
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.TITLE, ResourceTextHelper.getStringRes(R.string.app_name));    //资源名称 
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");   //资源类型 
                    values.put(MediaStore.Audio.Media.DATA, path);     //资源路径 
                    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        					values); 
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
            });
        new Thread(() -> startDownloadTask(url)).start();
	}

	/**
	 * Runs off the main thread and asks for the export URL of this record with the viewer's token;
	 * any exception gives null, which startDownloadIfAlive passes on to downloadSong.
	 */
	private String fetchPlayUrl(OnlinePlayerActivity activity) {
		String result;
		try {
			result = getUrlApi().exportRecord(songId,
					UserSession.getInstance().getToken());
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Redraws the list for the current tab. A null or empty list, or no adapter, shows the empty
	 * message (on the comment tab the sort button turns to its disabled image); otherwise the
	 * adapter gets the list and, for comments, the viewer id and whether the viewer owns the work.
	 */
	private void refreshComments() {
		if(pageCount == 1) {
			if(commentList == null) {
				downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
				showEmptyMessage(ResourceTextHelper.getStringRes(R.string.no_comment));
			} else {
				if(commentList.size() <= 0 || listAdapter == null) {
					downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
					showEmptyMessage(ResourceTextHelper.getStringRes(R.string.no_comment));
				} else {
					updateToUpDownIcon();
					listAdapter.setComments(commentList);
					listAdapter.setUserId(userId);
					listAdapter.setOwnFlag(isCurrentSong());
					listAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if(chorusItems == null)  {
				showEmptyMessage(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
			} else {
				if (chorusItems.size() <= 0 || listAdapter == null) {
					showEmptyMessage(ResourceTextHelper.getStringRes(R.string.online_no_other_chorus));
				} else {
					listAdapter.setChorusItems(chorusItems);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Keeps the displayed support count in step with a withdrawn support; increments and
	 * decrements always change it by 1.
	 */
	private void decrementSupportCount() {
		if (currentSong != null) {
			currentSong.setSupportCount(currentSong.getSupportCount() - 1);
			supported = false;
		}
	}

	/**
	 * Runs on the fetchSongInfo worker thread. The old barrages are cleared first, then all
	 * barrages of the record from position 0 are requested; only a reply with code 0 replaces
	 * barrageList, so a failed request leaves the list empty.
	 */
	private void loadBarrages(PlayInfo songWork) {
		if (barrageService == null) {
			barrageService = new BarrageApi();
		}
		clearTempList();
		String recordId = songWork.getRecordId();
		BarrageListResult result = null;
		try {
			result = barrageService.getRecordBarrages(recordId, userId, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null && result.code == 0) {
			barrageList = result.items;
		}
	}

	/**
	 * WeakAsyncTask callback of the export URL task: it starts the export only while the activity
	 * is alive.
	 */
	private static void startDownloadIfAlive(OnlinePlayerActivity activity, String url) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.downloadSong(url);
		}
	}

	/**
	 * Flips the cover. The fallback index is random: Math.random() 0.8374 gives 837, and 837 % 5 =
	 * 2, the third background. If the next photo is already cached, coverIndex advances with
	 * wrap-around and that photo is shown; otherwise the current photo is shown again, so a photo
	 * appears only once it is on disk. The next photo is then prefetched, the new image is written
	 * into the hidden flipper child, and showNext reveals it.
	 */
	private void showNextCover(ArrayList<AlbumPhoto> list) {
		int index = (int) (Math.random() * 1000.0) % defaultCovers.length;
		if (list != null && list.size() > 0) {
			if (isPlaylistItemCached()) {
				if (++coverIndex >= list.size()) {
					coverIndex = 0;
				}
				try {
					loadCoverImage(UrlHelper.Images.getImageUrl(list.get(coverIndex).getUrl(), false), index);
				} catch (Exception e) {
					// a cover that cannot be loaded is skipped
				}
				// With a single photo the flip happens once; later calls return before prefetching
				// and flipping.
				if (coverLooped && list.size() == 1) {
					return;
				}
				coverLooped = true;
			} else {
				int current = coverIndex;
				if (current == -1) {
					loadCoverImage(null, index);
				} else {
					loadCoverImage(UrlHelper.Images.getImageUrl(list.get(current).getUrl(), false), index);
				}
			}
			prefetchSongFile(list);
		} else {
			loadCoverImage(null, index);
		}
		if (hasFlipped) {
			viewFlipper.setOutAnimation(this, R.anim.anim_alpha_exit);
		}
		viewFlipper.showNext();
		viewFlipper.postInvalidate();
		hasFlipped = true;
	}

	/**
	 * progress is a percentage 0 to 100 of the seek bar. Example: 40 on a 200000 ms song gives
	 * 80000 ms, which goes to both MusicPlayer and the lyrics in playerController.
	 */
	private void seekToProgress(int progress) {
		double progressValue = progress;
		double total = MusicPlayer.getInstance().getDuration();
		int position = (int) (progressValue * 1.0 * total / 100.0);
		MusicPlayer.getInstance().seekTo(position);
		playerController.seekTo(position);
	}

	/**
	 * Stores the album as one string of entries "id&url&name&own" joined by "|", for example
	 * "7&u1&Ann&true|9&u2&Bo&false", which parsePartnerList splits again. For the viewer's own
	 * photos the name is the singer or the partner, chosen by matching the photo's work id; other
	 * photos keep their uploader's name.
	 */
	private void saveAlbum(ArrayList<AlbumPhoto> list, String description) {
		if (list != null && list.size() >= 0) {
			String photos = "";
			String name = "";
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isOwn() && list.get(i).getWorkId() != null) {
					String partner = partnerName;
					if (partner != null && partner.trim().length() > 0 && currentSong != null) {
						if (list.get(i).getWorkId().equals(songId)) {
							name = singerName;
						} else if (list.get(i).getWorkId().equals(currentSong.getOwnerId())) {
							name = partnerName;
						}
					} else {
						name = singerName;
					}
				} else {
					name = list.get(i).getUserName();
				}
				if (i == 0) {
					photos = photos + list.get(i).getId() + "&" + list.get(i).getUrl() + "&" + name + "&" + list.get(i).isOwn();
				} else {
					photos = photos + "|" + list.get(i).getId() + "&" + list.get(i).getUrl() + "&" + name + "&" + list.get(i).isOwn();
				}
			}
			// A list whose first or second photo is the viewer's own is stored with flag 1 under
			// the numeric song id; otherwise with flag 0, keyed by the singer name or by singer
			// and partner names joined.
			if (list.size() != 0 && (list.get(0).isOwn() || list.size() > 1 && list.get(1).isOwn())) {
				AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 1);
				AlbumStore.getInstance().insert(new AlbumRecord(ResourceTextHelper.toNumericId(songId), photos, description, 1));
			} else {
				String partner = partnerName;
				if (partner != null && partner.trim().length() > 0) {
					AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 0);
					AlbumStore.getInstance().insert(new AlbumRecord(singerName + partnerName, photos, description, 0));
				} else {
					AlbumStore.getInstance().delete(ResourceTextHelper.toNumericId(songId), 0);
					AlbumStore.getInstance().insert(new AlbumRecord(singerName, photos, description, 0));
				}
			}
		}
	}

	/**
	 * Fills a ChorusInfo from the four arguments in order: songKey, alternateName, ownerId and
	 * seekTime; openChorusPartake passes it as the preset chorus part.
	 */
	private ChorusInfo buildSongItem(String songKey, String imgUrl, String playTime, int seekTime) {
		ChorusInfo songItem = new ChorusInfo();
		songItem.setSongKey(songKey);
		songItem.setAlternateName(imgUrl);
		songItem.setOwnerId(playTime);
		songItem.setSeekTime(seekTime);
		return songItem;
	}

	private void onShareClicked() {
		// Sharing waits until the work's song has arrived.
		if (currentSong != null && currentSong.getSongUrl() != null) {
			shareSong();
			return;
		}
		MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_loading));
	}

	// gives the first barrage still waiting for its id the id returned by the server
	private void updatePendingBarrageId(String barrageId) {
		// Barrages added locally carry the id "-1" until the server answers; handleSendResult
		// calls this with the returned id, and only the first waiting item is updated.
		ArrayList<BarrageItem> list = barrageList;
		if (list != null && list.size() > 0) {
			for (int i = 0; i < barrageList.size(); i++) {
				if ("-1".equals(barrageList.get(i).id)) {
					barrageList.get(i).id = barrageId;
					return;
				}
			}
		}
	}

	/**
	 * Opens the accompaniment download screen in mode 3 with the work's song URL, name and artist.
	 */
	private void openPriviNixDownload() {
		Song song = new Song();
		song.setSongUrl(currentSong.getSongUrl());
		song.setSongName(currentSong.getSongName());
		song.setArtistName(currentSong.getArtistName());
		PriviNixDownloadActivity.Launcher.launchWithMode(3, song, this);
	}

	/**
	 * Pending auto-hide (111) and auto-show (222) messages are removed first so a queued timer
	 * cannot reverse the toggle.
	 */
	private void togglePanels() {
		danmakuHandler.removeMessages(111);
		danmakuHandler.removeMessages(222);
		if (panelsVisible) {
			slideOutControls();
		} else {
			showPanels();
		}
	}

	// The collect state shown on the function panel.
	private void setCollected(boolean collected) {
		isCollected = collected;
		refreshFunctionPanel();
	}

	/**
	 * Only a favorited work needs the layouts locked again.
	 */
	private void refreshLayoutIfFavorited() {
		if (favorited) {
			refreshLayoutState();
		}
	}

	/**
	 * Seven blank labels that showLoading gives the adapter while a list is loading.
	 */
	private ArrayList<String> createEmptyTexts() {
		ArrayList<String> list = new ArrayList<>();
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		list.add("");
		return list;
	}

	/**
	 * WeakAsyncTask callback of the praise data task: the result reaches handleActionMessage only
	 * while the activity is alive.
	 */
	private static void postMessageIfAlive(OnlinePlayerActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.postToUiThread(message);
		}
	}

	/**
	 * Toggles the single-song loop stored under "KURO_OK_SINGLE_SONG_CIRCLE_PLAY" (1 on, 0 off),
	 * switches the icon and shows a short tip at the loop button. The previous and next buttons
	 * and onDestroy reset the value to 0.
	 */
	private void toggleSingleLoop() {
		if (tipPopup == null) {
			tipPopup = new TipPopup(this);
		}
		if (Prefs.getInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0) == 1) {
			Prefs.putInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
			iconFive.setImageResource(R.drawable.online_player_single_off);
			tipPopup.setText("关闭单曲循环");
		} else {
			Prefs.putInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 1);
			iconFive.setImageResource(R.drawable.online_player_single_on);
			tipPopup.setText("开启单曲循环");
		}
		tipPopup.showAt(iconFive);
	}

	/**
	 * Draws the list header for the work. Type 1 shows a single comment title with the solo count
	 * format. Other types show both tabs joined by " | ", with the selected tab in 0xFF333333
	 * (-13421773) and the other in 0xFF999999 (-6710887), and the marker under the selected tab.
	 */
	private void updateSongInfoViews() {
		if (currentSong != null) {
			if (currentSong.getType() == 1) {
				chorusChipView.setVisibility(View.GONE);
				commentPanel.setVisibility(View.VISIBLE);
				commentTipView.setText(soloCommentCountFormat.replace("num", "" + currentSong.getCommentCount()));
				emptyPanel.setVisibility(View.GONE);
				chorusIcon.setVisibility(View.GONE);
				commentIcon.setVisibility(View.GONE);
			} else {
				chorusChipView.setVisibility(View.VISIBLE);
				commentPanel.setVisibility(View.GONE);
				if (pageCount == 1) {
					commentTipView.setText(commentCountFormat.replace("num", "" + currentSong.getCommentCount()) + " | ");
					chorusChipView.setText(chorusCountFormat.replace("num", "" + currentSong.getChorusCount()));
					commentTipView.setTextColor(-13421773);
					chorusChipView.setTextColor(-6710887);
					emptyPanel.setVisibility(View.VISIBLE);
					chorusIcon.setVisibility(View.GONE);
					commentIcon.setVisibility(View.VISIBLE);
				} else {
					commentTipView.setText(commentCountFormat.replace("num", "" + currentSong.getCommentCount()));
					chorusChipView.setText(" | " + chorusCountFormat.replace("num", "" + currentSong.getChorusCount()));
					commentTipView.setTextColor(-6710887);
					chorusChipView.setTextColor(-13421773);
					emptyPanel.setVisibility(View.VISIBLE);
					chorusIcon.setVisibility(View.VISIBLE);
					commentIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Shared RecordApi for all list, detail and export requests, created on first use.
	 */
	private RecordApi getUrlApi() {
		if (recordApi == null) {
			recordApi = new RecordApi();
		}
		return recordApi;
	}

	/**
	 * Runs on its own thread; a failure closes the progress dialog and shows the exception message
	 * on the main thread.
	 */
	private void startDownloadTask(String url) {
		try {
			commentRequest.exportSong(url, songId);
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					showErrorDialog(e.getMessage());
				}
			});
		}
	}

	/**
	 * The free like (index 0) is sent at once; paid items first show a confirmation with their
	 * price.
	 */
	private void onTabSwitched(int type) {
		if (type == 0) {
			downloadSong(type);
		} else {
			showSendPetsDialog(type);
		}
	}

	/**
	 * While the seek bar is dragged the time label follows the thumb: duration 180000 ms at
	 * progress 50 of max 100 shows 90 seconds. Otherwise the player's real position is shown.
	 */
	private void updateCurrentTime() {
		if (isSeekBarDragging) {
			Logger.e("updateCurrTime  isSeekBar  " + isSeekBarDragging);
			int position = duration * progressBar.getProgress() / progressBar.getMax();
			currTimeView.setText(Clock.formatTime(position / 1000));
			currTimeView.postInvalidate();
		} else {
			updateProgressBar();
		}
	}

	/**
	 * Builds the "more" menu whose ids onMenuAction handles. A favorited work offers only the user
	 * space (1), the barrage settings (7) for a matching viewer and the report entry (8);
	 * otherwise like/collect, share, QR code and, when allowed, chorus list, rank, export (owner
	 * only, with a VIP icon) and sing are added.
	 */
	private ArrayList<MenuItem> buildMenuItems() {
        ArrayList<MenuItem> menuList = new ArrayList<>();

        if (currentSong != null) {
            menuList.add(new MenuItem(1,
                    "查看" + currentSong.getUserName() + "的空间"));
        }

        if (!favorited) {
            if (canChorus) {
                menuList.add(new MenuItem(2, "查看更多合唱人"));
            }

            menuList.add(new MenuItem(3, "点赞/收藏"));
            menuList.add(new MenuItem(4, "分享"));
            if (canPriviNix) {
                menuList.add(new MenuItem(5, "查看排行"));
            }

            if (isCurrentSong()) {
                menuList.add(new MenuItem(10, "导出歌曲",
                        R.drawable.menus_vip_icon, 43, 15));
            }

            menuList.add(new MenuItem(9, "二维码"));
            if(flagTen || canChorus) {
                menuList.add(new MenuItem(6, "唱这首歌"));
            }
        }

        if ((userId != null) && (currentSong != null) &&
                userId.equals(currentSong.getSongKey())) {
            menuList.add(new MenuItem(7, "弹幕设置"));
        }

        menuList.add(new MenuItem(8, "举报"));

        return menuList;
    }

	/**
	 * Comment entry; pendingAction 2 reopens the comment input after a login returns with request
	 * code 101.
	 */
	private void onCommentClicked() {
		if (currentSong == null) {
			MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_complete_no_comment));
			return;
		}
		pendingAction = 2;
		String token = UserSession.getInstance().getToken();
		if (token != null && token.length() > 0) {
			showSongCommentDialog();
		} else {
			showLoginRequired();
		}
	}

	/**
	 * Shows the player's position and duration and sets the bar as a percent: 45000 of 180000 ms
	 * gives 25. A zero duration gives 0 instead of dividing by zero.
	 */
	private void updateProgressBar() {
		int position = MusicPlayer.getInstance().getCurrentPosition();
		int total = MusicPlayer.getInstance().getDuration();
		currTimeView.setText(Clock.formatTime(position / 1000));
		durationView.setText(Clock.formatTime(total / 1000));
		int progress = total != 0 ? (int) (position * 1.0F / total * 100.0F) : 0;
		progressBar.setProgress(progress);
	}

	/**
	 * Wraps to 0 when no photo is chosen (-1) or the last photo is current. playList must be
	 * non-null.
	 */
	private int nextCoverIndex() {
		int current = coverIndex;
		// Example with three photos: coverIndex 0 gives 1, coverIndex 2 gives 0, and -1 gives 0.
		return current != -1 && current < playList.size() - 1 ? coverIndex + 1 : 0;
	}

	/**
	 * Opens the rank page unless it is already on top. lyricsUrl is the lookup key; a song already
	 * known to DownloadManager is passed as is, otherwise a Song is built from the work's name,
	 * artist and cover.
	 */
	private void openSongRank() {
        if (currentSong != null) {
            if (ActivityStack.getInstance().getTopActivity().getClass() != SongRankActivity.class) {
                Song songItem = DownloadManager.getInstance()
                                                   .findSong(lyricsUrl);

                if (songItem == null) {
                    songItem = new Song();
                    songItem.setSongUrl(lyricsUrl);
                    songItem.setSongName(currentSong.getSongName());
                    songItem.setArtistName(currentSong.getArtistName());
                    songItem.setCoverUrl(currentSong.getCoverUrl());
                }

                SongRankActivity.launch(this, lyricsUrl, songItem, currentSong.getSongName());
            }
        }
    }

	/**
	 * Locks or unlocks the five action layouts: favorited removes their listeners, dims them to
	 * 0.5 and hides the sort button; otherwise listeners and full alpha return. The sing label
	 * then depends on whether the record is a chorus type.
	 */
	private void refreshLayoutState() {
		if (favorited) {
			findViewById(R.id.support_layout).setOnClickListener(null);
			findViewById(R.id.share_layout).setOnClickListener(null);
			findViewById(R.id.rank_layout).setOnClickListener(null);
			findViewById(R.id.list_layout).setOnClickListener(null);
			findViewById(R.id.privinix_layout).setOnClickListener(null);
			findViewById(R.id.support_layout).setAlpha(0.5F);
			findViewById(R.id.share_layout).setAlpha(0.5F);
			findViewById(R.id.list_layout).setAlpha(0.5F);
			findViewById(R.id.rank_layout).setAlpha(0.5F);
			findViewById(R.id.privinix_layout).setAlpha(0.5F);
			imageThree.setBackgroundResource(R.drawable.want_to_comment_no);
			downloadButton.setVisibility(View.GONE);
		} else {
			findViewById(R.id.support_layout).setOnClickListener(this);
			findViewById(R.id.share_layout).setOnClickListener(this);
			findViewById(R.id.rank_layout).setOnClickListener(this);
			findViewById(R.id.list_layout).setOnClickListener(this);
			findViewById(R.id.privinix_layout).setOnClickListener(this);
			findViewById(R.id.support_layout).setAlpha(1.0F);
			findViewById(R.id.share_layout).setAlpha(1.0F);
			findViewById(R.id.list_layout).setAlpha(1.0F);
			findViewById(R.id.rank_layout).setAlpha(1.0F);
			findViewById(R.id.privinix_layout).setAlpha(1.0F);
			imageThree.setBackgroundResource(R.drawable.want_to_comment);
			downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
			downloadButton.setVisibility(View.VISIBLE);
		}
		if (isChorusType()) {
			privinixButtonText.setText("一起唱");
		} else {
			privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
		}
	}

	/**
	 * Returns a numeric id for the downloaded part: the record id for song type 2, the owner's id
	 * for part 1 when known, otherwise the record id; "0" when no work is loaded.
	 */
	private String getCoverUrl(int type) {
        if (currentSong == null) {
            return "0";
        }

        if (currentSong.getType() == 2) {
            return ResourceTextHelper.toNumericId(songId);
        } else if (type == 1) {
            if (currentSong.getOwnerId() != null) {
                return ResourceTextHelper.toNumericId(currentSong.getOwnerId());
            } else {
                return ResourceTextHelper.toNumericId(songId);
            }
        } else {
            return ResourceTextHelper.toNumericId(songId);
        }
    }

	/**
	 * A blank user id only shows a "not loaded" warning.
	 */
	private void openUserSpace(String spaceUserId) {
		if (spaceUserId != null && spaceUserId.trim().length() > 0) {
			UserSpaceInfoActivity.start(this, spaceUserId);
			return;
		}
		MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_loading_succ));
	}

	private void incrementSupportCount() {
		if (currentSong != null) {
			currentSong.setSupportCount(currentSong.getSupportCount() + 1);
			supported = true;
		}
	}

	/**
	 * Part 1 of a non-type-2 work uses the partner's song key when one exists; every other case
	 * uses the work's own key.
	 */
	private String getTargetSongKey(int type) {
		if (currentSong.getType() == 2) {
			return currentSong.getSongKey();
		}
		if (type == 1) {
			if (currentSong.getPartnerSongKey() != null) {
				return currentSong.getPartnerSongKey();
			}
			return currentSong.getSongKey();
		}
		return currentSong.getSongKey();
	}

	/**
	 * WeakAsyncTask callback of the praise send task: the result reaches handleActionMessage only
	 * while the activity is alive.
	 */
	private static void postResultIfAlive(OnlinePlayerActivity activity, Message message) {
		if (!activity.isFinishing() && !activity.destroyed) {
			activity.dismissProgress();
			activity.postToUiThread(message);
		}
	}

		private int songState;

		/**
		 * Support button: needs a loaded work and a logged-in user, then shows the praise panel,
		 * loading its items first if needed.
		 */
		private void loadInitialData()
		{
				if(currentSong==null)
				{
						MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.song_no_loading_succ));
						return;
				}
				String userId=UserSession.getInstance().getUserId();
				if(userId!=null&&userId.length()>0)
						loadOrFetchData();
				else
						showLoginRequired();
		}

		/**
		 * Merges one extra page. arg1 is the pageCount at request time: 1 appends comments,
		 * updates the comment count and advances commentPageIndex; any other value appends chorus
		 * entries and advances bufferedSeconds. hasMore false marks the tab as ended.
		 */
		private void handleListMessage(Message message)
		{
				if(message==null) return;
				if(message.arg1==1)
				{
						RecordApi.CommentPage commentPage=null;
						if(message.obj instanceof RecordApi.CommentPage)
						{
								commentPage=(RecordApi.CommentPage)message.obj;
								if(currentSong!=null)
										currentSong.setCommentNum(commentPage.commentCount);
								updateSongInfoViews();
						}
						if(commentPage==null) return;
						List<Comment> newComments=commentPage.comments;
						commentsEnd=commentPage.hasMore?false:true;
						if(!newComments.isEmpty())
						{
								if(commentList==null)
										commentList=new ArrayList<>();
								commentList.addAll(newComments);
						}
						commentPageIndex++;
				}
				else
				{
						RecordApi.ChorusPage chorusPage=null;
						if(message.obj instanceof RecordApi.ChorusPage)
								chorusPage=(RecordApi.ChorusPage)message.obj;
						if(chorusPage==null) return;
						List<ChorusInfo> newChorusList=chorusPage.chorusList;
						chorusEnd=chorusPage.hasMore?false:true;
						if(!newChorusList.isEmpty())
						{
								if(chorusItems==null)
										chorusItems=new ArrayList<>();
								chorusItems.addAll(newChorusList);
						}
						bufferedSeconds++;
				}
		}

		/**
		 * Title for the downloaded part: song type 2 always uses the main title, part 1 prefers
		 * the alternate title, everything else uses the main title.
		 */
		private String getSongTitle(int position)
		{
				if(currentSong.getSongType()==2)
						 return currentSong.getTitle();
				if (position == 1) {
						if (currentSong.getAltTitle()!= null )
								return currentSong.getAltTitle();
						else
								return currentSong.getTitle();
				}
				return currentSong.getTitle();
		}

		/**
		 * Runs on its own thread; a non-empty chorus list sets hasChorusList, which stops
		 * startCacheCheck from starting this again.
		 */
		private void saveChorusData()
		{
				try
				{
						ArrayList<Object> chorusList=getUrlApi().getChorusList(StorageUtil.instance.getAccountId());
						if(chorusList!=null&&chorusList.size()>0)
								hasChorusList=true;
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
				}
		}

		/**
		 * Adds offset to the pet score and sets the level to one below the first threshold the new
		 * score is still under. Example: thresholds 100 (level 1), 300 (level 2), 600 (level 3)
		 * and a score of 250 plus 100 gives 350, first under 600, so level 2.
		 */
		private void seekByOffset(int offset)
		{
				if(currentSong!=null)
				{
						currentSong.setPetScore(currentSong.getPetScore()+offset);
						if(cachedTimePoints!=null&&cachedTimePoints.size()>0)
								for(int i=0;i<cachedTimePoints.size();i++)
									if(currentSong.getPetScore()<cachedTimePoints.get(i).getThreshold())
									{ currentSong.setPetLevel(cachedTimePoints.get(i).getLevel()-1) ; break;}
				}
		}

		/**
		 * Artist for the downloaded part, chosen like getSongTitle.
		 */
		private String getSongArtist(int position)
		{
				if(currentSong.getSongType()==2)
						return currentSong.getArtist();
				if (position == 1) {
						if (currentSong.getAltArtist()!= null )
								return currentSong.getAltArtist();
						else
								return currentSong.getArtist();
				}
				return currentSong.getArtist();
		}

		/**
		 * Shows the result of like, collect, share, comment delete and praise requests. Codes that
		 * carry a server message in obj show it, and fall back to a fixed text when it is null or
		 * blank.
		 */
		private void handleActionMessage(Message message)
		{
				switch(message.what)
				{
						case 1:
								String errorMsg=null;
								if(message.obj!=null&&message.obj instanceof String)
										errorMsg=(String)message.obj;
								MessageHelper.showWarningToast(errorMsg==null||errorMsg.trim().length()==0? "网络连接失败，请检查您的网络":errorMsg);
								break;
						case 2:
								LikeHistory.getInstance().add(songId);
								increaseFavCount();
								MessageHelper.showCustomToast("点赞成功",com.app.hero.ui.R.drawable.song_add_one);
								break;
						case 3:
								String msg3=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg3=(String)message.obj;
								MessageHelper.showFailToast(msg3==null||msg3.trim().length()==0?"很遗憾,评赞失败!":msg3);
								break;
						case 4:
								setCollected(true);
								MessageHelper.showCustomToast(getResources().getString(com.app.hero.ui.R.string.favorite_succ),com.app.hero.ui.R.drawable.song_succ);
								break;
						case 5:
								String msg5=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg5=(String)message.obj;
								MessageHelper.showCustomToast(msg5==null||msg5.trim().length()==0?"很遗憾,收藏失败!":msg5,com.app.hero.ui.R.drawable.song_fail);
								break;
						case 6:
								String msg6=null;
								if(message.obj!=null&&message.obj instanceof String)
										msg6=(String)message.obj;
								MessageHelper.showWarningToast(msg6==null||msg6.trim().length()==0?"您已经收藏了，不能重复哦!":msg6);
								break;
						case 7:
								increaseShareCount();
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.share_succ));
								break;
						case 8:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.share_fail));
								break;
						case 9:
								// The comment is removed only when currentIndex is still inside
								// the list; an empty list afterwards shows the no-comment text.
								if(commentList!=null&&commentList.size()>0)
								{
										if(currentIndex<commentList.size())
										{
												commentList.remove(currentIndex);
												listAdapter.setData(commentList);
												listAdapter.notifyDataSetChanged();
												if(commentList==null||commentList.size()==0)
														showEmptyMessage(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.no_comment));
										}
								}
								else
										showEmptyMessage(ResourceTextHelper.getStringRes(com.app.hero.ui.R.string.no_comment));
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.del_succ));
								break;
						case 10:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.del_comment_fail));
								break;
						case 11:
								// arg1 is the praise item's num value put there by
								// buildSegmentMessage.
								seekByOffset(message.arg1);
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.send_pet_succ));
								break;
						case 12:
								String errMsg12=null;
								if(message.obj!=null&&message.obj instanceof String)
										errMsg12=(String)message.obj;
								MessageHelper.showFailToast(errMsg12==null||errMsg12.trim().length()==0?"投票失败":errMsg12);
								break;
						case 13:
								String errMsg13=null;
								if(message.obj!=null&&message.obj instanceof String)
										errMsg13=(String)message.obj;
								MessageHelper.showFailToast(errMsg13==null||errMsg13.trim().length()==0?"钻石不足":errMsg13);
								break;
						case 14:
								refreshFunctionPanel();
								break;
						case 15:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.get_pet_info_fail));
								refreshFunctionPanel();
								break;
						case 16:
								setCollected(false);
								MessageHelper.showSuccessToast("取消收藏");
								break;
						case 17:
								MessageHelper.showFailToast("取消收藏失败");
								break;
						case 18:
								// A session error (-99 from the server) opens the login page
								// unless the login dialog activity is already on top.
								if(ActivityStack.getInstance().getTopActivity().getClass()!=LoginShowDialogActivity.class)
								{
										Logger.e("NewLoginStateCheck  In");
										ActivityNavigator navigator=new ActivityNavigator(this);
										navigator.putExtra("start_activity_state",Boolean.TRUE);
										navigator.start(true,10000);
								}
								break;
						default:break;
				}
		}

		/**
		 * Stops the barrage polling loop; both references are dropped so it is not removed twice.
		 */
		private void cancelDelayedTask()
		{
				if(delayHandler!=null&&delayRunnable!=null)
				{
						delayHandler.removeCallbacks(delayRunnable);
						delayHandler=null;delayRunnable=null;
				}
		}

		/**
		 * Skipped for favorited works. A favor count of 0 leaves the label as it is, so the "1"
		 * from refreshLikeCount stays.
		 */
		private void updateCountViews()
		{
				if(favorited) return;
				if(currentSong!=null)
				{
						if(currentSong.getFavorNum()!=0)
								favCountView.setText(""+currentSong.getFavorNum());
						shareCountView.setText(""+currentSong.getShareNum());
				}
		}

		/**
		 * Praise items come first from a cache that must hold exactly two lists: the items and the
		 * level thresholds. With no cached data they are fetched with a progress dialog and shown
		 * on what 14; with data the chorus check starts and the panel opens at once.
		 */
		private void loadOrFetchData()
		{
				if(baseFunctions==null&&cachedTimePoints==null)
				{
						String cacheKey=CacheKeys.Pet.dataKey(StorageUtil.instance.getAccountId());
						ArrayList<Object> cached=getUrlApi().getCachedPetData(cacheKey);
						if(cached!=null&&cached.size()==2)
						{
								baseFunctions=(ArrayList)cached.get(0);
								cachedTimePoints=(ArrayList)cached.get(1);
						}
				}
				if(baseFunctions==null&&cachedTimePoints==null)
				{
						WeakAsyncTask.Builder<OnlinePlayerActivity, Message> builder=WeakAsyncTask.Companion.runAsync(this);
						OnlinePlayerActivity activity=this;
						builder.withPreExecute((TaskCallback<OnlinePlayerActivity>)
								activity1->showProgressThenRunPlaylistTask(builder, activity1)).withAsyncExec(
								activity2->activity.buildPlaylistMessageFor(activity2)).withCallback(
								(activity1, message)->postMessageIfAlive(activity1, message)).start();
				}
		else {
				startCacheCheck();
				refreshFunctionPanel();
		}
		}

		/**
		 * Loads the first chorus page (page 1, 10 items). Song type 2 passes songId first and the
		 * related id second, others the reverse. If pageCount changed meanwhile nothing is posted;
		 * otherwise null gives 101, a page gives 7, a network error 8 and a data error 9.
		 */
		private void fetchRelatedSongs()
		{
				int currentCount=pageCount;
				try
				{
						String userId=UserSession.getInstance().getUserId();
						if(destroyed) return;
						userId=userId==null||userId.trim().length()<=0?"0":userId;
						RecordApi.ChorusPage chorusPage=null;
						if(currentSong!=null)
						{
								if(currentSong.getSongType()==2)
										chorusPage=getUrlApi().getChorusInfo(songId,currentSong.getRelatedId(),userId,1,10);
								else
										chorusPage=getUrlApi().getChorusInfo(currentSong.getRelatedId(),songId,userId,1,10);
								if(chorusPage!=null)
										chorusItems=chorusPage.chorusList;
						}
						if(pageCount==currentCount)
						{
								if(chorusPage==null)
										uiHandler.sendEmptyMessage(101);
								else
								{
										Message successMsg=uiHandler.obtainMessage();
										successMsg.obj=chorusPage;
										successMsg.what=7;
										uiHandler.sendMessage(successMsg);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(8);
				}
				catch(DataException dataException)
				{
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(9);
				}
		}

		private void clearTempList()
		{
				if(barrageList!=null)
						barrageList.clear();
		}

		private void increaseShareCount()
		{
				if(currentSong!=null)
				{
						currentSong.setShareNum(currentSong.getShareNum()+1);
						shareCountView.setText(""+currentSong.getShareNum());
				}
		}

		/**
		 * Checks the viewer's chorus list once on a background thread.
		 */
		private void startCacheCheck()
		{
				if(hasChorusList) return;new Thread(()->saveChorusData()).start();
		}

		/**
		 * Loads the first comment page: cursor "0", the current sort chorusType, 10 items; results
		 * are posted like those of fetchRelatedSongs.
		 */
		private void fetchComments()
		{
				int currentCount=pageCount;
				try
				{
						RecordApi.CommentPage commentPage=getUrlApi().getSongComments(ResourceTextHelper.parseId(songId),"0",
								chorusType,1,10);
						if(commentPage!=null)
								commentList=commentPage.comments;
						if(pageCount==currentCount)
						{
								if(commentPage==null)
										uiHandler.sendEmptyMessage(101);
								else
								{
										Message successMsg=uiHandler.obtainMessage();
										successMsg.obj=commentPage;
										successMsg.what=7;
										uiHandler.sendMessage(successMsg);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(8);
				}
				catch(DataException dataException)
				{
						if(pageCount==currentCount)
								uiHandler.sendEmptyMessage(9);
				}
		}

		private void resetProgress()
		{
				currentPosition=0;currTimeView.setText(Clock.formatTime(0));
				progressBar.setProgress(0);
		}

		private void updatePanelVisibility()
		{
				if(actionLayout!=null)
				{
						if(playMode==1)
								actionLayout.setVisibility(View.VISIBLE);
						else actionLayout.setVisibility(View.GONE);
				}

		}

		/**
		 * Threshold of the level index + 1, or of the last entry when no level matches; 0 when no
		 * thresholds are loaded. Example with levels 1, 2, 3 at 100, 300, 600: index 1 gives 300
		 * and index 9 gives 600.
		 */
		private int getTimePointForIndex(int index)
		{
				int timePoint=0;
				if(cachedTimePoints!=null&&cachedTimePoints.size()>0)
						for(int i=0;i<cachedTimePoints.size();i++)
						{
								if(cachedTimePoints.get(i).getLevel()==index+1||i==cachedTimePoints.size()-1)
								{
										timePoint=cachedTimePoints.get(i).getThreshold();
										break;
								}
						}
				return timePoint;
		}

		/**
		 * Runs on a worker thread: loads the work, fills the name fields, the cached user infos
		 * and the barrages, and saves the detail. Results go out only while targetSongId still
		 * equals songId, so a work left meanwhile posts nothing: 2 on success, 3 for any
		 * exception.
		 */
		private void fetchSongInfo(String targetSongId)
		{
				try
				{
						String userId=UserSession.getInstance().getUserId();
						if(userId==null||userId.trim().length()<=0)
								userId="0";
						app.player.PlayInfo info=getUrlApi().getPlayInfo(songId,userId);currentSong=info==null?null:info.toWork();
						songState=currentSong.getState();
						applySongInfo(currentSong);
						if(currentSong!=null)
						{
								loadDanmakuSources(currentSong.getPrimaryUrl(),currentSong.getSecondaryUrl());
								loadBarrages(currentSong);
						}
						saveSongInfo(currentSong);
						if(targetSongId!=null&&songId.equals(targetSongId))
								uiHandler.sendEmptyMessage(2);
				}
				catch(Exception exception)
				{
						if(targetSongId!=null&&songId.equals(targetSongId))
								uiHandler.sendEmptyMessage(3);
				}
		}

		/**
		 * Returns the per-work state to its defaults before a new work is loaded; initActivity and
		 * onSongChanged call it. The web view is hidden and its controller dropped, the cover
		 * flipper comes back, the skip button hides and the follow button loses its listener and
		 * shows the default label.
		 */
		private void resetState()
		{
				flagOne=true;flagTwo=true;flagSix=false;favorited=false;
				flagTen=false;canPriviNix=false;canChorus=false;
				flagThirteen=false;pendingAction=0;playMode=1;
				currentPosition=0;durationMs=0;songName=null;artistName2=null;albumName2=null;artistName=null;albumName=null;
				shareUrl=null;playUrl=null;currentSong=null;cachedSongInfo=null;
				lyricsInfo=null;lyricsTransInfo=null;
				PlaybackState.playing=false;
				commentsEnd=false;chorusEnd=false;pendingSongId=null;
				pageCount=1;commentPageIndex=1;
				bufferedSeconds=1;commentList=null;
				chorusItems=null;
				playList.clear();
				lastPosition=-1;

				downloading=false;hasPlayedCycle=false;
				if(webView!=null)
				{
						webView.setVisibility(View.GONE);webController=null;
				}
				ViewFlipper flipper=viewFlipper;
				if(flipper!=null)
						flipper.setVisibility(View.VISIBLE);
				isWebLoaded=false;lastTimeOne=0L;
				if(playTimer!=null)
						playTimer.reset();
				if(skipButton!=null)
						skipButton.setVisibility(View.GONE);
				if(attentButton!=null)
				{
						attentButton.setOnClickListener(null);
						attentState=-1;
						updateFollowButton(-1);
				}
		}

		private void increaseFavCount()
		{
				if(currentSong!=null)
				{
						currentSong.setFavorNum(currentSong.getFavorNum()+1);
						favCountView.setText(""+currentSong.getFavorNum());
				}
		}

		/**
		 * Shows the result of follow, unfollow and group upload requests; codes 10 and 12 mark the
		 * author as followed (1), 17 as not followed (0).
		 */
		private void handleAttentMessage(Message message)
		{
				if(message==null) return;
				switch(message.what)
				{
						case 10:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.home_attent_succ));
								attentState=1;updateFollowButton(1);
								break;
						case 11:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.attent_fail));
								break;
						case 12:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.already_attent));
								attentState=1;updateFollowButton(1);
								break;
						case 13:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.attent_limit));
								break;
						case 14:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.you_no_operation));
								break;
						case 15:
								MessageHelper.showWarningToast(getResources().getString(com.app.hero.ui.R.string.net_error));
								break;
						case 16:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_fail));
								break;
						case 17:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.cancel_attent_succ));
								attentState=0;updateFollowButton(0);
								break;
						case 113:
								MessageHelper.showSuccessToast(getResources().getString(com.app.hero.ui.R.string.space_setting_succ));
								break;
						case 114:
								MessageHelper.showFailToast(getResources().getString(com.app.hero.ui.R.string.home_group_fail));
								break;
						default:break;
				}
		}

		/**
		 * Loads the next chorus page. The reply is posted as what 10 with arg1 set to the tab at
		 * request time, which handleListMessage uses to pick the chorus branch; network errors
		 * give 11, data errors and null replies 12.
		 */
		private void fetchMoreRelated()
		{
				int currentCount=pageCount;
				try
				{
						String userId=UserSession.getInstance().getUserId();
						userId=userId==null||userId.trim().length()<=0?"0":userId;
						RecordApi.ChorusPage chorusPage=null;
						if(currentSong!=null)
						{
								if(currentSong.getSongType()==2)
										chorusPage=getUrlApi().getChorusInfo(songId,currentSong.getRelatedId(),userId,bufferedSeconds+1,10);
								else
										chorusPage=getUrlApi().getChorusInfo(currentSong.getRelatedId(),songId,userId,bufferedSeconds+1,10);
						}
						if(currentCount==pageCount)
						{
								if(chorusPage==null)
										uiHandler.sendEmptyMessage(12);
								else
								{
										Message message=Message.obtain();
										message.what=10;
										message.arg1=currentCount;
										message.obj=chorusPage;
										uiHandler.sendMessage(message);
								}
						}
				}
				catch(NetworkException networkException)
				{
						networkException.printStackTrace();
						if(currentCount==pageCount)
								uiHandler.sendEmptyMessage(11);
				}
				catch(DataException dataException)
				{
						if(currentCount==pageCount)
								uiHandler.sendEmptyMessage(12);
				}
				finally
				{
						// Cleared on the main thread on every exit, failures included, after the page
						// has moved bufferedSeconds, so a later scroll requests the next page.
						uiHandler.post(()->isLoading=false);
				}
		}

		/**
		 * Runs on the main thread. An empty URL shows the fallback cover; otherwise the drawable
		 * comes from DrawableCache or is loaded square at screen width and cached. A load that
		 * returns null also shows the fallback.
		 */
		private void loadCoverImage(String imageUrl,int position)
		{
				if(imageUrl==null||imageUrl.trim().length()<=0)
				{
						setCoverIcon(position);
				}
				else
				{
						Drawable drawable=DrawableCache.getInstance().getDrawable(imageUrl);
						if(drawable==null)
						{
								int width=ScreenAdapter.screenWidth;
								drawable=BitmapLoader.loadDrawable(imageUrl,width,width);
								DrawableCache.getInstance().put(imageUrl,drawable);
						}
						if(drawable!=null)
								setCoverDrawable(drawable);
						else
								setCoverIcon(position);
				}
		}

    /**
     * what codes handled by dispatchMessage. 22 is also sent 500 ms after a share
     * (scheduleDelayedRefresh, onResume) and reloads the comment page; 21 and 20 come from the
     * sort request in loadComments.
     */
    private static final int MSG_GET_SONG_SUCCESS = 1;

    private static final int MSG_GET_RECORD_SUCCESS = 2;

    private static final int MSG_GET_RECORD_FAIL = 3;

    private static final int MSG_UPDATE_PLAY_TIME = 6;

    private static final int MSG_GET_COMMENTS_SUCCESS = 7;

    private static final int MSG_GET_COMMENTS_FAIL = 8;

    private static final int MSG_GET_COMMENTS_RESULT_FAIL = 9;

    private static final int MSG_GET_COMMENTS_NO_DATA = 101;

    private static final int MSG_UPDATE_LIST = 10;

    private static final int MSG_UPDATE_COMMENT_LIST = 20;

    private static final int MSG_COMMENT_LOAD = 11;

    private static final int MSG_COMMENT_LOAD_FAIL = 12;

    private static final int MSG_UPDATE_SONG_LIST = 13;

    private static final int MSG_GET_CHORUS_SUCCESS = 22;

    private static final int MSG_SORT_CHORUS_FAIL = 21;

    private final int defaultMode = modeOne;

    private static final int REQUEST_CODE_BARRAGE_SETTING = 65;

    /**
     * Main-thread handler for the uiHandler codes; nothing runs after the destroyed flag is set.
     */
    private void dispatchMessage(Message msg) {
        if (destroyed) {
            return;
        }
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Cached detail from refreshSongData. A work that is not open (state 0) for a viewer
            // who is not logged in or is not its owner only shows a notice; otherwise playback
            // starts from the cached source without waiting for the server.
            case MSG_GET_SONG_SUCCESS: {
                dismissLoadingDialog();
                String currentUserId = UserSession.getInstance().getUserId();
                updateSongUi();
                refreshLayoutState();
                updateSongInfoPanel();
                if (cachedSongInfo != null) {
                    String ownerId = cachedSongInfo.getUserId();
                    if (cachedSongInfo.getOpenState() == 0 && (currentUserId == null || currentUserId.trim().length() <= 0 || (ownerId != null && !currentUserId.equals(ownerId)))) {
                        showConfirmDialog(ResourceTextHelper.getStringRes(R.string.song_no_support_player));
                    } else {
                        MusicPlayer.getInstance().setSource(cachedSongInfo.getSource());
                        playerController.setDuration(durationMs);
                        playerController.setSongData(songId, cachedSongInfo.getPlayPath());
                        playerController.start();
                    }
                }
                break;
            }
            case MSG_GET_RECORD_SUCCESS:
                dismissLoadingDialog();
                if (currentSong != null) {
                    String currentUserId = UserSession.getInstance().getUserId();
                    String ownerId = currentSong.getUserId();
                    // A work that is not open for this viewer, or has no owner, shows the server's
                    // tip. Status 2 means removed and shows a notice chosen by type; status 1 only
                    // warns.
                    if ((currentSong.getOpenState() == 0 && (currentUserId == null || currentUserId.trim().length() <= 0 || (ownerId != null && !currentUserId.equals(ownerId)))) || ownerId == null) {
                        updateSongInfoUi();
                        showConfirmDialog(currentSong.tip);
                    } else if (currentSong.getStatus() == 2) {
                        updateSongInfoUi();
                        if (currentSong.getType() == 1) {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.rec_del));
                        } else if (currentSong.getType() == 2) {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.org_chorus_rec));
                        } else {
                            showConfirmDialog(ResourceTextHelper.getStringRes(R.string.rec_del));
                        }
                    } else if (currentSong.getStatus() == 1) {
                        MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.load_song_info_fail));
                    } else if (currentSong.getStatus() == 0) {
                        updateSongInfoUi();
                        updateCountViews();
                        updateRecordInfoPanel();
                        attentButton.setOnClickListener(this);
                        attentState = currentSong.followState;
                        updateFollowButton(attentState);
                        updatePriviNixButton();
                        updateSongInfoViews();
                        initWebView();
                        commentList = currentSong.getComments();
                        reloadSecondary();
                        // The player's source is set here only when flagThirteen is still false;
                        // resetState clears it for each work.
                        if (!flagThirteen) {
                            MusicPlayer.getInstance().setSource(currentSong.getSource());
                        }
                        MusicPlayer.getInstance().setRecordInfo(currentSong.getRecordId(), currentSong.getSongId(), currentSong.getType());
                        Logger.kLog("online player--->>> id:" + currentSong.getSongId() + ",name:" + currentSong.getSongName() + ",type:" + currentSong.getSongType());
                        playerController.setRecordData(artistName2, songId, currentSong.getPlayPath(), currentSong.getPlayParams(), currentSong.getSongType());
                        loadSearchList(songId, currentSong.getUserId(), currentSong.getSearchKey());
                        refreshLayoutState();
                    }
                }
                // The list is redrawn after every record reply, including rejected works.
                uiHandler.sendEmptyMessage(MSG_GET_COMMENTS_SUCCESS);
                break;
            case MSG_GET_RECORD_FAIL:
                dismissLoadingDialog();
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                isLoading = false;
                contentLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessage(MSG_GET_COMMENTS_FAIL);
                break;
            case MSG_GET_COMMENTS_SUCCESS:
                hideEmptyText();
                if (pageCount == 1) {
                    // A page object is present only when fetchComments sent it; setTabType and the
                    // record reply send what 7 without one, which counts as the last page.
                    Object data = msg.obj;
                    if (data instanceof app.api.RecordApi.CommentPage) {
                        app.api.RecordApi.CommentPage commentPage = (app.api.RecordApi.CommentPage) data;
                        commentsEnd = !commentPage.hasMore;
                        if (currentSong != null) {
                            currentSong.setCommentCount(commentPage.commentCount);
                        }
                        updateSongInfoViews();
                    } else {
                        commentsEnd = true;
                    }
                } else {
                    Object data = msg.obj;
                    if (data instanceof app.api.RecordApi.ChorusPage) {
                        chorusEnd = !((app.api.RecordApi.ChorusPage) data).hasMore;
                    } else {
                        chorusEnd = true;
                    }
                }
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                // The "more" footer stays in the layout but is invisible once the current tab has
                // no more pages.
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                if (pageCount == 2 && chorusEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                refreshComments();
                break;
            case MSG_GET_COMMENTS_FAIL:
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                }
                emptyText.setText(ResourceTextHelper.getStringRes(R.string.net_error));
                emptyText.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_GET_COMMENTS_RESULT_FAIL:
                emptyText.setVisibility(View.VISIBLE);
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                } else {
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_GET_COMMENTS_NO_DATA:
                emptyText.setVisibility(View.VISIBLE);
                if (pageCount == 1) {
                    downloadButton.setBackgroundResource(R.drawable.online_play_down_no);
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.no_comment));
                } else {
                    emptyText.setText(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case MSG_UPDATE_PLAY_TIME:
                if (flagOne && flagTwo) {
                    // Play time is redrawn only after resetState has set both flags.
                    playerController.updateProgress();
                    updateCurrentTime();
                }
                break;
            case MSG_UPDATE_LIST:
                handleListMessage(msg);
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                if (pageCount == 2 && chorusEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                refreshComments();
                break;
            // Sort result: the request used the other sort value, so chorusType flips only now.
            // Example: chorusType 2 requests sort 1, and on success chorusType becomes 1 and the
            // up icon shows.
            case MSG_UPDATE_COMMENT_LIST:
                hideEmptyText();
                Object commentsObj = msg.obj;
                if (commentsObj instanceof app.api.RecordApi.CommentPage) {
                    app.api.RecordApi.CommentPage commentsList = (app.api.RecordApi.CommentPage) commentsObj;
                    if (currentSong != null) {
                        currentSong.setCommentCount(commentsList.commentCount);
                    }
                    updateSongInfoViews();
                    commentList = commentsList.comments;
                    if (commentsList.hasMore) {
                        commentsEnd = false;
                    } else {
                        commentsEnd = true;
                    }
                }
                isLoading = false;
                messageView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                if (pageCount == 1 && commentsEnd) {
                    contentLayout.setVisibility(View.INVISIBLE);
                }
                if (2 == chorusType) {
                    chorusType = 1;
                    downloadButton.setBackgroundResource(R.drawable.online_play_up);
                } else {
                    chorusType = 2;
                    downloadButton.setBackgroundResource(R.drawable.online_play_down);
                }
                refreshComments();
                break;
            case MSG_COMMENT_LOAD:
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
                isLoading = false;
                showMessage(ResourceTextHelper.getStringRes(R.string.net_error));
                break;
            case MSG_COMMENT_LOAD_FAIL:
                if (pageCount == 1) {
                    MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                    showMessage(ResourceTextHelper.getStringRes(R.string.get_comment_fail));
                } else {
                    MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                    showMessage(ResourceTextHelper.getStringRes(R.string.get_other_chorus_fail));
                }
                isLoading = false;
                break;
            case MSG_UPDATE_SONG_LIST:
                if (flagOne && flagTwo) {
                    showNextCover(playList);
                }
                break;
            case MSG_GET_CHORUS_SUCCESS:
                reloadSecondary();
                break;
            case MSG_SORT_CHORUS_FAIL:
                hideEmptyText();
                MessageHelper.showFailToast(ResourceTextHelper.getStringRes(R.string.OP_sort_fail_promt));
                break;
        }
    }

    /**
     * pageCount is captured before the request, and a result is posted only if pageCount still
     * matches afterwards. A page switch during the request therefore drops the reply instead of
     * filling the wrong list. isLoading is cleared on every path, including exceptions not caught
     * here, by a clear posted from finally that runs on the main thread after the result message.
     */
    private void loadMoreComments() {
        int previousPageNo = pageCount;
        try {
            String lastCommentId = "0";
            // The id of the last comment held is the paging cursor; with no comments it stays "0".
            if (commentList != null) {
                comment.Comment lastComment = commentList.get(commentList.size() - 1);
                lastCommentId = lastComment.getId();
            }
            app.api.RecordApi.CommentPage commentsList = getUrlApi().getSongComments(ResourceTextHelper.toNumericId(songId), lastCommentId, chorusType, commentPageIndex + 1, 10);
            if (previousPageNo == pageCount) {
                if (commentsList == null) {
                    uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD_FAIL);
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_UPDATE_LIST;
                    message.arg1 = previousPageNo;
                    message.obj = commentsList;
                    uiHandler.sendMessage(message);
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
            if (previousPageNo == pageCount) {
                uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD);
            }
        } catch (DataException e) {
            if (previousPageNo == pageCount) {
                uiHandler.sendEmptyMessage(MSG_COMMENT_LOAD_FAIL);
            }
        } finally {
            uiHandler.post(() -> isLoading = false);
        }
    }

    /**
     * The fallback is written into the flipper child that is not on screen, so the following
     * showNext reveals it.
     */
    private void setCoverIcon(int id) {
        View current = viewFlipper.getCurrentView();
        if (current == albumImageOne) {
            albumImageTwo.setImageResource(backgroundIds[id]);
        } else {
            albumImageOne.setImageResource(backgroundIds[id]);
        }
    }

    /**
     * Result of a WeakAsyncTask handed to handleActionMessage on the main thread; null results and
     * destroyed activities are ignored.
     */
    private void postToUiThread(Message message) {
        if (destroyed) {
            return;
        }
        if (message == null) {
            return;
        }
        runOnUiThread(() -> handleActionMessage(message));
    }

    /**
     * Like setCoverIcon, the image goes into the hidden child.
     */
    private void setCoverDrawable(Drawable d) {
        View current = viewFlipper.getCurrentView();
        if (current == albumImageOne) {
            albumImageTwo.setImageDrawable(d);
        } else {
            albumImageOne.setImageDrawable(d);
        }
    }

    /**
     * commentsLoaded = true makes the following onResume skip onSongChanged. The order matters:
     * state is reset before the layout is set, initLayoutListeners creates the footer that
     * initListView adds, and initListView builds playerController before refreshSongData uses it.
     */
    private void initActivity() {
        commentsLoaded = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        songId = getIntent().getStringExtra("rec_id");
        userId = UserSession.getInstance().getUserId();
        new SpannableTextFormatter().setLinkListener(this);
        resetState();
        setContentView(R.layout.online_palyer_layout);
        favorited = LiveIntent.getInstance().contains(songId);
        initViews();
        initLayoutListeners();
        initSlideAnimation();
        initListView();
        refreshLayoutState();
        refreshSongData();
        startPolling();
    }

    /**
     * Clears the adapter, gives it blank labels and shows the loading text while a first page is
     * requested.
     */
    private void showLoading() {
        if (listAdapter != null) {
            listAdapter.setItems(null);
            listAdapter.setLabels(createEmptyTexts());
            listAdapter.notifyDataSetChanged();
        }
        if (pageCount == 1) {
            emptyText.setText(ResourceTextHelper.getStringRes(R.string.loading));
        } else {
            emptyText.setText(ResourceTextHelper.getStringRes(R.string.loading));
        }
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Three labels: one for state 1, one for state 2, and a default for every other value,
     * including -1 after a reset and 0 after an unfollow.
     */
    private void updateFollowButton(int status) {
        if (status == 1) {
            attentButton.setText("\u5df2\u5173\u6ce8");
        } else if (status == 2) {
            attentButton.setText("\u4e92\u76f8\u5173\u6ce8");
        } else {
            attentButton.setText("\u5173\u6ce8");
        }
    }

    /**
     * WeakAsyncTask callback of the follow task: the result reaches handleAttentMessage only while
     * the activity is alive.
     */
    private static void postMessageIfActive(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleAttentMessage(message);
    }

    /**
     * Empties the list and shows message in its place.
     */
    private void showEmptyMessage(String message) {
        if (listAdapter != null) {
            listAdapter.setItems(null);
            listAdapter.notifyDataSetChanged();
        }
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void updateBarrageIcon() {
        if (isBarrageOn) {
            barrageControlButton.setImageResource(R.drawable.show_barrage);
        } else {
            barrageControlButton.setImageResource(R.drawable.sheild_barrage);
        }
    }

    /**
     * Shows the author's status panel from the cached detail; a work without description hides it.
     */
    private void updateSongInfoPanel() {
        if (cachedSongInfo == null || cachedSongInfo.getDescription() == null || cachedSongInfo.getDescription().trim().length() <= 0) {
            bottomBar2.setVisibility(View.GONE);
            return;
        }
        bottomBar2.setVisibility(View.VISIBLE);
        nameText.setText(cachedSongInfo.getNickName());
        descText.setText(cachedSongInfo.getDescription());
        statusTimeView.setText(cachedSongInfo.getTimeText());
    }

    /**
     * Shows the stored single-loop state on the loop icon.
     */
    private void updateSingleCircleIcon() {
        int status = Prefs.getInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        if (iconFive != null) {
            if (status == 1) {
                iconFive.setImageResource(R.drawable.online_player_single_on);
            } else {
                iconFive.setImageResource(R.drawable.online_player_single_off);
            }
        }
    }

    /**
     * Same panel as updateSongInfoPanel, filled from the server's work and also showing its date.
     */
    private void updateRecordInfoPanel() {
        if (currentSong == null || currentSong.getDescription() == null || currentSong.getDescription().trim().length() <= 0) {
            bottomBar2.setVisibility(View.GONE);
            return;
        }
        bottomBar2.setVisibility(View.VISIBLE);
        currentSong.getNickName();
        currentSong.getDescription();
        nameText.setText(currentSong.getNickName());
        dateText.setText(currentSong.date);
        descText.setText(currentSong.getDescription());
        statusTimeView.setText(currentSong.getTimeText());
    }

    /**
     * Configures the barrage view with merging off, a speed factor of 1.2 and overlap rules for
     * keys 1 and 5, then starts the barrage polling loop.
     */
    private void initDanmaku() {
        HashMap<Integer, Boolean> danmakuMap = new HashMap<Integer, Boolean>();
        danmakuMap.put(1, true);
        danmakuMap.put(5, true);
        danmakuConfig = ul.c_2.create();
        danmakuConfig.setMergeEnabled(false).setSpeedFactor(1.2f).setOverlapRules(danmakuMap);
        danmakuView.u(danmakuLoader, danmakuConfig);
        startPlayPolling();
    }

    /***********
     * 引导登录
     *******/
    //登陆提示
    private void showLoginPrompt(String message, int requestCode) {
        //回调监听
        if (loginDialogListener == null) {
            // The listener and the dialog are created once; later calls only change the message.
            // Confirming opens the login page with request code 10000.
            loginDialogListener = new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    ActivityNavigator activityNavigator = new ActivityNavigator(OnlinePlayerActivity.this);
                    activityNavigator.putExtra("start_activity_state", Boolean.TRUE);
                    activityNavigator.start(true, 10000);
                }

                @Override
                public void onCancel(boolean state) {
                }
            };
        }
        if (loginDialog == null) {
            loginDialog = new ConfirmDialog2(OnlinePlayerActivity.this, loginDialogListener, 1);
        }
        loginDialog.setMessage(message);
        loginDialog.setConfirmText("去登录");
        loginDialog.show();
    }

    /**
     * A song id of "-1" means the song is not in the catalogue, so the song search opens instead
     * of the accompaniment download.
     */
    private void refreshOwnerActions() {
        if (currentSong != null && currentSong.getSongId() != null) {
            if ("-1".equals(currentSong.getSongId())) {
                openSongSearch();
            } else {
                openPriviNixDownload();
            }
        }
    }

    /**
     * Follow callback used by the group upload task; same checks as postMessageIfActive.
     */
    private static void postMessageIfActiveAlt(OnlinePlayerActivity activity, Message message) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        activity.dismissProgress();
        activity.handleAttentMessage(message);
    }

    //登录弹窗
    private void showLoginRequired() {
        // Button type 1 is the confirm button, which opens the login page with request code 101.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int type) {
                if (type == 1) {
                    openLoginPage();
                }
            }
        });
        confirmDialog.setTitle(ResourceTextHelper.getStringRes(R.string.dia_prompt_str));
        confirmDialog.setMessage(ResourceTextHelper.getStringRes(R.string.please_login_account));
        confirmDialog.setButtons(ResourceTextHelper.getStringRes(R.string.dia_ok_str), this.getResources().getString(R.string.dia_cancel_str));
        confirmDialog.show();
    }

    /**
     * Watches the visible window frame: the first layout stores the full bottom edge, and when the
     * bottom returns to that value after a change (for example 1920 to 1100 while the keyboard is
     * open, then back to 1920) the comment input is closed. The footer with the "more" text is
     * inflated here for initListView.
     */
    private void initLayoutListeners() {
        final View rootLayout = findViewById(R.id.rootLayout);
        final ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
        // closes the edit panel once the soft keyboard is gone again
        ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastBottom = -1;
            int fullBottom = -1;

            @Override
            public void onGlobalLayout() {
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                if (lastBottom < 0) {
                    lastBottom = rectangle.bottom;
                    fullBottom = lastBottom;
                    return;
                }
                if (lastBottom != rectangle.bottom) {
                    lastBottom = rectangle.bottom;
                    if (lastBottom == fullBottom && editLayout != null) {
                        editLayout.hideInput();
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(l);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_more_view, null);
        contentLayout = (LinearLayout) footerView.findViewById(R.id.moreLayout);
        contentLayout.setVisibility(View.GONE);
        messageView = (TextView) footerView.findViewById(R.id.moreTxt);
        messageView.setOnClickListener(this);
    }

    // 点击菜单
    private void onMenuAction(int id) {
        // Menu ids from buildMenuItems: 1 user space, 2 chorus list, 3 like/collect, 4 share, 5
        // rank, 6 sing, 7 barrage settings, 8 report, 9 QR code, 10 export after a login check and
        // a feature dialog.
        if (id == 1) {
            if (currentSong != null) {
                UserSpaceInfoActivity.launch(this, currentSong.getUserId());
            }
        } else if (id == 2) {
            if (currentSong != null) {
                ChorusPartakeActivity.launch(this, ResourceTextHelper.toNumericId(currentSong.getRecordId()), null, null);
            }
        } else if (id == 3) {
            if (!favorited) {
                loadInitialData();
            }
        } else if (id == 4) {
            if (!favorited) {
                onShareClicked();
            }
        } else if (id == 5) {
            if (!favorited && flagTen) {
                if (!favorited && canChorus) {
                    shareSong();
                } else {
                    openSongRank();
                }
            }
        } else if (id == 6) {
            if (!favorited) {
                if (canPriviNix) {
                    checkLoginThenLoad();
                } else if (canChorus) {
                    checkLoginAndPlay();
                }
            }
        } else if (id == 7) {
            // 弹幕设置
            if (currentSong != null) {
                Intent intent = new Intent(this, BarrageSetupActivity.class);
                intent.putExtra("recId", currentSong.getRecordId());
                startActivityForResult(intent, REQUEST_CODE_BARRAGE_SETTING);
            }
        } else if (id == 8) {
            reportSong();
        } else if (id == 9) {
            Intent intent = new Intent(this, QRCodeActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("familyId", songId);
            startActivity(intent);
        } else if (id == 10) {
            String currentUserId = UserSession.getInstance().getUserId();
            if (currentUserId == null || currentUserId.length() == 0) {
                showLoginRequired();
            } else {
                DialogManager.show(DialogManager.Feature.PlayerExportRecord, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPermissionCheck();
                    }
                });
            }
        }
    }

    //更多菜单
    private void showActionDialog(app.model.TrackInfo info) {
        // Export action sheet for the info returned by the export check.
        new ActionSheet(this, info, this).show();
    }

    /**
     * canPriviNix and canChorus are only ever set to true here and never cleared. When the song is
     * favorited, the sing layout's click listener is removed.
     */
    private void updatePriviNixButton() {
        if (currentSong != null && currentSong.canSing()) {
            // 点歌和合唱按钮
            if (currentSong != null) {
                if (!isChorusType()) {
                    privinixIcon.setImageResource(R.drawable.online_player_need_privinix);
                    if (favorited) {
                        findViewById(R.id.privinix_layout).setOnClickListener(null);
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
                    } else {
                        findViewById(R.id.privinix_layout).setOnClickListener(this);
                        canPriviNix = true;
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.priviNixBtn_str));
                    }
                } else {
                    privinixIcon.setImageResource(R.drawable.online_player_chorus);
                    if (favorited) {
                        findViewById(R.id.privinix_layout).setOnClickListener(null);
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.chorus_btn_str));
                    } else {
                        canChorus = true;
                        privinixButtonText.setText(ResourceTextHelper.getStringRes(R.string.chorus_btn_str));
                    }
                }
            }
        }
        // Rank is enabled when the work is not favorited and lyricsUrl is set and either not "-1"
        // or chorus singing is allowed; the rank layout is dimmed to 0.5 otherwise.
        if (!favorited && lyricsUrl != null && (!lyricsUrl.equals("-1") || canChorus)) {
            flagTen = true;
        }
        if (flagTen) {
            findViewById(R.id.rank_layout).setAlpha(1.0f);
        } else {
            findViewById(R.id.rank_layout).setAlpha(0.5f);
        }
    }

    private final int requestCode = requestCodeLogin;

    private String recordId;

    private String description;

    private LinearLayout listLoadingLayout;

    /**
     * Praise panel callback: position 5 is the collect item placed there by refreshFunctionPanel
     * and toggles the collection; every other position is a like or praise item.
     */
    private void onPlayerStatus(int status) {
        switch (status) {
            case 5:
                if (!favorited) {
                    loadOnStart();
                }
                break;
            default:
                onTabSwitched(status);
                break;
        }
    }

    /****
     * 展示错误信息
     */
    private void showErrorDialog(String errMsg) {
        // A null errMsg is passed to the dialog as is.
        new ErrorDialog(this, errMsg).show();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Header and footer are added before setAdapter, which older ListView versions require.
        // Both paging flags start cleared.
        songListView = (CustomListView) findViewById(R.id.online_player_listView);
        songListView.setOnItemClickListener(this);
        songListView.setOnScrollListener(this);
        songListView.addFooterView(footerView, null, false);
        if (listAdapter == null) {
            listAdapter = new CommentAdapter(this, songListView, this);
        }
        initHeaderView();
        songListView.setAdapter(listAdapter);
        commentsEnd = false;
        chorusEnd = false;
    }

    /**
     * 展示分组选择框，首项为新建分组
     */
    private void showGroupDialog() {
        // Group chooser for an author already followed. The groups are read on the main thread, a
        // "-1" entry for a new group is put first, and the dialog opens at the follow button.
        if (commentPresenter == null) {
            commentPresenter = new AttentionApi();
        }
        if (groupDialog == null) {
            groupDialog = new GroupDialog(this, this);
        }
        ArrayList<GroupInfo> groups = commentPresenter.getGroups();
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.add(0, new GroupInfo("-1", ResourceTextHelper.getStringRes(R.string.new_group), false, 0));
        groupDialog.setGroups(groups);
        groupDialog.build();
        groupDialog.showAt(attentButton);
    }

    /**
     * A like recorded locally shows as "1"; otherwise the label keeps the count set elsewhere.
     */
    private void refreshLikeCount() {
        boolean addAccredit = NetworkInit.getInstance().isPraised(songId);
        if (addAccredit) {//如果点赞了的话就显示
            favCountView.setText("1");
        }
    }

    /**
     * With more than one song in the play list the player moves on and the toast says so;
     * otherwise it only reports the failure.
     */
    private void showLoadFailure() {
        String message;
        if (MusicPlayer.getInstance().getPlayListSize() > 1) {
            message = ResourceTextHelper.getStringRes(R.string.load_song_fail_auto_next);
            MusicPlayer.getInstance().playNext();
        } else {
            message = ResourceTextHelper.getStringRes(R.string.load_song_fail);
        }
        MessageHelper.showWarningToast(message);
    }

    /**
     * Shows the text at once as a barrage at the current position with the waiting id "-1", then
     * sends it when a work is loaded; handleSendResult later sets the real id or reports the
     * failure.
     */
    private void addLocalSong(String songId) {
        if (barrageList == null) {
            barrageList = new ArrayList<BarrageItem>();
        }
        BarrageItem barrageItem = new BarrageItem();
        barrageItem.id = "-1";
        barrageItem.text = songId;
        barrageItem.position = currentPosition;
        barrageList.add(barrageItem);
        addBarrage(barrageItem);
        if (currentSong != null) {
            WeakAsyncTask.Companion.<OnlinePlayerActivity, Message>create(this)
                    .withAsyncExec((context) -> buildSendMessageFor(songId, context))
                    .withCallback((context, message) -> handleSendResult(context, message)).start();
        }
    }

    /***
     * 更新UI播放状态
     */
    private void updatePlayState() {
        // Player states 4 and 5 set playMode 1; state 2 counts as playing and drives the icons,
        // barrages and web page.
        int status = MusicPlayer.getInstance().getPlayState();
        if (status == 4 || status == 5) {
            playMode = 1;
        } else {
            playMode = 2;
        }
        updatePanelVisibility();
        boolean playing = status == 2;
        onPlayStateChanged(playing);
    }

    /**
     * The menu's item id goes straight to onMenuAction.
     */
    private void showSongChooser() {
        ItemSelectListener itemSelectListener = (position) -> onMenuAction(position);
        ActionMenu labelDialog = new ActionMenu(this, itemSelectListener);
        labelDialog.setItems(buildMenuItems());
        labelDialog.show();
    }

    /**
     * Collect toggle with a progress dialog that can cancel it; buildStatusMessage runs off the
     * main thread and handleResultMessage shows the result.
     */
    private void loadSongAsync() {
        WeakAsyncTask.Builder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.Companion.create(this);
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) (context) -> showProgressThenRunStatusTask(builder, context))
                .withAsyncExec((context) -> buildStatusMessageFor(context))
                .withCallback((context, message) -> handleResultMessage(context, message))
                .start();
    }

    /**
     * Fills the name fields from the cached detail and the cached user infos, preferring the user
     * infos. A second singer with a different user id is appended with ",": "Ann" and "Bo" give
     * "Ann,Bo".
     */
    private void collectSongInfo() {
        if (cachedSongInfo != null) {
            recordId = cachedSongInfo.getRecordId();
            albumName = cachedSongInfo.getAlbumName();
            songName = cachedSongInfo.getSongName();
            albumName2 = cachedSongInfo.getAlbumName2();
            playerController.extraInfo = cachedSongInfo.getExtraInfo();
        }
        if (lyricsInfo != null) {
            shareUrl = lyricsInfo.getName();
            artistName = lyricsInfo.getUserId();
        } else if (cachedSongInfo != null) {
            shareUrl = cachedSongInfo.getUserName();
            artistName = cachedSongInfo.getUserId();
        }
        if (lyricsTransInfo != null) {
            artistName2 = lyricsTransInfo.getUserId();
            if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                shareUrl += "," + lyricsTransInfo.getName();
            }
        } else if (cachedSongInfo != null) {
            artistName2 = cachedSongInfo.getSecondUserId();
            if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                shareUrl += "," + cachedSongInfo.getSecondUserName();
            }
        }
    }

    /**
     * Runs off the main thread; any exception gives null, which onSongLoaded reports as a network
     * error.
     */
    private TrackInfo fetchSongData(OnlinePlayerActivity context) {
        TrackInfo result = null;
        try {
            result = getUrlApi().getExportInfo(songId, UserSession.getInstance().getUserId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /***
     * 显示消息
     */
    private void showMessage(String msg) {
        // Replaces the "more" footer content with msg; tapping it retries the page.
        contentLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    /**
     * Builds the list header with cover, controls, barrage input and author panel. The top bar is
     * the title height plus the status bar, padded down by the status bar, and the content gets
     * bottomPadding so it starts above the control bar.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.online_palyer_top_play_item, null);
        skipButton = (ImageView) headerView.findViewById(R.id.skip_Accompany_iv);
        skipButton.setOnClickListener(this);
        albumLayout = (RelativeLayout) headerView.findViewById(R.id.albumLayout);
        playerController = new PlayerController(headerView, this, this, songListView);
        playerController.songId = songId;
        webView = (WebView) headerView.findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
        controlBar = (LinearLayout) headerView.findViewById(R.id.function_panel_layout);
        bottomPadding = ResourceTextHelper.getDimenPixels(R.dimen.dimens_size_45);
        contentContainer = (RelativeLayout) headerView.findViewById(R.id.mulLrcLayout);
        contentContainer.setPadding(contentContainer.getPaddingLeft(), contentContainer.getPaddingTop(), contentContainer.getPaddingRight(), bottomPadding);
        footerBar = (RelativeLayout) headerView.findViewById(R.id.top);
        footerHeight = ResourceTextHelper.getDimenPixels(R.dimen.online_player_title_height);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        footerHeight += statusBarHeight;
        footerBar.getLayoutParams().height = ResourceTextHelper.getDimenPixels(R.dimen.online_player_title_height) + statusBarHeight;
        footerBar.setPadding(0, statusBarHeight, 0, 0);
        songNameView = (TextView) headerView.findViewById(R.id.songNameView);
        artistText = (TextView) headerView.findViewById(R.id.playerUserNameView);
        imageSeven = (ImageView) headerView.findViewById(R.id.userIconIv);
        danmakuView = (DanmakuView) headerView.findViewById(R.id.danmaku_view);
        danmakuView.i(true);
        danmakuView.setCallback(new sl.c_2.d_2() {
            @Override
            public void c() {
                danmakuView.A();
            }

            @Override
            public void d(DanmakuSource danmaku) {

            }

            @Override
            public void a(tl.e_2 timer) {

            }

            @Override
            public void b() {

            }
        });
        initDanmaku();
        barrageEdit = (EditText) headerView.findViewById(R.id.barrage_Edit);
        EditTextHelper.setInputType(barrageEdit, 1);
        EditTextHelper.setImeOptions(barrageEdit, 4);
        EditTextHelper.setOnSendListener(barrageEdit, () -> {
            sendDanmaku();
        });
        barrageControlButton = (ImageView) headerView.findViewById(R.id.barrage_control_btn);
        bottomBar2 = (LinearLayout) headerView.findViewById(R.id.statusLayout);
        bottomBar2.setVisibility(View.GONE);
        nameText = (TextView) headerView.findViewById(R.id.user_name_tv);
        dateText = (TextView) headerView.findViewById(R.id.user_Lv_tv);
        descText = (TextView) headerView.findViewById(R.id.statusTv);
        statusTimeView = (TextView) headerView.findViewById(R.id.statusTimeTv);
        attentButton = (Button) headerView.findViewById(R.id.attent_btn);
        currTimeView = (TextView) headerView.findViewById(R.id.playerCurrTimeView);
        durationView = (TextView) headerView.findViewById(R.id.playerDurationView);
        iconFour = (ImageView) headerView.findViewById(R.id.playerStateBtn);
        iconTwo = (ImageView) headerView.findViewById(R.id.preImgBtn);
        iconThree = (ImageView) headerView.findViewById(R.id.nextImgBtn);
        bottomBar = (LinearLayout) headerView.findViewById(R.id.ll_preImgBtn);
        layoutThree = (LinearLayout) headerView.findViewById(R.id.ll_playerStateBtn);
        layoutFour = (LinearLayout) headerView.findViewById(R.id.ll_nextImgBtn);
        bottomLayout = (LinearLayout) headerView.findViewById(R.id.rl_seek);
        progressBar = (SeekBar) headerView.findViewById(R.id.seekBar);
        layoutOne = (LinearLayout) headerView.findViewById(R.id.lv_single);
        iconFive = (ImageView) headerView.findViewById(R.id.iv_single);
        actionLayout = (LinearLayout) headerView.findViewById(R.id.loadingLayout);
        viewFlipper = (MyViewFlipper) headerView.findViewById(R.id.albumFlipper);
        albumImageOne = (ImageView) headerView.findViewById(R.id.albumImage1);
        albumImageTwo = (ImageView) headerView.findViewById(R.id.albumImage2);
        FrameLayout madAdLayout = (FrameLayout) headerView.findViewById(R.id.madAdLayout);
        FrameLayout mobAdLayout = (FrameLayout) headerView.findViewById(R.id.mobAdLayout);
        commentTipView = (TextView) headerView.findViewById(R.id.commentTipView);
        chorusChipView = (TextView) headerView.findViewById(R.id.chorusChipView);
        imageThree = (ImageView) headerView.findViewById(R.id.toCommentBtn);
        downloadButton = (ImageView) headerView.findViewById(R.id.toUpDownBtn);
        commentPanel = headerView.findViewById(R.id.commentTitleLine);
        chorusIcon = (ImageView) headerView.findViewById(R.id.iv_chorus);
        commentIcon = (ImageView) headerView.findViewById(R.id.iv_comment);
        emptyPanel = headerView.findViewById(R.id.view_line);
        emptyText = (TextView) headerView.findViewById(R.id.listViewMsg);
        headerView.findViewById(R.id.closeBtn).setOnClickListener(this);
        headerView.findViewById(R.id.moreBtn).setOnClickListener(this);
        footerBar.setOnClickListener(this);
        imageSeven.setOnClickListener(this);
        barrageEdit.setOnTouchListener(this);
        barrageControlButton.setOnClickListener(this);
        albumImageOne.setOnClickListener(this);
        albumImageTwo.setOnClickListener(this);
        albumImageOne.setOnTouchListener(this);
        albumImageTwo.setOnTouchListener(this);
        bottomLayout.setOnTouchListener(this);
        progressBar.setOnTouchListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        layoutOne.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        commentTipView.setOnClickListener(this);
        chorusChipView.setOnClickListener(this);
        imageThree.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        songListView.addHeaderView(headerView);
        updateProgressBar();
    }

    /**
     * Fills the name fields and the collect state from the server's work; a second singer with a
     * different user id is appended to shareUrl after ",".
     */
    private void applySongInfo(PlayInfo song) {
        if (song != null) {
            isCollected = song.collected;
            recordId = song.getRecordId();
            albumName = song.getAlbumName();
            songName = song.getSongName();
            albumName2 = song.getAlbumName2();
            description = song.getDescription();
            artistName = song.getUserId();
            artistName2 = song.getSecondUserId();
            playerController.extraInfo = song.getExtraInfo();
            shareUrl = song.getUserName();
            if (song.getSecondUserName() != null && song.getSecondUserName().trim().length() > 0) {
                if (artistName != null && artistName2 != null && !artistName.equals(artistName2)) {
                    shareUrl += "," + song.getSecondUserName();
                }
            }
        }
    }

    /**
     * Export info arrives on the main thread: null is a network error, success opens the action
     * sheet, and a refusal shows its message.
     */
    private void onSongLoaded(OnlinePlayerActivity context, TrackInfo info) {
        if (!context.isFinishing() && !context.destroyed) {
            context.dismissProgress();
            if (info == null) {
                MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.net_error));
            } else if (info.success) {
                context.showActionDialog(info);
            } else {
                // A non-VIP refusal (code 1) carries its text as the VIP hint, not as the server's message.
                new ErrorDialog(this, info.errorMessage != null ? info.errorMessage : info.vipMessage).show();
            }
        }
    }

    /**
     * Builds the praise panel list once: the like item first, then the server items, and the
     * collect item at index 5, or last when fewer than six items exist (two server items give a
     * list of three and the collect item at index 3). Later calls only update the like and collect
     * checks.
     */
    private void refreshFunctionPanel() {
        if (!destroyed && currentSong != null) {
            if (funcAdapter == null) {
                funcAdapter = new PraiseDialog(this, (position) -> {
                    onPlayerStatus(position);
                });
            }
            if (functionItems == null) {
                functionItems = new ArrayList<>();
                functionItems.add(new PetTrack(0, 0, 0, null, NetworkInit.getInstance().isPraised(songId)));
                if (baseFunctions != null && baseFunctions.size() > 0) {
                    functionItems.addAll(baseFunctions);
                }
                //收藏项放在第6个位置，不足6个时放在末尾
                if (functionItems.size() >= 6) {
                    functionItems.add(5, new PetTrack(0, 0, 0, null, isCollected));
                } else {
                    functionItems.add(new PetTrack(0, 0, 0, null, isCollected));
                }
            } else {
                functionItems.get(0).setChecked(NetworkInit.getInstance().isPraised(songId));
                if (functionItems.size() >= 6) {
                    functionItems.get(5).setChecked(isCollected);
                } else {
                    functionItems.get(functionItems.size() - 1).setChecked(isCollected);
                }
            }
            funcAdapter.setData(functionItems, currentSong.getPetScore(), getTimePointForIndex(currentSong.getPanelIndex()), currentSong.getPanelIndex());
            funcAdapter.show();
        }
    }

    /**
     * Down icon for sort 2, up icon for sort 1.
     */
    private void updateToUpDownIcon() {
        if (chorusType == 2) {
            downloadButton.setBackgroundResource(R.drawable.online_play_down);
        } else {
            downloadButton.setBackgroundResource(R.drawable.online_play_up);
        }
    }

    /**
     * Draws title and author from the cached detail. With two or more chorus singers the author
     * line shows their count and opens the chorus list; otherwise it shows the singer names and
     * opens the author's space.
     */
    private void updateSongUi() {
        if (cachedSongInfo != null && cachedSongInfo.getSongName() != null && cachedSongInfo.getSongName().trim().length() > 0) {
            songNameView.setText(cachedSongInfo.getSongName());
        }
        if (cachedSongInfo != null && cachedSongInfo.getChorusCount() >= 2) {
            if (lyricsInfo != null) {
                loadAvatar(imageSeven, lyricsInfo.getAvatar());
            } else if (cachedSongInfo != null) {
                loadAvatar(imageSeven, cachedSongInfo.getUserAvatar());
            }
            artistText.setText(ResourceTextHelper.getStringRes(R.string.detail_look) + "" + cachedSongInfo.getChorusCount() + ResourceTextHelper.getStringRes(R.string.detail_people));
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSong != null && currentSong.getChorusCount() >= 2
                            && lyricsTransInfo != null && lyricsInfo != null) {
                        ChorusPartakeActivity.launch(OnlinePlayerActivity.this, ResourceTextHelper.toNumericId(songId), null, null);
                    }
                }
            });
        } else {
            if (lyricsInfo != null) {
                loadAvatar(imageSeven, lyricsInfo.getAvatar());
            } else if (cachedSongInfo != null) {
                loadAvatar(imageSeven, cachedSongInfo.getUserAvatar());
            }
            if (shareUrl != null && shareUrl.trim().length() > 0) {
                artistText.setText(ResourceTextHelper.getStringRes(R.string.song) + ":" + shareUrl);
            }
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds playList from the stored string made by saveAlbum. Entries split on "|" and then
     * "&", and only those with at least four parts are used: "7&u1&Ann&true" gives photo id 7, URL
     * u1, name Ann, own true.
     */
    private void parsePartnerList() {
        playList.clear();
        if (danmakuParser != null) {
            String parnerList = danmakuParser.getPartnerList();
            String[] partners = parnerList.split("\\|");
            if (partners != null && partners.length > 0) {
                for (int i = 0; i < partners.length; i++) {
                    if (partners[i] != null) {
                        String[] data = partners[i].split("&");
                        if (data != null && data.length >= 4) {
                            AlbumPhoto albumPhoto = new AlbumPhoto(data[0], data[1], null, data[2], Boolean.parseBoolean(data[3]));
                            playList.add(albumPhoto);
                        }
                    }
                }
            }
        }
        prefetchSongFile(playList);
    }

    /**
     * The web page is loaded only for works with web content; its callbacks (onResult, onError)
     * report readiness.
     */
    private void initWebView() {
        if (currentSong != null && currentSong.hasWebContent() && webView != null) {
            webController = new WebViewController(this, webView, currentSong.getWebUrl());
            webController.setButtonCallback(this);
            webController.reloadUrl();
        }
    }

    /**
     * Like updateSongUi, filled from the server's work.
     */
    private void updateSongInfoUi() {
        if (currentSong != null && songName != null && songName.trim().length() > 0) {
            songNameView.setText(songName);
        }
        if (currentSong != null && currentSong.getChorusCount() >= 2) {
            if (currentSong != null) {
                loadAvatar(imageSeven, currentSong.getUserAvatar());
                artistText.setText(ResourceTextHelper.getStringRes(R.string.detail_look) + "" + currentSong.getChorusCount() + ResourceTextHelper.getStringRes(R.string.detail_people));
                artistText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentSong != null && currentSong.getChorusCount() >= 2) {
                            ChorusPartakeActivity.launch(OnlinePlayerActivity.this, ResourceTextHelper.toNumericId(songId), null, null);
                        }
                    }
                });
            }
        } else {
            if (currentSong != null) {
                loadAvatar(imageSeven, currentSong.getUserAvatar());
            }
            if (shareUrl != null && shareUrl.trim().length() > 0) {
                artistText.setText(ResourceTextHelper.getStringRes(R.string.song) + ":" + shareUrl);
            }
            artistText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentSong != null) {
                        UserSpaceInfoActivity.launch(OnlinePlayerActivity.this, currentSong.getUserId());
                    }
                }
            });
        }
    }

    private final int pollDelay = delayMillis;

    private final int stepCount = stepEighteen;

    private boolean isPrepared;

    private String recordUrl;

    private boolean hasCachedDetail;

    private String shareTitle;

    private TextView shareCountView;

    private ImageView playPauseIcon;

    private LinearLayout headerLayout;

    private ShareManager shareManager;

    /**
     * Starts the chorus tab from its first page on a new thread.
     */
    private void reloadPrimary() {
        showLoading();
        chorusEnd = false;
        bufferedSeconds = 1;
        if (currentSong == null) {
            return;
        }
        new Thread(() -> fetchRelatedSongs()).start();
    }

    /**
     * Reports the record (or "0" when none is loaded) with report type 3.
     */
    private void reportSong() {
        ReportHelper reporter = new ReportHelper(this);
        String subjectId = currentSong != null ? currentSong.getRecordId() : "0";
        reporter.setReportInfo(userId, subjectId, 3, 0, "0", "0", "", "");
        reporter.showReasonDialog();
    }

    // Every 100 ms, shows the barrage items that are within 500 ms of the playback position.
    private void startPlayPolling() {
        delayHandler = new Handler(Looper.getMainLooper());
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                if (danmakuEnabled && barrageList != null && barrageList.size() > 0) {
                    try {
                        for (int i = 0; i < barrageList.size(); i++) {
                            BarrageItem item = barrageList.get(i);
                            if (item != null) {
                                DanmakuSource source = item.danmaku;
                                // A barrage whose view item expired is unlinked so it can show
                                // again when playback comes back to its position, for example
                                // after seeking. An item at 12000 ms is added while the position
                                // lies between 11500 and 12500 ms.
                                if (source != null && source.sourceId != -1 && source.isExpired()) {
                                    item.danmaku = null;
                                }
                                if (Math.abs(item.position - currentPosition) <= 500L && item.danmaku == null) {
                                    addBarrage(item);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                delayHandler.postDelayed(delayRunnable, 100L);
            }
        };
        delayHandler.postDelayed(delayRunnable, 100L);
    }

    /**
     * Binds the action bar under the player and wires its five layouts.
     */
    private void initViews() {
        favCountView = findViewById(R.id.support_tv);
        shareCountView = findViewById(R.id.share_tv);
        privinixButtonText = findViewById(R.id.privinix_tv);
        privinixIcon = findViewById(R.id.privinix_iv);
        findViewById(R.id.support_layout).setOnClickListener(this);
        findViewById(R.id.share_layout).setOnClickListener(this);
        findViewById(R.id.rank_layout).setOnClickListener(this);
        findViewById(R.id.list_layout).setOnClickListener(this);
        findViewById(R.id.privinix_layout).setOnClickListener(this);
        editLayout = findViewById(R.id.editlayout);
    }

    /**
     * Starts the comment tab from its first page on a new thread.
     */
    private void reloadSecondary() {
        showLoading();
        commentsEnd = false;
        commentPageIndex = 1;
        if (currentSong == null) {
            return;
        }
        new Thread(() -> fetchComments()).start();
    }

    /**
     * Notice for a work that cannot be played. Only one notice is shown at a time. A work already
     * in the play list marks the screen favorited; otherwise it is added and saved for the time of
     * the dialog, and confirming removes it again.
     */
    private void showConfirmDialog(String message) {
        if (lyricRequest != null && lyricRequest.isShowing()) {
            return;
        }
        final boolean inPlayList = MusicPlayer.getInstance().containsSong(songId);
        if (inPlayList) {
            favorited = true;
            refreshLayoutState();
        } else {
            MusicPlayer.getInstance().addSong(songId);
            MusicPlayer.getInstance().savePlayList();
        }
        lyricRequest = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (which == 1) {
                    if (!inPlayList) {
                        removeFromPlayList();
                    }
                }
            }

        });
        lyricRequest.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        lyricRequest.setMessage(message);
        lyricRequest.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), null);
        lyricRequest.show();
    }

    /**
     * Opens the accompaniment download for chorus part index (1 or 2). Record type 2 always
     * downloads the audio; otherwise part 1 downloads the accompaniment and part 2 the audio.
     */
    private void startPriviNixDownload(int index) {
        SongDownloadInfo item = new SongDownloadInfo();
        item.coverUrl = getCoverUrl(index);
        item.displayName = getTargetSongKey(index);
        item.setOriginalId(currentSong.getOriginalId());
        item.songTitle = getSongTitle(index);
        item.chorusFlag = "1";
        item.songName = currentSong.getSongName();
        item.progress = 0;
        item.singerName = currentSong.getSingerName();
        item.localPath = null;
        item.artistName = getSongArtist(index);
        if (currentSong.getRecordType() == 2) {
            item.audioUrl = currentSong.getAudioUrl();
        } else if (index == 1) {
            item.audioUrl = currentSong.getAccompanyUrl();
        } else if (index == 2) {
            item.audioUrl = currentSong.getAudioUrl();
        }
        item.privinixId = currentSong.getPriviNixId();
        item.midiUrl = currentSong.getMidiUrl();
        item.songLength = currentSong.getSongLength();
        item.fromType = 2;
        item.lyricUrl = currentSong.getLyricUrl();
        Logger.getInstance().debugLog("歌词url " + currentSong.getLyricUrl());
        PriviNixDownloadActivity.Launcher.launchWithSongInfo(item, this);
    }

    /** Takes this work off the play list again (it was added for the dialog) and stores the list. */
    private void removeFromPlayList() {
        // The list is copied and walked backwards so removing an item does not shift the ones
        // still to check.
        List<RandomSong> songs = new ArrayList<>(MusicPlayer.getInstance().getPlayList());
        for (int i = songs.size() - 1; i >= 0; i--) {
            RandomSong song = songs.get(i);
            if (songId != null && (songId.equals(song.getId()) || songId.equals(song.getSongId()))) {
                songs.remove(i);
            }
        }
        MusicPlayer.getInstance().setPlayList(songs);
        MusicPlayer.getInstance().savePlayList();
    }

    /**
     * Puts every view back to its loading state before a new work is loaded: loading titles,
     * default covers, zero counts and times, the pause icon, an empty list scrolled to the top.
     */
    private void resetViews() {
        artistText.setText(AppUtils.getStringRes(R.string.loading));
        songNameView.setText(AppUtils.getStringRes(R.string.loading));
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (albumImageOne != null) {
            albumImageOne.setImageResource(R.drawable.online_player_bg1);
        }
        if (albumImageTwo != null) {
            albumImageTwo.setImageResource(R.drawable.online_player_bg2);
        }
        if (viewFlipper != null) {
            viewFlipper.showNext();
            viewFlipper.postInvalidate();
        }
        playerController.reset();
        if (favCountView != null) {
            favCountView.setText("0");
        }
        if (shareCountView != null) {
            shareCountView.setText("0");
        }
        if (iconFour != null) {
            iconFour.setImageResource(R.drawable.online_player_pause);
        }
        if (currTimeView != null) {
            currTimeView.setText("00:00");
        }
        if (durationView != null) {
            durationView.setText("00:00");
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (commentTipView != null) {
            commentTipView.setText(commentLabel.replace("num", "0"));
        }
        if (chorusChipView != null) {
            chorusChipView.setText(chorusLabel.replace("num", "0"));
            chorusChipView.setVisibility(View.GONE);
        }
        if (commentPanel != null) {
            commentPanel.setVisibility(View.VISIBLE);
        }
        if (emptyPanel != null) {
            emptyPanel.setVisibility(View.GONE);
        }
        if (chorusIcon != null) {
            chorusIcon.setVisibility(View.GONE);
        }
        if (commentIcon != null) {
            commentIcon.setVisibility(View.GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(AppUtils.getStringRes(R.string.loading));
        }
        if (listAdapter != null) {
            listAdapter.setComments(null);
            listAdapter.setHotComments(null);
            listAdapter.notifyDataSetChanged();
        }
        if (songListView != null) {
            songListView.setSelection(0);
        }
        refreshLayoutState();
    }

    /**
     * Cached detail is shown first through what 1, so playback can start at once; the fresh detail
     * is requested afterwards either way.
     */
    private void refreshSongData() {
        refreshLikeCount();
        loadCachedSongInfo();
        if (cachedSongInfo != null) {
            hasCachedDetail = true;
            songType = cachedSongInfo.getSongType();
            loadDanmakuSources(cachedSongInfo.getSourceUrl(), cachedSongInfo.getSourceId());
            collectSongInfo();
            uiHandler.sendEmptyMessage(1);
        }
        loadSongAsync(songId);
    }

    /**
     * Deletes the comment at currentIndex after confirmation; the result codes 9 and 10 go to
     * handleActionMessage.
     */
    private void showClearCommentDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, new DialogClickListener() {
            @Override
            public void onClick(int which) {
                if (which != 1) {
                    return;
                }
                WeakAsyncTask.Builder<OnlinePlayerActivity, Message> task = WeakAsyncTask.Companion.runAsync(OnlinePlayerActivity.this);
                task.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> activity.showProgress(() -> task.cancel()))
                        .withAsyncExec(activity -> buildFavoriteMessage())
                        .withCallback((activity, message) -> {
                            if (!activity.isFinishing() && !activity.destroyed) {
                                activity.dismissProgress();
                                activity.postToUiThread(message);
                            }
                        }).start();
            }
        });
        dialog.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        dialog.setMessage(getResources().getString(R.string.clear_comment));
        dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
        dialog.show();
    }

    /**
     * Caches the work's detail and its singers, and updates the player's title when it plays this
     * work. A user whose name differs from the cached one is updated.
     */
    private void saveSongInfo(PlayInfo info) {
        if (info == null) return;
        SongDetail detail = new SongDetail();
        detail.setSongId(songId);
        detail.setAudioUrl(info.getAudioUrl());
        detail.setSongName(info.getSongName());
        detail.setOriginalId(info.getOriginalId());
        detail.setUserId(info.getUserId());
        detail.setPartnerId(info.getPartnerId());
        detail.setSingerName(info.getSingerName());
        detail.setRecordType(info.getRecordType());
        detail.setPriviNixId(info.getPriviNixId());
        detail.setRecordTime(info.getRecordTime());
        detail.setSongLength(info.getSongLength());
        detail.setLyricUrl(info.getLyricUrl());
        detail.setLyricType(info.getLyricType());
        detail.setNickname(info.getNickname());
        detail.setAvatarUrl(info.getAvatarUrl());
        detail.setLikeCount(info.getLikeCount());
        detail.setPlayCount(info.getPlayCount());
        detail.setDescription(info.getDescription());
        if (info.getPartnerId() != null && info.getPartnerId().trim().length() > 0) {
            detail.setPartnerNickname(info.getPartnerNickname());
            detail.setPartnerAvatarUrl(info.getPartnerAvatarUrl());
        }
        detail.setVideoUrl(info.getVideoUrl());
        detail.setFavorited(favorited);
        NetworkInit.getInstance().saveSongDetail(detail);
        String playingSongId = MusicPlayer.getInstance().getCurrentSongId();
        if (playingSongId != null && detail.getSongId() != null && playingSongId.equals(detail.getSongId())) {
            MusicPlayer.getInstance().updateSongInfo(detail.getSongName(), detail.getNickname());
        }
        LyricsInfo lyrics = new LyricsInfo();
        lyrics.setUserId(info.getUserId());
        lyrics.setNickname(info.getNickname());
        lyrics.setAvatarUrl(info.getAvatarUrl());
        NetworkInit.getInstance().saveUser(lyrics);
        if (lyricsInfo != null) {
            String name = lyricsInfo.getNickname();
            String newName = info.getNickname();
            if (newName != null && !newName.equals(name)) {
                NetworkInit.getInstance().updateUser(info.getUserId(), newName, info.getAvatarUrl());
            }
        }
        if (info.getPartnerId() != null && info.getPartnerId().trim().length() > 0) {
            LyricsInfo transInfo = new LyricsInfo();
            transInfo.setUserId(info.getPartnerId());
            transInfo.setNickname(info.getPartnerNickname());
            transInfo.setAvatarUrl(info.getPartnerAvatarUrl());
            NetworkInit.getInstance().saveUser(transInfo);
            if (lyricsTransInfo != null) {
                String name2 = lyricsTransInfo.getNickname();
                String newName2 = info.getPartnerNickname();
                if (newName2 != null && !newName2.equals(name2)) {
                    NetworkInit.getInstance().updateUser(info.getPartnerId(), newName2, info.getPartnerAvatarUrl());
                }
            }
        }
    }

    private void loadSongAsync(String id) {
        new Thread(() -> fetchSongInfo(id)).start();
    }

    /**
     * Chorus part chooser: items 1 and 2 go to routeTabType.
     */
    private void showChorusDialog() {
        if (chorusDialog != null) {
            chorusDialog.dismiss();
            chorusDialog = null;
        }
        chorusDialog = new ActionMenu(this, index -> routeTabType(index));
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(1, AppUtils.getStringRes(R.string.dialog_chorus_two)));
        items.add(new MenuItem(2, AppUtils.getStringRes(R.string.dialog_chorus_many)));
        chorusDialog.setItems(items);
        chorusDialog.show();
    }

    /**
     * Record types 2 and 3 count as chorus.
     */
    private boolean isChorusType() {
        if (currentSong == null) return false;
        return currentSong.getRecordType() == 2 || currentSong.getRecordType() == 3;
    }

    /**
     * Next chorus page, unless the tab ended or a request is running.
     */
    private void tryLoadComments() {
        if (currentSong == null) return;
        if (chorusEnd || isLoading) return;
        isLoading = true;
        new Thread(() -> fetchMoreRelated()).start();
    }

    /**
     * Shows the mid-skip button inside a skip range and hides it outside.
     */
    private void updateSkipButton(int progress) {
        if (skipButton == null) return;
        if (isInSkipRange(progress)) {
            skipButton.setImageResource(R.drawable.skip_mid_click);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a like (index 0, function id 0) or a praise item. Codes: -99 gives 18 (login); for the
     * like 0 gives 2 and others 3; for items 0 gives 11 with the item's num in arg1, 3 gives 13
     * and others 12. A null reply gives 3 or 12, an exception 1.
     */
    private Message buildSegmentMessage(int index) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ApiResult result = getUrlApi().unlockFunction(songId, UserSession.getInstance().getUserId(), index == 0 ? 0 : functionItems.get(index).getId(), artistName);
            if (result != null) {
                if (result.code == -99) {
                    msg.what = 18;
                } else {
                    if (result.message != null && result.message.trim().length() > 0) {
                        msg.obj = result.message;
                    }
                    if (index == 0) {
                        if (result.code == 0) {
                            msg.what = 2;
                        } else {
                            msg.what = 3;
                        }
                    } else {
                        if (result.code == 0) {
                            msg.what = 11;
                            msg.arg1 = functionItems.get(index).getNum();
                        } else if (result.code == 3) {
                            msg.what = 13;
                        } else {
                            msg.what = 12;
                        }
                    }
                }
            } else if (index == 0) {
                msg.what = 3;
            } else {
                msg.what = 12;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    /**
     * True only when the photo after the current cover is on disk; any failure counts as not
     * cached.
     */
    private boolean isPlaylistItemCached() {
        boolean cached = false;
        try {
            String path = DataCache.instance.getAlbumPathByUrl(playList.get(nextCoverIndex()).getUrl(), false);
            File file = new File(path);
            cached = file.exists();
        } catch (Exception e) {
        }
        return cached;
    }

    /**
     * Next comment page, unless the tab ended, a request is running or the empty message is
     * showing.
     */
    private void tryLoadDetail() {
        if (currentSong == null) return;
        if (commentsEnd || isLoading) return;
        if (emptyText != null && emptyText.getVisibility() == View.VISIBLE) return;
        isLoading = true;
        new Thread(() -> loadMoreComments()).start();
    }

    /**
     * Follow or unfollow the author (artistName). Unfollow codes -1, 0, 1 give 15, 17, 16; follow
     * code 0 gives 10, and other codes not handled by SessionManager give 15, 11, 12, 13 or 14. A
     * null follow reply gives 11.
     */
    private Message buildPriviNixMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        if (commentPresenter == null) {
            commentPresenter = new AttentionApi();
        }
        if (attentState == 1 || attentState == 2) {
            String result = commentPresenter.cancelAttention(userId, artistName, artistName);
            int code = Integer.parseInt(result);
            if (code == -1) {
                msg.what = 15;
            } else if (code == 0) {
                msg.what = 17;
            } else if (code == 1) {
                msg.what = 16;
            }
        } else {
            ApiResult result = commentPresenter.addAttention(userId, artistName);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = 10;
                } else if (!SessionManager.getInstance().handleError(result)) {
                    if (result.code == -1) {
                        msg.what = 15;
                    } else if (result.code == 1) {
                        msg.what = 11;
                    } else if (result.code == 2) {
                        msg.what = 12;
                    } else if (result.code == 3) {
                        msg.what = 13;
                    } else if (result.code == 4) {
                        msg.what = 14;
                    }
                }
            } else {
                msg.what = 11;
            }
        }
        return msg;
    }

    /**
     * True when no user is logged in: null, blank or "0".
     */
    private boolean isSongIdEmpty() {
        return userId == null || userId.trim().length() == 0 || "0".equals(userId);
    }

    private void loadCachedSongInfo() {
        cachedSongInfo = NetworkInit.getInstance().getSongDetail(songId);
    }

    /**
     * Pending runs are removed before posting so repeated calls keep only one timer chain.
     */
    private void startPolling() {
        pollingActive = true;
        if (timerHandler == null) {
            HandlerThread thread = new HandlerThread("myThread");
            thread.start();
            timerHandler = new Handler(thread.getLooper());
        } else {
            timerHandler.removeCallbacks(danmakuRunnable);
        }
        timerHandler.post(danmakuRunnable);
    }

    /**
     * Group upload; success gives 113 and failure or any exception 114.
     */
    private Message buildUploadMessage(ArrayList<String> uris) {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            boolean success = commentPresenter.upload(uris, artistName);
            if (success) {
                msg.what = 113;
            } else {
                msg.what = 114;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 114;
        }
        return msg;
    }

    /**
     * True when the logged-in viewer owns the work.
     */
    private boolean isCurrentSong() {
        if (userId != null && currentSong != null && currentSong.getUserId() != null && userId.trim().equals(currentSong.getUserId())) {
            return true;
        }
        return false;
    }

    /**
     * Sort request: it asks for the sort that is not active (chorusType 2 asks 1), posts 20 with
     * the page or 21 on null and errors, and drops the reply if the tab changed.
     */
    private void loadComments() {
        emptyText.setText(AppUtils.getStringRes(R.string.OP_sorting_waiting));
        emptyText.setVisibility(View.VISIBLE);
        commentsEnd = false;
        commentPageIndex = 1;
        if (currentSong == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int requestPage = pageCount;
                int songType = 2 == chorusType ? 1 : 2;
                try {
                    RecordApi.CommentPage younglist = getUrlApi().getSongComments(AppUtils.toNumericId(songId), "0", songType, 1, 10);
                    if (pageCount == requestPage) {
                        if (younglist == null) {
                            uiHandler.sendEmptyMessage(21);
                        } else {
                            Message msg = uiHandler.obtainMessage();
                            msg.obj = younglist;
                            msg.what = 20;
                            uiHandler.sendMessage(msg);
                        }
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    if (pageCount == requestPage) {
                        uiHandler.sendEmptyMessage(21);
                    }
                } catch (DataException e) {
                    if (pageCount == requestPage) {
                        uiHandler.sendEmptyMessage(21);
                    }
                }
            }
        }).start();
    }

    private EditLayoutView editLayoutView;

    // Page codes: 1 comment and 2 chorus, as pageCount uses them; the others follow in order.
    private final int pageComment = 1;

    private final int pageGift = 3;

    private final int pageLyric = 4;

    private final int pageChorus = 2;

    private final int pageDetail = 5;

    private boolean isFirstResume;

    private boolean isLyricShown;

    private boolean isFullScreen;

    private boolean isSeeking;

    private String coverUrl;

    private int commentCount;

    private boolean webPageReady;

    private TextView titleView;

    private LinearLayout giftLayout;

    private LinearLayout commentLayout;

    private int albumIndex;

    private long skipPreludeEnd;

    private long skipRangeEnd;

    private boolean keepControlsVisible;

    private final int barrageLimit = maxItems;

    /**
     * Runs on a worker thread. With a partner name both ids are sent joined by "|"; own photos get
     * the singer or partner name by owner id. The result is stored with saveAlbum, and an empty
     * result is stored only when userId equals myid.
     */
    private ArrayList<AlbumPhoto> loadSongList(String myid, String targetId) {

        ArrayList<AlbumPhoto> tmpList = null;

        try {
            if (albumName != null && albumName.trim().length() > 0 && currentSong != null) {
                tmpList = getUrlApi().getRecordImages(myid + "|" + albumName, songId + "|" + currentSong.getPartnerId());
            } else {
                tmpList = getUrlApi().getRecordImages(myid, songId);
            }

            // the owner name is kept for following entries when no id matches
            String tmp = null;

            if (tmpList != null && tmpList.size() >= 0) {
                for (int i = 0; i < tmpList.size(); i++) {
                    if (tmpList.get(i).hasOwner()) {
                        if (tmpList.get(i).getOwnerId() == null) {
                            continue;
                        }

                        if (albumName != null && albumName.trim().length() > 0 && currentSong != null) {
                            if (tmpList.get(i).getOwnerId().equals(songId)) {
                                tmp = artistName;
                            } else if (tmpList.get(i).getOwnerId().equals(currentSong.getPartnerId())) {
                                tmp = albumName;
                            }
                        } else {
                            tmp = artistName;
                        }

                        tmpList.get(i).setOwnerName(tmp);
                    }
                }
            }

            if (tmpList != null && tmpList.size() > 0) {
                saveAlbum(tmpList, targetId);
            } else {
                if (userId != null && userId.equals(myid)) {
                    saveAlbum(tmpList, targetId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    /**
     * Sends the delete request for the comment at currentIndex; result 0 gives 9, any other value
     * or exception 10, a network error 1.
     */
    private Message buildFavoriteMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            int result = getUrlApi().lookupLocal(commentList.get(currentIndex).getId());

            if (result == 0) {
                msg.what = 9;
            } else {
                msg.what = 10;
            }
        } catch (NetworkException httpResponseException) {
            httpResponseException.printStackTrace();
            msg.what = 1;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 10;
        }
        return msg;
    }

    // Checks whether the position lies inside one of the "start|end" skip ranges.
    private boolean isInSkipRange(int currentPosition) {

        if (playTimer != null) {
            if (playTimer.skipRanges != null && playTimer.skipRanges.size() > 0) {

                // Ranges are "start|end" in ms and both must be non-zero. Example "30000|45000":
                // position 40000 is inside because 41000 < 45000, position 44500 is not. A match
                // stores end + songType in skipRangeEnd.
                try {
                    for (int i = 0; i < playTimer.skipRanges.size(); i++) {
                        String temp = playTimer.skipRanges.get(i);
                        if (temp != null) {
                            String[] timeArrays = temp.split("\\|");
                            if (timeArrays != null && timeArrays.length == 2) {

                                long ast = 0;
                                long asp = 0;

                                if (AppUtils.isNumeric(timeArrays[0])) {
                                    ast = Long.parseLong(timeArrays[0]);
                                }

                                if (AppUtils.isNumeric(timeArrays[1])) {
                                    asp = Long.parseLong(timeArrays[1]);
                                }

                                if (ast != 0 && asp != 0) {
                                    if (currentPosition >= ast && currentPosition + 1000 < asp) {
                                        panelState = 2;
                                        skipRangeEnd = asp + songType;
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Reads the cached user infos for the two ids, then the partner-list source: type 0 uses the
     * two strings joined as key. It is called from worker threads, so the partner list is parsed
     * on the main thread.
     */
    private void loadDanmakuSources(String name, String songId) {
        if (name != null) {
            lyricsInfo = ResourceCache.getInstance().getLyrics(name);
        }
        if (songId != null) {
            lyricsTransInfo = ResourceCache.getInstance().getLyrics(songId);
        }

        if (cachedSongInfo != null) {
            if (cachedSongInfo.getType() == 0) {
                if (songId != null) {
                    danmakuParser = ResourceCache.getInstance().getDanmaku(name + songId, cachedSongInfo.getType());
                } else {
                    danmakuParser = ResourceCache.getInstance().getDanmaku(name, cachedSongInfo.getType());
                }
            } else {
                danmakuParser = ResourceCache.getInstance().getDanmaku(cachedSongInfo.getResourceKey(),
                        cachedSongInfo.getType());
            }
            runOnUiThread(this::parsePartnerList);
        }
    }

    /**
     * Slides the bottom bar down by bottomPadding and the top bar up by footerHeight over 400 ms;
     * onAnimationEnd then moves the bar off screen with negative padding and hides the top bar.
     */
    private void slideOutControls() {
        if (animating) {
            return;
        }

        animating = true;

        if (hideControlAnimation == null) {
            hideControlAnimation =
                    new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, bottomPadding);
            hideControlAnimation.setDuration(400);
            hideControlAnimation.setAnimationListener(this);
        }

        controlBar.startAnimation(hideControlAnimation);

        if (hideFooterAnimation == null) {
            hideFooterAnimation = new TranslateAnimation(0, 0, 0, -footerHeight);
            hideFooterAnimation.setDuration(400);
            hideFooterAnimation.setFillAfter(true);
            hideFooterAnimation.setAnimationListener(this);
        }

        footerBar.startAnimation(hideFooterAnimation);

    }

    /**
     * Collect toggle: a collected work is removed (state 0 gives 16, 1 gives 17); otherwise it is
     * added, where code 0 gives 4, -1 gives 1, 2 gives 6, -99 gives 18 and everything else 5.
     */
    private Message buildStatusMessage() {
        String playToken;
        Message message = Message.obtain();
        message.what = -1000;
        playToken = UserSession.getInstance().getUserId();

        if (commentList2 == null) {
            commentList2 = new AccountApi();
        }

        if (isCollected) {
            if (commentPresenter == null) {
                commentPresenter = new AttentionApi();
            }
            int state = Integer.parseInt(commentList2.deleteFavorite(playToken, songId).trim());
            if (state == 0) {
                message.what = 16;
            } else if (state == 1) {
                message.what = 17;
            }
        } else {
            ApiResult result = commentList2.addFavorite(playToken, songId);

            message.what = 5;

            if (result != null) {
                if (result.message != null && result.message.trim().length() > 0) {
                    message.obj = result.message;
                }
                if (result.code == 0) {
                    message.what = 4;
                } else if (result.code == -1) {
                    message.what = 1;
                } else if (result.code == 1) {
                    message.what = 5;
                } else if (result.code == 2) {
                    message.what = 6;
                } else if (result.code == -99) {
                    message.what = 18;
                }
            }
        }

        return message;
    }

    /**
     * Shows the avatar from the local cache path or the URL, with a default icon.
     */
    private void loadAvatar(ImageView avatarView, String url) {
        String localPath = DataCache.ImageUrlBuilder.getImagePathByUrl(url);
        ImageLoader2.ImageDisplay.display(avatarView, url, localPath, R.drawable.user_default_icon);
    }

    /**
     * Resuming needs danmakuEnabled; pausing does not.
     */
    private void setDanmakuPlaying(boolean isPlaying) {

        if (isPlaying) {
            if (!danmakuEnabled) {
                return;
            }

            if (danmakuView != null && danmakuView.o()) {
                if (danmakuView.n()) {
                    danmakuView.x();
                }
            }
        } else {
            if (danmakuView != null && danmakuView.o()) {
                danmakuView.r();
            }
        }
    }

    /**
     * Loads the praise items and level thresholds, which must come as exactly two lists; success
     * gives 14 and also sets hasChorusList, other replies 15 and network errors 1.
     */
    private Message buildPlaylistMessage() {
        Message msg = Message.obtain();
        msg.what = -1000;
        try {
            ArrayList<Object> objList =
                    getUrlApi().getPetInfo(StorageUtil.ContextProvider.getUserKey());
            if (objList != null && objList.size() == 2) {
                baseFunctions = (ArrayList<PetTrack>) objList.get(0);
                cachedTimePoints = (ArrayList<PetLyric>) objList.get(1);
                hasChorusList = true;
                msg.what = 14;
            } else {
                msg.what = 15;
            }
        } catch (NetworkException httpResponseException) {
            httpResponseException.printStackTrace();
            msg.what = 1;
        }
        return msg;
    }

    /**
     * Send result: 1 sets the server id on the waiting barrage, 2 shows the failure text, 3 and 4
     * ask for login.
     */
    private void handleSendResult(OnlinePlayerActivity activity, Message msg) {
        if (activity.isFinishing() || activity.destroyed) {
            return;
        }
        if (msg != null) {
            switch (msg.what) {
                case 1:
                    updatePendingBarrageId((String) msg.obj);
                    break;
                case 2: {
                    String msgText = (String) msg.obj;
                    if (null == msgText || msgText.trim().length() == 0) {
                        msgText = "弹幕发送失败";
                    }

                    MessageHelper.showFailToast(msgText);
                    break;
                }
                case 3:
                    showLoginPrompt((String) msg.obj, 1);
                    break;
                case 4:
                    showLoginPrompt((String) msg.obj, 2);
                    break;
            }
        }
    }

    /**
     * A playback retry sets playMode 2 and redraws the progress.
     */
    private void restartPlayback() {

        if (destroyed) {
            return;
        }
        playMode = 2;
        updateProgressBar();
    }

    /**
     * Player callback with the duration, which the lyrics controller also needs.
     */
    @Override
    public void setQualityLevel(int q) {
        durationMs = q;
        playerController.setDuration(q);
    }

    /**
     * Asks for a pay secret first and then sends the barrage at the current position; code 0 gives
     * 1 with the new id, 5 gives 3, 2 gives 4, anything else or an exception 2.
     */
    protected Message buildSendMessage(String content, String colorHex) {
        Message msg = Message.obtain();
        try {
            String secret = new LiveApiClient().requestPaySecret();
            ApiResult result = barrageService.addBarrage(userId, colorHex, content, currentPosition, secret);
            if (result != null) {
                if (result.code == 0) {
                    msg.what = 1;
                    msg.obj = result.content;
                } else if (result.code == 5) {
                    msg.what = 3;
                    msg.obj = result.message;
                } else if (result.code == 2) {
                    msg.what = 4;
                    msg.obj = result.message;
                } else {
                    msg.what = 2;
                    msg.obj = result.message;
                }
            } else {
                msg.what = 2;
            }
        } catch (Exception e) {
            msg.what = 2;
        }

        return msg;
    }

    /**
     * Delayed by 500 ms, message 22 reloads the comment page.
     */
    @Override
    public void scheduleDelayedRefresh() {
        Handler h = uiHandler;
        if (h != null) {
            h.sendEmptyMessageDelayed(22, 500L);
        }
    }

    @Override
    public void onPlaybackError() {
        playMode = 2;
        updatePanelVisibility();
    }

    /**
     * After a failed load the notice is shown and the player may move to the next song.
     */
    @Override
    public void onPlaybackComplete() {
        playMode = 3;
        updatePanelVisibility();
        showLoadFailure();
        dismissLoadingDialog();
    }

    /**
     * Chorus type 2 with both singers known passes a preset ChorusInfo built from the album name
     * and the second singer; otherwise only the id is passed.
     */
    @Override
    public void openChorusPartake(String songId, int songType, ChorusInfo chorusInfo) {
        if (songType == 2 && currentSong != null && lyricsTransInfo != null && lyricsInfo != null) {
            ChorusPartakeActivity.launch(this,
                    AppUtils.toNumericId(songId),
                    buildSongItem(this.albumName, lyricsTransInfo.getName(),
                            lyricsTransInfo.getPath(), songType),
                    chorusInfo);
        } else {
            ChorusPartakeActivity.launch(this,
                    AppUtils.toNumericId(songId), null, null);
        }
    }

    /**
     * progress is the position minus the songType offset: 15000 with offset 200 gives 14800. A
     * prelude ending under 3000 ms never shows the skip button; otherwise it shows while progress
     * + 1000 is before the end. With the video page open, play-time updates are throttled to one
     * per 500 ms.
     */
    @Override
    public void onPlaybackProgress(int position) {
        int progress = position - songType;
        currentPosition = position;

        if (durationMs == 0) {
            durationMs = MusicPlayer.getInstance().getDuration();
            durationMs = durationMs == 0 ? 300000 : durationMs;

        }
        playerController.setProgress(progress);

        if (skipPreludeEnd != 0 && skipPreludeEnd < 3000) {
            skipButton.setVisibility(View.GONE);
        } else if (skipPreludeEnd != 0 && progress > 0) {
            if (progress + 1000 < skipPreludeEnd) {
                skipButton.setImageResource(R.drawable.skip_start_click);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                skipButton.setVisibility(View.GONE);
            }
        } else {
            skipButton.setVisibility(View.GONE);
        }

        if (skipPreludeEnd != 0 && currentPosition > skipPreludeEnd) {
            updateSkipButton(progress);
        }

        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            if (webController != null && webPageReady) {
                webController.callJsFunction("updateTime", currentPosition + "");
            }

            if (System.currentTimeMillis() - lastUpdateTime > 500) {
                lastUpdateTime = System.currentTimeMillis();
                uiHandler.sendEmptyMessage(6);
            }
        } else {
            uiHandler.sendEmptyMessage(6);
        }

    }

    /**
     * Starting the work's video hides the cover flipper and its timer and shows the web page.
     */
    @Override
    public void onStarted(String url) {
        if (url != null && currentSong != null && url.equals(currentSong.getVideoUrl())) {
            if (webView != null) {
                stopDanmakuTimer();
                if (viewFlipper != null) {
                    viewFlipper.setVisibility(View.GONE);
                }

                playerController.hideControls();
                webView.setVisibility(View.VISIBLE);
                if (webController != null) {
                    webController.callJsNoArgs("updateTime");
                }

            }
        }
    }

    /**
     * Drives the play icon, the prelude skip button, the barrages and the web page's status ("0"
     * playing, "1" paused).
     */
    @Override
    public void onPlayStateChanged(boolean isResume) {
        danmakuEnabled = isResume;

        if (isResume) {
            iconFour.setImageResource(R.drawable.online_player_play);

            if (skipPreludeEnd != 0 && currentPosition < skipPreludeEnd) {
                if (skipButton != null) {
                    skipButton
                            .setImageResource(R.drawable.skip_start_click);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
            setDanmakuPlaying(isResume);
        } else {
            iconFour.setImageResource(R.drawable.online_player_pause);
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }
            setDanmakuPlaying(isResume);

        }

        if (webController != null && webPageReady) {
            if (isResume) {
                webController.callJsFunction("updateStatus", "0");
            } else {
                webController.callJsFunction("updateStatus", "1");
            }
        }
    }

    @Override
    public void onPlaybackRetry() {
        dismissLoadingDialog();
        restartPlayback();
    }

    /**
     * Prelude skip shown: the skip mode becomes 1 and the time display resets.
     */
    @Override
    public void onSkipPreludeShown() {
        this.panelState = 1;
        this.skipButton.setImageResource(R.drawable.skip_start_click);
        resetProgress();
    }

    /**
     * Removes the screen from ActivityStack and closes without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityStack.getInstance().remove(this);
        overridePendingTransition(0, 0);
    }

    /**
     * Stores the chosen comment and asks whether to delete it.
     */
    @Override
    public void setCurrentIndex(int po) {
        currentIndex = po;
        showClearCommentDialog();
    }

    /**
     * The web page is ready and gets the current play status.
     */
    @Override
    public void onResult(boolean resultBool) {
        webPageReady = resultBool;
        if (webController != null && resultBool) {
            if (MusicPlayer.getInstance().getPlayState() == 2) {
                webController.callJsFunction("updateStatus", "0");
            } else {
                webController.callJsFunction("updateStatus", "1");
            }
        }
    }

    /**
     * A prelude end above 0 is stored with the songType offset added.
     */
    @Override
    public void setSkipPrelude(PreludeInfo sk) {
        this.playTimer = sk;
        if (sk != null && sk.preludeEnd > 0 && skipButton != null) {
            this.panelState = 1;
            skipPreludeEnd = sk.preludeEnd + songType;
            Logger.kLog("ytb--->>> showSkipPrelude sst:" + sk.preludeEnd + ",offset:" + songType + ",rsst:"
                    + skipPreludeEnd);
        }
    }

    /**
     * Uploads the given items with a progress dialog; the result goes to handleAttentMessage (113
     * or 114).
     */
    @Override
    public void runBackgroundTask(ArrayList<String> tasks) {
        final WeakAsyncTask.Builder<OnlinePlayerActivity, Message> builder = WeakAsyncTask.Companion.of(this);
        final OnlinePlayerActivity activity = this;
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) target -> showProgressThenRunUploadTask(builder, target))
                .withAsyncExec(target -> activity.buildUploadMessageFor(tasks, target))
                .withCallback((target, msg) -> postMessageIfActiveAlt(target, msg))
                .start();
    }

    /**
     * Confirmation for a paid praise item; its amount fills the message and confirming sends it.
     */
    public void showSendPetsDialog(final int index) {
        ConfirmDialog creditDialog =
                new ConfirmDialog(OnlinePlayerActivity.this,
                        new DialogClickListener() {

                            @Override
                            public void onClick(int which) {
                                if (which == 1) {
                                    OnlinePlayerActivity.this.downloadSong(index);
                                }
                            }

                        });
        creditDialog.setButtons(
                HeroApplication.getInstance().getResources().getString(R.string.dia_ok_str),
                HeroApplication.getInstance().getResources().getString(R.string.dia_cancel_str));
        creditDialog.setTitle(AppUtils.getStringRes(R.string.online_player_send_pets_prompt));
        creditDialog.setMessage(String.format(AppUtils.getStringRes(R.string.online_player_send_pets_makesure),
                Integer.valueOf(functionItems.get(index).getAmount())));
        creditDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10000 refreshes userId even when the login page was cancelled.
        if (requestCode == 10000) {
            userId = UserSession.getInstance().getUserId();
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // An album update for this same song restarts the list from coverIndex -1 and skips the
        // other handling.
        if (requestCode == 291) {
            ArrayList<AlbumPhoto> values =
                    (ArrayList<AlbumPhoto>) data.getSerializableExtra("update_album");
            String intent_recid = data.getStringExtra("INTENT_RECID");
            if (AppUtils.toNumericId(songId) != null && AppUtils.toNumericId(songId).equals(intent_recid)
                    && values != null) {
                coverIndex = -1;
                showNextCover(playList);
                return;
            }
        }

        Logger.kLog("requestCode    " + requestCode);
        // Code 200 closes the login dialog activity; every other code refreshes userId and the
        // owner flag of the list.
        if (requestCode == 200) {
            ActivityStack.getInstance().finishActivityByClass(LoginShowDialogActivity.class);
        } else {
            userId = UserSession.getInstance().getUserId();
            if (listAdapter != null) {
                listAdapter.setCurrentSong(isCurrentSong());
                listAdapter.notifyDataSetChanged();
            }

            if (requestCode == 101) {
                if (pendingAction == 1) {
                    loadSongAsync();
                } else if (pendingAction == 2) {
                    showSongCommentDialog();
                } else if (pendingAction == 3) {
                    showCommentReplyDialog();
                } else if (pendingAction == 1) {
                    loadOrFetchData();
                }
            } else if (requestCode == 65) {
                // Barrage settings return the ids deleted there; matching barrages are removed
                // walking backwards.
                if (data != null) {
                    ArrayList<String> delBarrageIdList = data.getStringArrayListExtra("delBarrageIdList");
                    if (null != delBarrageIdList) {
                        try {
                            if (delBarrageIdList.size() > 0 && barrageList != null && barrageList.size() > 0) {
                                for (int i = barrageList.size() - 1; i >= 0; i--) {
                                    if (delBarrageIdList.contains(barrageList.get(i).id)) {
                                        barrageList.remove(i);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            } else if (shareManager != null) {
                shareManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hide finished: the bar stays off screen through negative padding, the top bar disappears and
     * the auto-hide message is dropped. Show finished: the padding returns and a new auto-hide is
     * armed after 5000 ms unless keepControlsVisible is set.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideControlAnimation) {
            autoPlay = false;
            animating = false;

            controlBar.setPadding(0, 0, 0, -bottomPadding);
            controlBar.clearAnimation();

            if (null != contentContainer) {
                contentContainer.setPadding(0, 0, 0, 0);
                contentContainer.clearAnimation();
            }

            footerBar.clearAnimation();
            footerBar.setVisibility(View.GONE);
            danmakuHandler.removeMessages(111);

        } else if (animation == showFooterAnimation) {
            autoPlay = true;
            animating = false;

            controlBar.clearAnimation();

            if (null != contentContainer) {
                contentContainer.setPadding(0, 0, 0, bottomPadding);
                contentContainer.clearAnimation();
            }

            footerBar.clearAnimation();
            danmakuHandler.removeMessages(222);

            if (!keepControlsVisible) {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
        }

    }

    /**
     * The content's bottom padding is animated in step with the bar over the same duration, to 0
     * when hiding and to bottomPadding when showing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == hideControlAnimation) {
            if (contentContainer == null) {
                return;
            }

            ObjectAnimator animator =
                    ObjectAnimator.ofInt(contentContainer, "paddingBottom", 0);
            animator.setDuration(animation.getDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    contentContainer.setPadding(
                            contentContainer.getPaddingLeft(),
                            contentContainer.getPaddingTop(),
                            contentContainer.getPaddingRight(), padding);
                }
            });

            animator.start();
        } else if (animation == showFooterAnimation) {

            if (contentContainer == null) {
                return;
            }

            ObjectAnimator animator =
                    ObjectAnimator.ofInt(contentContainer, "paddingBottom", bottomPadding);
            animator.setDuration(animation.getDuration());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    contentContainer.setPadding(
                            contentContainer.getPaddingLeft(),
                            contentContainer.getPaddingTop(),
                            contentContainer.getPaddingRight(), padding);
                }
            });

            animator.start();
        }
    }

    private final int configCode = sendDelayMs;

    private boolean listAtTop;

    private boolean resumed;

    private boolean seeking;

    private boolean rankEnabled;

    private String replyTarget;

    private String replyQuoted;

    private String replyQuotedDisplay;

    private int lrcLoadState;

    private int tabType;

    private int lrcOffset;

    private ImageView singleLoopIcon;

    private LinearLayout infoLayout;

    private LinearLayout extraLayout;

    private AttentionApi attentionApi;

    private long skipStartTime;

    private long skipMidTime;

    private int skipMode;

    private boolean barrageEditing;

    private boolean songDataLoaded;

    private final int configLimit = msgLoadComments;

    /**
     * Reply input (type 1) with the stored reply target and quote.
     */
    private void showCommentReplyDialog() {
        editLayout.showCommentInput(currentSong.getSongId(), 1, replyTarget, replyQuoted, replyQuotedDisplay, this);
    }

    /**
     * New comment input (type 2).
     */
    private void showSongCommentDialog() {
        editLayout.showCommentInput(currentSong.getSongId(), 2, null, null, null, this);
    }

    // Prefers the album name when both names are set.
    private String getDisplayTitle() {
        String title = artistName;
        if (artistName != null && albumName != null) {
            title = albumName;
        }
        return title;
    }

    private void initSlideAnimation() {
        slideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_exit);
    }

    private void hideEmptyText() {
        emptyText.setVisibility(View.GONE);
    }

    private void releaseDrawableCache() {
        DrawableCache.getInstance().release();
    }

    /**
     * Builds a view item from the configured barrage settings and the text, and links it to
     * barrageItem so startPlayPolling knows it is on screen until it expires.
     */
    public void addBarrage(final BarrageItem barrageItem) {
        final DanmakuSource danmakuItem = danmakuConfig.A.b(1);
        danmakuItem.c = barrageItem.text;
        danmakuItem.m = 5;
        danmakuItem.k = dpToPx(18.f);
        danmakuItem.f = 0x99FFFFFF;
        danmakuItem.i = 0xFF000000;
        danmakuItem.B(danmakuView.getCurrentTime());
        barrageItem.danmaku = danmakuItem;
        danmakuView.h(danmakuItem);
    }

    /**
     * Example: 18 at a scaled density of 3.0 gives 54.5, truncated to 54.
     */
    public int dpToPx(float dp) {
        Resources resources = getResources();
        float density = resources.getDisplayMetrics().scaledDensity;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeBtn) {
            closeActivity();
            return;
        }

        if (view.getId() == R.id.moreBtn) {
            if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
            if (currentSong != null) showSongChooser();
            return;
        }

        if (view.getId() == R.id.userIconIv) {
            if (currentSong != null) {
                UserSpaceInfoActivity.startWithUserId(this, currentSong.getUserId());
            }
            return;
        }

        // While the barrage input is open a tap on the cover closes the keyboard and re-arms the
        // auto-hide; otherwise it toggles the bars.
        if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            if (barrageEditing) {
                if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
                barrageEditing = false;
                return;
            }
            togglePanels();
            return;
        }

        if (view.getId() == R.id.top) {
            scrollListToTop();
            return;
        }

        if (view.getId() == R.id.support_layout) {
            if (!favorited) loadInitialData();
            return;
        }
        if (view.getId() == R.id.share_layout) {
            if (!favorited) onShareClicked();
            return;
        }
        if (view.getId() == R.id.rank_layout) {
            if (!favorited && flagTen) {
                // Acts only when flagTen is set and favorited is not. canChorus then picks
                // between sharing and the rank page.
                if (canChorus) {
                    shareSong();
                } else {
                    openSongRank();
                }
            }
            return;
        }
        if (view.getId() == R.id.list_layout) {
            if (MusicPlayer.getInstance().getCurrentSong() != null) {
                if (MusicPlayer.getInstance().getCurrentSong().albumId == null) {
                    OnlinePlayingListActivity.open(this);
                } else {
                    RandomSong song = MusicPlayer.getInstance().getCurrentSong();
                    String uid = MusicPlayer.getInstance().currentUserId;
                    Intent intent = new Intent(this, AlbumDetailActivity.class);
                    intent.putExtra("albumId", song.albumId);
                    intent.putExtra("userId", uid);
                    startActivity(intent);
                }
            }
            return;
        }
        if (view.getId() == R.id.privinix_layout) {
            if (!favorited) {
                // canPriviNix takes priority over canChorus. With neither set, nothing happens.
                if (canPriviNix) {
                    checkLoginThenLoad();
                } else if (canChorus) {
                    checkLoginAndPlay();
                }
            }
            return;
        }

        if (view.getId() == R.id.lv_single) {
            toggleSingleLoop();
            return;
        }
        if (view.getId() == R.id.ll_playerStateBtn) {
            MusicPlayer.getInstance().togglePlayState();
            return;
        }

        // Previous and next both turn off single loop, show the loading dialog, and either bring
        // back hidden bars or re-arm the auto-hide.
        if (view.getId() == R.id.ll_preImgBtn) {
            danmakuHandler.removeMessages(111);
            if (!autoPlay) {
                danmakuHandler.sendEmptyMessage(222);
            } else {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
            iconFive.setImageResource(R.drawable.online_player_single_off);
            Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            showLoadingDialog();
            MusicPlayer.getInstance().playPrevious();
            return;
        }
        if (view.getId() == R.id.ll_nextImgBtn) {
            danmakuHandler.removeMessages(111);
            if (!autoPlay) {
                danmakuHandler.sendEmptyMessage(222);
            } else {
                danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            }
            showLoadingDialog();
            iconFive.setImageResource(R.drawable.online_player_single_off);
            Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
            MusicPlayer.getInstance().playNext();
            return;
        }

        // pageCount 1 is the comment tab and 2 the chorus tab. The download button is shown only on
        // the comment tab.
        if (view.getId() == R.id.commentTipView) {
            downloadButton.setVisibility(View.VISIBLE);
            setTabType(1);
        } else if (view.getId() == R.id.chorusChipView) {
            downloadButton.setVisibility(View.GONE);
            setTabType(2);
        } else if (view.getId() == R.id.toCommentBtn) {
            if (!favorited) onCommentClicked();
            return;
        } else if (view.getId() == R.id.toUpDownBtn) {
            if (!favorited) {
                if (!isLoading) {
                    if (commentList != null && commentList.size() > 0 && emptyText != null && emptyText.getVisibility() == View.GONE) {
                        loadComments();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        } else if (view.getId() == R.id.moreTxt) {
            if (pageCount == 1 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                tryLoadDetail();
                return;
            } else if (pageCount == 2 && messageView.getVisibility() == View.VISIBLE) {
                contentLayout.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                tryLoadComments();
                return;
            }
            return;
        } else if (view.getId() == R.id.skip_Accompany_iv) { //   点击跳过前奏或间奏
            // Skip jumps to 900 ms before the stored time and moves the lyrics by lrcOffset: 12000
            // with offset 300 seeks to 11100 and the lyrics to 10800.
            try {
                if (skipMode == 1) {
                    if (skipStartTime != 0) {
                        int lastTime = (int) (skipStartTime - 900);
                        Logger.kLog("ytb--->>> skipStartTime, sst:" + skipStartTime + ",offset:" + lrcOffset + ",pos:" + lastTime + ",lrcSkip:" + (lastTime - lrcOffset));
                        if (lastTime > 0) {
                            MusicPlayer.getInstance().seekTo(lastTime);
                            playerController.seekToOffset(lastTime - lrcOffset);
                        }
                    }
                } else if (skipMode == 2) {
                    if (skipMidTime != 0) {
                        int lastTime = (int) (skipMidTime - 900);
                        Logger.kLog("ytb--->>> skipMidTime, smt:" + skipMidTime + ",offset:" + lrcOffset + ",pos:" + lastTime + ",lrcSkip:" + (lastTime - lrcOffset));
                        if (lastTime > 0) {
                            MusicPlayer.getInstance().seekTo(lastTime);
                            playerController.seekToOffset(lastTime - lrcOffset);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return;
        }else if (view.getId() == R.id.barrage_control_btn) {
            danmakuHandler.removeMessages(111);
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            if (isBarrageOn) {
                isBarrageOn = false;
                danmakuView.l();
            } else {
                isBarrageOn = true;
                danmakuView.y();
            }
            updateBarrageIcon();
        }else if(view.getId() == R.id.attent_btn){
            if (currentSong != null){
                if (attentState == 1 || attentState == 2){
                    showGroupDialog();
                }else {
                    startTask();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        initActivity();
    }

    /**
     * Release order: web view, cover timer and its thread, download thread, exporter, lyrics
     * controller, caches, single-loop flag, barrage loop and barrage view; the layout is unbound
     * after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
        stopDanmakuTimer();
        if (timerHandler != null) {
            timerHandler.getLooper().quit();
        }
        if (downloadHandler != null) {
            downloadHandler.getLooper().quit();
        }
        if (commentRequest != null) {
            commentRequest.cleanup();
            commentRequest = null;
        }
        playerController.release();
        albumImageOne = null;
        albumImageTwo = null;
        releaseDrawableCache();
        if (editLayout != null) editLayout.release();
        if (webController != null) webController.onDestroyView();
        if (pageRequest != null) pageRequest.cancel();
        Prefs.saveInt("KURO_OK_SINGLE_SONG_CIRCLE_PLAY", 0);
        DownloadManager.getInstance().setListener(null);
        cancelDelayedTask();
        if(danmakuView != null){
            danmakuView.v();
            danmakuView = null;
        }
        clearTempList();
        super.onDestroy();

        ResourceTextHelper.unbindLayout(findViewById(R.id.rootLayout));
    }

    @Override
    public void onInfoChanged(String err) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is the list header, so row 3 is chorusItems[2]; only the chorus tab reacts.
        if (pageCount != 2 || chorusItems == null || playerController == null) return;
        String newId = chorusItems.get(position - 1).getSongId();
        songId = newId;
        playerController.currentSongId = newId;
        startWithRecId(this, newId, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and is still passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent the dispatcher does not consume restarts the screen for the new record.
        if (!ActivityResultDispatcher.getInstance().dispatch(intent)) {
            setIntent(intent);
            initActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        MusicPlayer.getInstance().setActivityListener(null);
        if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
        setDanmakuPlaying(false);
    }

    /**
     * Each resume forces single-song mode, re-arms the bars, applies pending share results and,
     * except right after initActivity, follows the player's current song.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlayModeManager.getInstance().mode = PlayMode.SINGLE;
        MusicPlayer.getInstance().syncPlayState();
        danmakuHandler.removeMessages(111);
        if (!autoPlay) {
            danmakuHandler.sendEmptyMessage(222);
        } else if (!barrageEditing) {
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
        }
        resumed = true;
        if (DownloadFlags.shareRefreshNeeded) {
            increaseShareCount();
            DownloadFlags.shareRefreshNeeded = false;
        }
        if (ShareWeiboActivity.shareCompleted) {
            ShareWeiboActivity.shareCompleted = false;
            uiHandler.sendEmptyMessageDelayed(22, 500);
        }
        if (PaymentManager2.getInstance().isOrderReady()) {
            PaymentManager2.getInstance().showVerifyDialog();
        }
        if (shareManager != null) {
            shareManager.resumePendingShare();
        }
        if (!commentsLoaded)
            onSongChanged(MusicPlayer.getInstance().getCurrentSong());
        updatePlayState();
        MusicPlayer.getInstance().setActivityListener(this);
        commentsLoaded = false;
        updateSingleCircleIcon();
        setDanmakuPlaying(true);
    }

    /**
     * listAtTop follows whether the first row is visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listAtTop = firstVisibleItem == 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (pageCount == 1 && commentsEnd) return;
        if (pageCount == 2 && chorusEnd) return;
        // The next page loads when the last row is visible and the footer content is shown.
        if (view.getLastVisiblePosition() == view.getCount() - 1 && contentLayout.getVisibility() == View.VISIBLE) {
            if (pageCount == 1) {
                tryLoadDetail();
            } else {
                tryLoadComments();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // Seeking happens once the finger leaves the bar.
        seekToProgress(seekBar.getProgress());
    }

    @Override
    public void onUserClicked(String userId) {
        UserSpaceInfoActivity.startWithUserId(this, userId);
    }

    @Override
    public void onStartRequested() {
        startTask();
    }

    @Override
    public void onUserSpaceRequested(String userId) {
        openUserSpace(userId);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The seek area turns off swipe-back while touched; the cover forwards drags to the lyrics
        // controller and treats a clean tap as a click.
        if (view == bottomLayout || view == progressBar) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setSwipeBackEnabled(false);
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setSwipeBackEnabled(true);
            }
        } else if (view.getId() == R.id.barrage_Edit) {
            barrageEditing = true;
            danmakuHandler.removeMessages(111);
            scrollListToTop();
            if (barrageEdit != null) KeyboardUtil.showKeyboard(barrageEdit, this);
            barrageEdit.onTouchEvent(event);
        } else if (view.getId() == R.id.albumImage1 || view.getId() == R.id.albumImage2) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (playerController != null) {
                    playerController.onTouchDown(event);
                }
                return true;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (playerController != null) {
                    return playerController.onTouchMove(event);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && playerController != null) {
                boolean result = playerController.onTouchUp();
                if (result) {
                    onAlbumClicked();
                }
                return result;
            }
        }
        return false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onVisibilityToggled(boolean show) {
        setSwipeBackEnabled(show);
    }

    @Override
    public void onSongPaid(String songId) {
    }

    @Override
    public void onActionResult(int code, String message) {
    }

    @Override
    public void onDataReceived(String id, String value) {
    }

    /**
     * The player's song id is compared with the numeric form of songId; another song resets
     * everything and loads it.
     */
    @Override
    public void onSongChanged(RandomSong song) {
        if (song == null) {
            return;
        }
        if (song.getSongId().equals(ResourceTextHelper.toNumericId(songId))) {
            return;
        }
        songId = song.getSongId();
        playerController.currentSongId = songId;
        resetState();
        favorited = song.isFavorited();
        resetViews();
        songDataLoaded = false;
        refreshSongData();
    }

    @Override
    public void onFinished(String message) {
    }

    @Override
    public void onError(int errorCode, String description) {
        // The video page failed: the cover and the controls come back.
        webPageReady = false;
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (viewFlipper != null) {
            viewFlipper.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressCancel() {
        // The wait was given up; playback goes on and the lyrics count as not loading.
        lrcLoadState = 0;
    }

    /**
     * Lyrics loading shows the wait dialog; onProgressCancel marks it as stopped.
     */
    @Override
    public void onLrcLoadingStart() {
        Logger.kLog("LrcLoading start");
        lrcLoadState = 1;
        showLoadingDialog();
        updatePanelVisibility();
    }

    /**
     * Comment data is loaded through AttentionApi for this activity.
     */
    @Override
    public void onCommentsNeeded() {
        if (attentionApi == null) {
            attentionApi = new AttentionApi();
        }
        attentionApi.load(this);
    }

    @Override
    public void onCommentCopy(int pos) {
        ResourceTextHelper.copyToClipboard(commentList.get(pos).getContent());
        MessageHelper.showShortToast("已复制");
    }

    /**
     * Stores the reply target and waits for login if needed (pendingAction 3).
     */
    @Override
    public void onReplyRequested(String target, String quoted, String quotedDisplay) {
        replyTarget = target;
        replyQuoted = quoted;
        replyQuotedDisplay = quotedDisplay;
        if (currentSong == null) {
            MessageHelper.showWarningToast(ResourceTextHelper.getStringRes(R.string.song_no_complete_reply_comment));
            return;
        }
        pendingAction = 3;
        String token = UserSession.getInstance().getToken();
        if (token != null && token.length() > 0) {
            showCommentReplyDialog();
        } else {
            showLoginRequired();
        }
    }

    @Override
    public void onExportCountChecked(int remain) {
        // Zero or fewer exports left shows the limit error.
        if (remain <= 0) {
            showErrorDialog("本月已经超过最大导出数！");
            return;
        }
        WeakAsyncTask.Builder<OnlinePlayerActivity, String> builder = WeakAsyncTask.Companion.create(this);
        // Before the task runs, a progress indicator is shown, and builder.cancel() runs from
        // showProgress's callback. The resolved play URL is then handed to startDownload.
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) target -> showProgressThenRunExportTask(builder, target))
                .withAsyncExec(target -> fetchPlayUrl(target))
                .withCallback((target, url) -> startDownloadIfAlive(target, url))
                .start();
    }

    @Override
    public void onAlbumClicked() {
        if (barrageEditing) {
            if (barrageEdit != null) KeyboardUtil.hideKeyboard(barrageEdit, this);
            danmakuHandler.sendEmptyMessageDelayed(111, 5000L);
            barrageEditing = false;
        } else {
            togglePanels();
        }
    }

    /**
     * Each run helper only cancels its builder; the matching showProgressThen helper passes that
     * cancel to the progress dialog, so cancelling the dialog cancels the task.
     */
    private static void runStatusTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunStatusTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runStatusTask(builder));
    }

    private static void runExportTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunExportTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runExportTask(builder));
    }

    private static void runSegmentTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunSegmentTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runSegmentTask(builder));
    }

    private static void runPriviNixTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunPriviNixTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runPriviNixTask(builder));
    }

    private static void runPlaylistTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunPlaylistTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runPlaylistTask(builder));
    }

    private static void runUploadTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunUploadTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runUploadTask(builder));
    }

    private static void runSendTask(WeakAsyncTask.Builder builder) {
        builder.cancel();
    }

    private static void showProgressThenRunSendTask(WeakAsyncTask.Builder builder, OnlinePlayerActivity activity) {
        activity.showProgress(() -> runSendTask(builder));
    }

    private Message buildStatusMessageFor(OnlinePlayerActivity activity) {
        return buildStatusMessage();
    }

    private Message buildPlaylistMessageFor(OnlinePlayerActivity activity) {
        return buildPlaylistMessage();
    }

    private Message buildSegmentMessageFor(int type, OnlinePlayerActivity activity) {
        return buildSegmentMessage(type);
    }

    private Message buildPriviNixMessageFor(OnlinePlayerActivity activity) {
        return buildPriviNixMessage();
    }

    private Message buildUploadMessageFor(ArrayList list, OnlinePlayerActivity activity) {
        return buildUploadMessage(list);
    }

    /**
     * The work's song key is passed as the second argument of buildSendMessage.
     */
    private Message buildSendMessageFor(String input, OnlinePlayerActivity activity) {
        return activity.buildSendMessage(input, currentSong.getSongKey());
    }

    private void closeActivity() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Only chorus parts 1 and 2 open the download.
     */
    private void routeTabType(int type) {
        if (type == 1 || type == 2) {
            startPriviNixDownload(type);
        }
    }

}
