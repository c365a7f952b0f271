package com.app.hero.ui.onlineplayer;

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

import album.AlbumPhoto;

import app.api.AccountApi;
import app.api.RecordApi;

import app.async.WeakAsyncTask;

import attention.AttentionApi;

import barrage.BarrageItem;

import billing.GoogleBillingHelper;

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
import dialog.PagingConfig;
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

import share.ShareHelper;

import song.LyricInfo;
import song.PetLyric;
import song.PetTrack;
import song.PlayInfo;
import song.PlayListSource;
import song.PlayTimer;
import song.SongInfo;

import app.util.AppUtils;
import app.util.DataCache;
import app.util.DeviceInfo;
import app.util.MessageHelper;

public class OnlinePlayerActivity extends SwipeBackActivity implements View.OnClickListener, GoogleBillingHelper,
        SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        SongPayListener, PanelListener, WebViewCallback, LinkListener, View.OnTouchListener,
        PlayerController.Listener, Animation.AnimationListener, GroupDialog.Callback, ActionSheet.Callback,
        EditLayoutView.Callback, LoadingDialog.Callback {
    private EditLayoutView editLayout;
    private LinearLayout contentLayout;
    private TextView messageView;
    private PlayerController playerController;
    private LinearLayout bottomLayout;
    private final int sendDelayMs = (int) 1;
    private final int sortOldest = (int) 2;
    private final int sortNewest = (int) 1;
    private final int sortHottest = (int) 2;
    private final int sortThird = (int) 3;
    private final int pageSize = (int) 1;
    private final int maxDuration = (int) 2;
    private final int requestCodeLogin = (int) 101;
    private final int maxPlayIndex = (int) 1;
    private final int pageTwo = (int) 2;
    private final int pageThree = (int) 3;
    private final int menuSix = (int) 6;
    private final int menuSeven = (int) 7;
    private final int menuEight = (int) 8;
    private final int menuNine = (int) 9;
    private final int requestCodeShare = (int) 101;
    private final int dialogTen = (int) 10;
    private final int dialogEleven = (int) 11;
    private final int dialogTwelve = (int) 12;
    private final int dialogThirteen = (int) 13;
    private final int progressIntervalMs = (int) 16;
    private final int statusSeventeen = (int) 17;
    private final int codeTwenty = (int) 20;
    private final int codeTwentyOne = (int) 21;
    private final int codeTwentyTwo = (int) 22;
    private final int stepOne = (int) 1;
    private final int stepTwo = (int) 2;
    private final int stepThree = (int) 3;
    private final int stepFour = (int) 4;
    private final int stepFive = (int) 5;
    private final int stepSix = (int) 6;
    private final int stepSeven = (int) 7;
    private final int stepEight = (int) 8;
    private final int stepNine = (int) 9;
    private final int stepTen = (int) 10;
    private final int stepEleven = (int) 11;
    private final int stepTwelve = (int) 12;
    private final int stepThirteen = (int) 13;
    private final int refreshInterval = (int) 14;
    private final int stepFifteen = (int) 15;
    private final int stepSixteen = (int) 16;
    private final int stepSeventeen = (int) 17;
    private final int stepEighteen = (int) 18;
    private final int modeOne = (int) 1;
    private final int modeTwo = (int) 2;
    private final int levelOne = (int) 1;
    private final int levelTwo = (int) 2;
    private final int levelThree = (int) 3;
    private final int levelFive = (int) 5;
    private final String numKey = "num";
    private final String countLabel = AppUtils.getStringRes(R.string.count) + numKey + HeroApplication
            .getInstance().getResources().getString(R.string.part_comment);
    private final String commentLabel = AppUtils.getStringRes(R.string.comment_str) + "(num)";
    private final String chorusLabel = HeroApplication.getInstance().getResources()
            .getString(R.string.chorusChipView_str) + "(num)";
    /**
     * Period of the barrage polling loop in milliseconds.
     */
    private final int delayMillis = 8000;
    private final int maxItems = (int) 20;
    private final int[] backgroundIds = new int[]{R.drawable.online_player_bg1, R.drawable.online_player_bg2,
            R.drawable.online_player_bg3, R.drawable.online_player_bg4, R.drawable.online_player_bg5};

    private boolean flagOne = true;
    private boolean flagTwo = false;
    private boolean commentsEnd = false;
    private boolean chorusEnd = false;
    private boolean isLoading = false;
    private boolean flagSix = false;
    private boolean detailLoaded = false;
    private boolean flagEight = false;
    private boolean favorited = false;
    private boolean flagTen = false;
    private boolean canPriviNix = false;
    private boolean canChorus = false;
    private int currentIndex = 0;
    private String pendingSongId = null;
    private String cachedSongId = null;
    private String textThree = null;
    private String userId = null;
    private boolean flagThirteen = false;
    private int pendingAction = 0;
    private int playMode = (int) 1;
    private int pageCount = (int) 1;
    private int currentPosition = 0;
    private int durationMs = 0;
    private int commentPageIndex = 1;
    private int bufferedSeconds = 1;
    private int songType = 0;
    private long lastUpdateTime = 0;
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
    private ArrayList<Comment> commentList = null;
    private ArrayList<ChorusInfo> chorusItems = null;
    private PlayInfo currentSong = null;
    private SongInfo cachedSongInfo = null;
    private LyricInfo lyricsInfo = null;
    private LyricInfo lyricsTransInfo = null;
    private PlayListSource danmakuParser = null;
    private AccountApi commentList2 = null;
    private Handler timerHandler = null;
    private PlayerListAdapter listAdapter = null;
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
    private ImageView iconFour;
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
    private Button attentButton;
    private int attentState = -1;
    private LinearLayout actionLayout;
    private MyViewFlipper viewFlipper;
    private ImageView albumImageOne;
    private ImageView albumImageTwo;
    private boolean pollingActive = true;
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
    private int lastPosition = -1;
    private boolean downloading = false;
    private boolean hasPlayedCycle = false;
    private Handler downloadHandler = null;
    private HttpClientUtil downloader = null;
    private ShareHelper shareHelper = null;
    private ImageView skipButton = null;
    private PlayTimer playTimer = null;
    private long lastTimeOne = 0;
    private long lastTimeTwo = 0;
    private final int panelOpen = (int) 1;
    private final int panelClosed = (int) 2;
    private int panelState = 0;
    private LinearLayout controlBar = null;
    private RelativeLayout contentContainer = null;
    private RelativeLayout footerBar = null;
    private TranslateAnimation slideOutAnim = null;
    private TranslateAnimation hideFooterAnimation = null;
    private TranslateAnimation showFooterAnimation = null;
    private TranslateAnimation hideControlAnimation = null;
    private boolean animating = false;
    private int bottomPadding = 0;
    private int footerHeight = 0;
    private boolean autoPlay = true;
    private boolean isCollected = false;
    private boolean hasChorusList = false;
    private PraiseDialog funcAdapter = null;
    private ArrayList<PetTrack> baseFunctions = null;
    private ArrayList<PetLyric> cachedTimePoints = null;
    private ArrayList<PetTrack> functionItems = null;
    private boolean isBarrageOn = true;
    private boolean danmakuSent = false;
    private DanmakuView danmakuView = null;
    private ul.c_2 danmakuConfig = null;
    private wl.a_2 danmakuLoader = new wl.a_2() {
        @Override
        protected tl.k_2 c() {
            return new ul.e_2();
        }
    };
    private TextView songNameView;
    private TextView artistText;
    private EditText barrageEdit;
    private ImageView barrageControlButton;
    private ArrayList<BarrageItem> barrageList = null;
    private BarrageApi barrageService = null;
    private boolean danmakuEnabled = false;
    private PagingConfig pageRequest = null;
    ActionMenu chorusDialog = null;
    // Downloads the next song of the play list into the local cache.
    private Runnable fetchSongRunnable = new Runnable() {
        public void run() {
            try {
                // prefetchSongFile reads this flag so it does not queue a second download. The
                // finally block clears it even when the download throws.
                downloading = true;
                if (downloader == null) {
                    downloader = new HttpClientUtil();
                }
                // The next index and the field playList are read when the job runs, not when it is
                // posted, so they reflect the list at that moment.
                int idx = getNextIndex();
                String fpath = DataCache.instance.getAlbumPath(playList.get(idx).getUrl(), false);
                downloader.downloadFile(fpath, playList.get(idx).getUrl());
            } catch (Exception e) {
            } finally {
                downloading = false;
            }
        }
    };
    /**
     * Reschedules itself every delayMillis (8000 ms) on timerHandler and sends dialogThirteen (13)
     * to uiHandler each time.
     */
    private Runnable danmakuRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Checking the flag first lets a queued run end the loop without posting again
                // after stopDanmakuTimer.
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
     * Main-thread handler: msgLoadComments (111) slides the controls out, and msgLoadDanmaku (222)
     * shows the panels.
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
    private SongExporter commentRequest = null;
    ArrayList<AlbumPhoto> fetchedList;
    /**
     * Forwards every message to dispatchMessage on the main thread. Background tasks post results
     * here.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatchMessage(msg);
        }
    };
    private GroupDialog groupDialog = null;
    private final int msgTen = (int) 10;
    private final int msgEleven = (int) 11;
    private final int msgTwelve = (int) 12;
    private final int cacheSize = (int) 13;
    private final int msgFourteen = (int) 14;
    private final int msgFifteen = (int) 15;
    private final int msgSixteen = (int) 16;
    private final int msgSeventeen = (int) 17;
    private final int msgOneHundredThirteen = 113;
    private final int loginRequestCode = (int) 114;
    private Handler delayHandler = null;
    private Runnable delayRunnable = null;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private ConfirmDialog2 loginDialog = null;
    private ConfirmDialog2.Listener loginDialogListener = null;

    /**
     * With an empty song id, the login-required prompt is shown and no task starts.
     */
    private void startTask() {
        if (isSongIdEmpty()) {
            showLoginRequired();
            return;
        }
        WeakAsyncTask.Builder builder = WeakAsyncTask.factory.newBuilder(this);
        // Pre-execute, background message building and the result callback are chained on one
        // builder. The callback goes through postMessageIfActive.
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> runLoadTask(builder, activity))
                .withAsyncExec(this::buildLoadMessage)
                .withCallback(OnlinePlayerActivity::postMessageIfActive)
                .start();
    }

    /**
     * Returns at once while a panel animation is running, so repeated triggers do not restart the
     * slide. Both animations report to this activity as listener.
     */
    private void showPanels() {
        if (animating) {
            return;
        }
        animating = true;

        // Bottom control bar slides up from below.
        if (null == showFooterAnimation) {
            // Created only once, so the start offset is the bottomPadding value at the first call.
            // Later changes to bottomPadding do not move it.
            showFooterAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, bottomPadding, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            showFooterAnimation.setDuration(400);
            showFooterAnimation.setAnimationListener(this);
        }
        controlBar.setVisibility(View.VISIBLE);
        controlBar.setPadding(0, 0, 0, 0);
        controlBar.startAnimation(showFooterAnimation);

        // Top bar slides down, padded below the status bar.
        if (null == slideOutAnim) {
            // Starts footerHeight px above its final place, and that height is also captured only
            // on first creation.
            slideOutAnim = new TranslateAnimation(0.0f, 0.0f, -footerHeight, 0.0f);
            slideOutAnim.setDuration(400);
            // fillAfter keeps the bar at its end position after the animation finishes.
            slideOutAnim.setFillAfter(true);
            slideOutAnim.setAnimationListener(this);
        }
        footerBar.setVisibility(View.VISIBLE);
        footerBar.setPadding(0, 0, 0, 0);
        int statusBarHeight = DeviceInfo.getStatusBarHeight(this);
        // The zero padding set just before is replaced here, so the bar's content sits below the
        // status bar.
        footerBar.setPadding(0, statusBarHeight, 0, 0);
        footerBar.startAnimation(slideOutAnim);
    }

    /**
     * Requires a non-empty functionItems and a non-blank songId, or nothing happens. Only type 0
     * checks NetworkInit and stops with a warning toast when the song is reported as supported.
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
        WeakAsyncTask.Builder builder = WeakAsyncTask.factory.newBuilder(this);
        builder.withPreExecute((TaskCallback<OnlinePlayerActivity>) activity -> runDownloadTask(builder, activity))
                .withAsyncExec(activity -> buildDownloadMessage(type, activity))
                .withCallback(OnlinePlayerActivity::onDownloadResult)
                .start();
    }

    private void scrollListToTop() {
        if (songListView != null) {
            songListView.setSelection(0);
        }
    }

    /**
     * A null activity is ignored. prepare selects prepareRecord or openRecord for the id before
     * the player is opened.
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
        // Any existing online player is finished first. REORDER_TO_FRONT then brings this activity
        // forward with the id in the "rec_id" extra.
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
        if (downloading) {
            return;
        }
        try {
            int idx = getNextIndex();
            String fpath = DataCache.instance.getAlbumPath(playList.get(idx).getUrl(), false);
            if (new File(fpath).exists()) {
                return;
            }
            // A single HandlerThread is created on first use and reused, so download jobs run one
            // at a time in posting order.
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
     * A missing token and an invalid token start login with different launch arguments. Only a
     * valid token opens the chorus dialog.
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
     * The dialog is rebuilt when it belongs to another context or is not attached here, which
     * avoids showing a dialog bound to a stale window.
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
     * Runs on a new worker thread and writes the shared field fetchedList, which the runOnUiThread
     * step then reads. If currentSong is null, fetchedList keeps whatever the previous load
     * stored, and the UI step reuses it.
     */
    private void loadSearchList(final String songId, final String songName, final String name) {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (currentSong != null) {
                    if (danmakuParser != null) {
                        // The list is not refetched when danmakuParser has a non-blank name, the
                        // same rec id as the current song, and state 0. Setting fetchedList to
                        // null then leaves playList untouched.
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fetchedList != null) {
                            playList.clear();
                            playList.addAll(fetchedList);
                        }
                        // Prefetch runs even when the list was not replaced, so the next song is
                        // still cached after a skipped reload.
                        prefetchSongFile(playList);
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Drops the result if the activity is finishing or destroyed. Otherwise the progress indicator
     * is dismissed before the message is delivered.
     */
    private static void handleResultMessage(OnlinePlayerActivity act, Message rmsg) {
        if (act.isFinishing() || act.destroyed) {
            return;
        }
        act.dismissProgress();
        act.postToUiThread(rmsg);
    }

    /**
     * Does nothing without a current song. The cover URL is requested with maxPlayIndex (1).
     */
    private void shareSong() {
        if (currentSong != null) {
            if (shareHelper == null) {
                shareHelper = new ShareHelper();
            }
            String reqPicUrl = getCoverUrl(maxPlayIndex);
            shareHelper.share(this, reqPicUrl, currentSong.getSongName(), getSongKey());
        }
    }

    /**
     * Both steps are needed. Removing callbacks drops a queued run, and clearing the flag stops
     * one that still fires from rescheduling.
     */
    private void stopDanmakuTimer() {
        pollingActive = false;
        if (timerHandler != null) {
            timerHandler.removeCallbacks(danmakuRunnable);
        }
    }

    /**
     * Expects currentSong to be non-null. A blank song name opens no search.
     */
    private void openSongSearch() {
        String keyword = currentSong.getSongName();
        if (keyword != null && keyword.trim().length() > 0) {
            QuerySongActivity.launch(this, keyword, false);
        }
    }

    private void sendDanmaku() {
        String text = barrageEdit.getText().toString();
        if (text != null && text.trim().length() > 0) {
            addLocalSong(text);
            if (barrageEdit != null) {
                barrageEdit.setText("");
                danmakuSent = false;
                // After a barrage is sent, the controls slide out once danmakuDelay (5000 ms) has
                // passed.
                danmakuHandler.sendEmptyMessageDelayed(msgLoadComments, danmakuDelay);
                KeyboardUtil.hideSoftInput(barrageEdit, this);
            }
        } else {
            // A blank or whitespace-only entry is rejected with a failure toast and nothing is
            // sent.
            MessageHelper.showFailToast("\u8bf7\u8f93\u5165\u5f39\u5e55\u6587\u5b57\uff01");
        }
    }

    /**
     * pendingAction is set to maxPlayIndex (1) before the token check, so it is already recorded
     * when the login prompt is shown.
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

    /**
     * Cancels only a dialog that is showing, so it is safe to call when none exists.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * Unlike checkLoginAndPlay, a missing token and an invalid token launch login the same way. A
     * valid token refreshes owner actions only for non-chorus songs.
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

}
