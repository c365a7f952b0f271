package app.live;

import app.live.adapter.ChorusEventListener;
import app.live.adapter.SongEventListener;
import app.live.adapter.QueueListener;
import ad.AdController;
import app.async.WeakAsyncTask;
import app.bgmusic.AutoReconnectHelper;
import app.bgmusic.BaseSpeechAnalyzer;
import app.bgmusic.BgMusicPlaylist;
import app.bgmusic.HostOptimizer;
import app.bgmusic.KtvMusicPlayer;
import app.bgmusic.GalnoTecCallback;
import bgmusic.LyricsState;
import app.bgmusic.MuteStateManager;
import app.carshop.dialog.LevelUpAlertFragment;
import app.config.YoutubeInfoDbHelper;
import app.dialog.ConfirmDialog;
import app.chorus.download.DownloadManager;
import app.chorus.download.SongListManager;
import app.chorus.download.UserSession;
import app.gift2.FriendInfo;
import app.gift2.GiftMessage;
import app.gift2.SongInfo;
import app.gift2.UserInfo;
import gift.VideoInfo;
import app.gift.GiftInfo;
import app.listener.RefreshListener;
import app.listener.RoomEventListener;
import model.ApiResult;
import model.Song;
import app.model.BgMusicItem;
import app.analytics.AnalyticsTracker;
import app.network.HttpClientUtil;
import app.obtafen.UploadLogger;
import app.speech.task.SpeechTaskManager;
import store.ChatManager;
import svga.SvgaDrawable;
import app.util.AppUtils;
import util.Logger;
import app.util.TextLayout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentActivity;

import com.app.hero.model.Counters;
import com.app.hero.ui.context.HeroApplication;
import com.app.hero.ui.live.LinkMicrophoneCallback;
import com.app.hero.ui.live.LiveMainActivity;
import com.app.hero.ui.page.live.utils.LiveManagerMediator;
import com.app.hero.ui.page.live.utils.LiveRoomController;
import com.welrafen.okelive.OkeLive;
import com.welrafen.okelive.OkeLiveListener;
import com.welrafen.okelive.QueueSong;
import com.welrafen.okelive.QueueUser;

import java.util.ArrayList;
import java.util.HashMap;
import model.LiveSong;
import download.DownloadRepository;
import app.bgmusic.HostMusicRepository;
import model.SongState;
import app.gift2.AnchorInfo;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;
import app.bgmusic.BlackListManager;
import app.util.BitmapLoader;
import app.util.ByteUtil;
import app.util.Prefs;
import app.util.StringUtils;
import android.app.Dialog;
import android.content.Intent;
import app.gift2.ImageSpec;
import app.gift2.RoomInfo;
import com.app.hero.ui.context.ActivityStack;
import com.app.hero.ui.page.live.LiveActivity;
import app.fashion.FigurePreviewDialog;
import app.dialog.DialogClickListener;
import app.sing.SingPrepareDialog;
import app.room.LiveRoomView;
import app.jalnorix.SongTaskListener;
import app.api.RoomApi;
import app.stats.ErrorReporter;
import org.json.JSONArray;
import app.bgmusic.TuningItem;
import app.util.DataCache;
import app.util.JsonUtil;
import app.util.MessageHelper;
import android.app.ProgressDialog;
import app.carshop.dialog.ProtocolService;
import app.download3.SongDownloader;
import app.ids.CurrentUser;
import app.network.UrlConfig;
import app.chorus.download.SessionManager;
import com.app.hero.ui.R;
import com.app.hero.ui.live.kt.SingLrcRequestKt;
import com.app.hero.ui.page.live.utils.LiveSdkFacade;
import kotlin.Unit;
import java.util.concurrent.atomic.AtomicReference;
import androidx.exifinterface.media.ExifInterface;
import chorus.ChorusItem;
import com.app.hero.model.GsonProvider;
import app.live.store.MessageStore;
import gift.LevelIconInfo;
import player.PlaybackListener;
import store.LyricProvider;
import roomdata.KlineItem;
import app.youtube.player.YouTubePlayer.PlayerState;
import model.LocalSong;
import model.LocalSong2;
import app.util.DeviceInfo;
import app.util.SecureFileUtils;
import com.app.hero.ui.page.live.LiveRoomMapper;
import com.app.hero.ui.page.live.song.SongAIQA;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Color;
import android.graphics.Point;
import app.gift2.SongMeta;
import app.chorus.download.LocalSongStore;
import app.chorus.download.SystemMessageManager;
import audio.VocalVolumeController;
import com.app.hero.ui.live.kt.KtvUserInfoQueue;
import settings.SongVolumeState;
import app.bgmusic.GiftSoundManager;
import scoreboard.ScoreboardManager;
import java.util.Timer;
import java.util.TimerTask;
import model.LevelInfo;
import app.bgmusic.GiftEffectManager;
import app.bgmusic.RunDataView;
import app.bgmusic.SpecialImagePreloader;
import app.filter.FilterWords;
import image.BitmapCache;
import image.ImageCacheManager;
import app.note.image.NoteImageLoader;
import app.scoreboard.ScoreBoardManager;
import app.special.SpecialImage;
import app.util.DrawableCache;
import com.welrafen.kcrypt.KCryptor;
import java.util.Collections;
import app.bgmusic.GiftListManager;
import app.util.DialogManager;
import android.content.DialogInterface;
import java.nio.ByteBuffer;
import kotlinx.coroutines.CoroutineScope;
import app.gift2.ChatFileResult;
import app.gift2.SeatInfo;
import app.gift2.TagInfo;
import app.network.ApiEndpoint;
import app.api.EventBus;
import exception.NetworkException;

// Live room manager: holds the shared room state, sets up caches and helpers, and turns
// song, gift and member-list events into room listener calls.
public abstract class LiveManager extends BaseSpeechAnalyzer implements OkeLiveListener {

    // ===== Singleton =====
    private static LiveManager instance;
    /**
     * Read by initPlayer, refreshKey and onEnterSuccess: only while this is true (and the device
     * supports it) is the engine's phone monitor switched on; otherwise it is switched off.
     */
    public static boolean autoPlay = true;
    /**
     * Nothing here changes it, so it stays 0; createMessage tags a message with it when a song
     * with a usable file URL was found, and handleSongMessage tests msg.what against it.
     */
    private static int instanceCount = 0;
    /**
     * Stays 1 here; createMessage's default message code, which handleSongMessage treats as "no
     * downloadable song found".
     */
    private static int lyricSeq = 1;
    /**
     * Zero-length array used only as a monitor; it serializes clearCurrentSong and the blocks in
     * the engine callbacks that post their results to the main thread.
     */
    private final byte[] lock = new byte[0];
    /**
     * The constructor fixes startTime, createTime, sceneType, voiceMode, audienceId, micCount and
     * ktvMicNum, then copies them into the second set of final fields (createdAt, joinedAt,
     * roomType, flagB, flag, sessionType, sessionId, maxSongs, maxSeats, maxUsers, maxQueue) at
     * its end.
     */
    private final long startTime;
    private final long createTime;
    private final byte sceneType;
    private final byte voiceMode;
    private final long audienceId;
    private final int micCount;
    private final int ktvMicNum;
    /**
     * Text of the last lyric line accepted from the stage singer in onRecvLyric; set to null
     * whenever a frame is rejected and when a new singer is called, and shown by delayHandler's
     * message 5.
     */
    private String currentSong;
    /** Current singer */
    public FriendInfo currentSinger;
    /**
     * The song this device last asked to queue (handleSongRequest); onGetSongCount and
     * notifyMicSeat read it back when the engine answers the count request, and getSongDuration
     * compares queued songs with it.
     */
    private SongInfo currentSong2;
    public Counters roomInfo2;
    /**
     * HTTP client that uploadChatFile creates on demand and sets back to null after every upload,
     * whether it succeeded or not.
     */
    private HttpClientUtil network;
    /**
     * Posts work to the main thread; its handleMessage adds nothing to the default, so only posted
     * Runnables do anything.
     */
    private final Handler mainHandler;
    /**
     * Screen that openLiveMain returns to when set through setLiveActivityClass; without it
     * openLiveMain finishes back to LiveMainActivity or just closes the top screen.
     */
    private Class<? extends Activity> activityClass;
    public boolean loading;
    /**
     * Set by destroy; from then on onSongListChanged and onUserListChanged ignore the engine, and
     * handleDelayedSend drops a message whose blacklist step finished after the room closed.
     */
    private boolean closed;
    /**
     * Returned by isConnected and checked by deliverMessage, which sends over the engine only
     * while it is true; destroy clears it and onDeleteUser sets it when this user is the one
     * removed.
     */
    private boolean connected;
    /** Whether singing has been marked as started */
    private boolean active;
    /**
     * Running sum of the gift counts received by the stage singer, added to in onRecvMsg for
     * type-2 messages whose receiver is that singer.
     */
    private int challengeValue;
    /**
     * Time of the last welcome message posted by onUserEnter; arrivals within 5000 ms of it are
     * kept in pendingSongs2 for the next batch.
     */
    private long lastSongTime;
    /**
     * Starts at 1; quickMessageGroupId copies it in the constructor, getRoomUsers passes it as
     * text to the chat manager and getCurrentSong reports it as liveState.
     */
    public int connectState;
    /**
     * Number of users in the last list onUserListChanged received; reset to 0 by onDisConnected.
     */
    public int connectState2;
    /**
     * True between onEnterSuccess and onDisConnected; canPlay refuses every song while it is
     * false, and destroy only uploads its disconnect report while it is true.
     */
    private boolean connected2;
    public String roomKey;
    /**
     * The live engine. initPlayer creates it and releases the previous one, destroy releases it;
     * almost every method copies it to a local and checks for null before use, since a reconnect
     * on another thread may replace it.
     */
    private OkeLive okeLive;
    /**
     * Receives ambient-tone and background-music events from the engine (onPlayAmbientEnd,
     * onBgMusicChangedEnd); set through setProtocolService.
     */
    private ProtocolService ambientPlayer;
    /** Chat panel listener */
    private RoomEventListener chatPanel;
    /**
     * Gets each chat line this user sends (onLinkMicClosed) or receives (onLinkMicOpened) as an
     * ImageSpec; set through setLinkMicCallback.
     */
    private LinkMicrophoneCallback chatPanel2;
    /**
     * Told to refresh (onRefresh) after queue, user and gift changes, and to retry (onRetry) and
     * update its time (onTimeUpdate) in the registerUserName flow.
     */
    private RefreshListener accompanyController;
    /**
     * Chorus listener set through setTimerHolder; it hears chorus requests, accepts and exits only
     * when this user is the song's owner, the user concerned or the one acting.
     */
    private ChorusEventListener roomConfig;
    /**
     * Link-mic listener set through setSongEventListener; it hears of accepts, exits and switches,
     * always on the main thread.
     */
    private SongEventListener acceptListener;
    /******歌曲队列*****/
    private ArrayList<SongInfo> pendingSongs;
    /**
     * 保存用户对象的列表
     */
    private final ArrayList<UserInfo> cachedUsers;
    /**
     * Users who entered since the last welcome message; onUserEnter appends to it and clears it
     * once it has posted the batch.
     */
    private ArrayList<UserInfo> pendingSongs2;
    /** Current singing song info */
    private FriendInfo currentSongInfo;
    /**
     * Progress dialog that onStartSing and the give-up path dismiss and forget when it is showing.
     */
    private ProgressDialog dialog;
    /**
     * Non-null while the disconnect dialog is on screen, so showDisconnectDialog2 shows at most
     * one; cleared when its button is pressed, when a reconnect answer arrives and in destroy.
     */
    private ConfirmDialog disconnectDialog;
    private ConfirmDialog giftRequester;
    private ConfirmDialog commonDialog;
    /********************直播Activity*****************************/
    private LiveMainActivity liveActivity;
    /**
     * Root layout found in bindActivity; RunDataView banners (server message type 4) are shown
     * inside it.
     */
    private RelativeLayout container;
    /**
     * The same LiveLevelManager as levelManager; maps levels to level icon keys and is returned by
     * getSongQueue.
     */
    private LiveLevelManager nameFormatter;
    /**
     * Cleared in the constructor and in destroy; isUserVisible answers false for everyone while it
     * is null.
     */
    private HashMap<Long, String> userNames;
    /**
     * Gift SVGA animations; every entry weighs 3 units against cacheSize whatever its real size.
     */
    private android.util.LruCache<String, SvgaDrawable> dataCache;
    /**
     * Bitmaps weighed in KB against cacheSize; getCachedBitmap fills it on a miss and cacheBitmap
     * adds to it.
     */
    private LruCache<String, Bitmap> bitmapCache;

    // cache of the users on the mic list
    private LruCache<String, UserInfo> memberCache;
    /**
     * Stores every chat line (ImageSpec) this device sends or receives; getLyricLines pages
     * through it and clearPendingMessages empties it.
     */
    private LyricProvider lyricProvider;
    /**
     * Keeps the user's quick messages; save, delete and getUsers are reached through
     * addQuickMessage, deleteQuickMessage and getRoomUsers.
     */
    private ChatManager chatManager;
    private final float scaleX;
    private final float scaleY;
    /**
     * Widens the message types onRecvMsg passes on: types up to 8 while true, up to 5 otherwise,
     * type 10 always.
     */
    public boolean isLivePlaying;
    /** Gift info table */
    private Hashtable<String, GiftInfo> giftMap;
    /**
     * The mute table: who is on the mic list, who is muted, and who the host banned from speaking
     * (checkCanSpeak); reset whenever the song on stage changes.
     */
    private MuteStateManager lyricController;
    /**
     * Guards pendingSongs; every reader and writer of the queue takes it.
     */
    private ReentrantLock queueLock2;
    /**
     * 房间成员信息锁
     */
    private ReentrantLock memberLock;
    private ApiResult audioPlayer2;
    /**
     * Static flag that is true while the host's background music is paused: pauseHostBgm and
     * stopAudioMix set it, resumeHostBgm clears it, and every new manager resets it to true.
     */
    public static boolean enabled = true;
    /**
     * The host's background-music playlist; its current id is the track playing, and its repeat
     * and shuffle flags give getMicMode.
     */
    private BgMusicPlaylist lyricView;
    /**
     * Released and set to null in destroy.
     */
    private LyricsState lyricsState;
    public int currentSongIndex;
    public float volume;
    /**
     * In a video room, getDuration returns this as the song length when it is not 0.
     */
    public float pitch;
    /**
     * Callback that handleStateChange and stopRecorder notify; startPlayback reads its isLeadOn
     * while a song is on stage.
     */
    private GalnoTecCallback recorder;
    /**
     * Stopped (stopOptimize) in destroy.
     */
    private final HostOptimizer queueList;
    /**
     * Index into the room's server line list (klineItems) for the next reconnect attempt; reset to
     * 0 once the room is entered or every line was tried.
     */
    private int joinCount;
    /**
     * Timestamps for the room reports: onFailed stamps first on an enter failure and logs first
     * minus second, and destroy reports the seconds since first unless third is -1.
     */
    private final LongTriple eventsBus;
    /**
     * Created on first need by startSong to refresh a video song's info before ordering it; closed
     * and dropped in destroy.
     */
    private YoutubeInfoDbHelper lyricsHelper;
    /**
     * Reconnect helper: counts reconnect tries (tryReconnect) and is reset (reset2) whenever the
     * room is re-entered or left.
     */
    private AutoReconnectHelper lmController;
    /**
     * Returned by isChorusOn and cleared when a reconnect starts; addSong's permission retry only
     * re-runs the order while it is true.
     */
    private boolean isReady;
    /**
     * Queue id of the last song started; onStartSing compares the new iid with it to tell a new
     * song from a repeated start.
     */
    private long lastSongIid;
    /**
     * Per user id, the version from the first user list (onUserListChanged) or a rank from
     * setUserRank; sendSongName passes it to the card fetch, -1000 when absent.
     */
    private final Hashtable<String, Integer> micCounts;
    /**
     * Users in the room as the engine last listed them; replaced by onUserListChanged under
     * queueLock and always copied under that lock before anyone iterates.
     */
    private final ArrayList<QueueUser> queueUsers;
    private final ReentrantLock queueLock;
    /**
     * Ids of users with a car, newest first; null until the first user list and again after
     * destroy or initPlayer. Guarded by carUsersLock.
     */
    private ArrayList<Long> carUserIds;
    private final ReentrantLock carUsersLock;
    /**
     * Player loaded with the song on stage for its length and position; clearCurrentSong and
     * releasePlayers release it once the stage is empty.
     */
    private KtvMusicPlayer durationSource;
    private boolean autoDelMsg;
    private boolean isPresenting;
    /**
     * Seconds sung, sampled by refreshDuration two seconds after a start and reported in the stop
     * and next-song logs.
     */
    private int singTime;
    /**
     * Starts true; onAcceptLm unmutes all link-mic users only when it is false.
     */
    private boolean isAlive;
    /**
     * Main-thread handler whose messages 4 (retry onStartSing) and 5 (show the singer's lyric) are
     * handled in the constructor; also used to post chat and gift displays.
     */
    private Handler delayHandler;
    private int userTotalSend;
    /**
     * Also reachable as pendingAudioPaths; created empty in the constructor.
     */
    private final ArrayList<String> msgBuffer;
    /** Current user ID */
    public String userId;

    /**
     * Sets every field to its start value, sizes the caches from the VM's memory, creates the
     * helpers and copies the constants into their second names. getInstance runs this once per
     * singleton, as a LiveManagerMediator.
     */
    protected LiveManager() {
        startTime = 5000L;
        createTime = 500L;
        sceneType = 0;
        voiceMode = 1;
        audienceId = 50L;
        micCount = 4;
        ktvMicNum = 5;
        currentSong = null;
        currentSinger = null;
        currentSong2 = null;
        roomInfo2 = new Counters();
        network = null;
        // handleMessage adds nothing to the default, so this handler only runs posted Runnables on
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        activityClass = null;
        loading = false;
        closed = false;
        connected = false;
        active = false;
        challengeValue = 0;
        lastSongTime = 0L;
        connectState = 1;
        // The quick-message group starts equal to connectState, that is 1.
        quickMessageGroupId = connectState;
        connectState2 = 0;
        connected2 = false;
        roomKey = null;
        okeLive = null;
        ambientPlayer = null;
        chatPanel = null;
        chatPanel2 = null;
        accompanyController = null;
        roomConfig = null;
        acceptListener = null;
        pendingSongs = null;
        cachedUsers = new ArrayList<>();
        pendingSongs2 = null;
        currentSongInfo = null;
        dialog = null;
        disconnectDialog = null;
        giftRequester = null;
        commonDialog = null;
        liveActivity = null;
        container = null;
        nameFormatter = null;
        this.userNames = null;
        dataCache = null;
        bitmapCache = null;
        memberCache = null;
        lyricProvider = null;
        chatManager = null;
        scaleX = 1.0413927F;
        scaleY = 0.0F;
        isLivePlaying = false;
        giftMap = null;
        lyricController = new MuteStateManager();
        queueLock2 = new ReentrantLock();
        memberLock = new ReentrantLock();
        audioPlayer2 = null;
        // enabled is static, so each new manager resets the shared background-music pause flag to
        // true.
        enabled = true;
        lyricView = new BgMusicPlaylist();
        lyricsState = null;
        currentSongIndex = -1;
        volume = 0.0F;
        pitch = 0.0F;
        recorder = null;
        queueList = new HostOptimizer();
        joinCount = 0;
        eventsBus = new LongTriple();
        lyricsHelper = null;
        lmController = null;
        isReady = false;
        lastSongIid = 0L;
        micCounts = new Hashtable<>();
        queueUsers = new ArrayList<>();
        queueLock = new ReentrantLock();
        carUserIds = null;
        carUsersLock = new ReentrantLock();
        durationSource = null;
        autoDelMsg = false;
        isPresenting = false;
        singTime = 0;
        isAlive = true;
        // Code 4 retries onStartSing with the queued song, but only while no song is on stage yet
        // (onStartSing posts it while the user list is empty); code 5 shows the stored lyric line
        // in the chat panel.
        delayHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what != 4) {
                    if (what == 5 && chatPanel != null) {
                        chatPanel.onRoomMessage(true, currentSong);
                    }
                } else if (msg.obj != null && currentSongInfo == null) {
                    QueueSong qsong = (QueueSong) msg.obj;
                    onStartSing(qsong);
                }
            }
        };
        userTotalSend = 0;
        msgBuffer = new ArrayList<>();
        lyricProvider = new LyricProvider();
        chatManager = new ChatManager();
        // The session's id is taken; an absent or empty one falls back to "0" on the next lines.
        String userId = UserSession.getInstance().getUserId();
        this.userId = userId;
        if (userId == null || userId.length() == 0) {
            this.userId = "0";
        }
        // The signed-in user as the room messages and song checks name it (loginId).
        this.loginId = this.userId;
        // One LiveLevelManager serves both names, so getSongQueue and the level lookups see the
        // same levels.
        this.nameFormatter = this.levelManager = new LiveLevelManager();
        HashMap<Long, String> userNames = this.userNames;
        if (userNames != null) {
            userNames.clear();
        }
        // maxMemory() is in bytes, so this is the VM's limit in KB; for example 256 MB gives
        // 262144.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize;
        // Before Android 6 the share depends on the scheme flag: a quarter or a sixteenth, so
        // 65536 or 16384 KB in the example.
        cacheSize = AppUtils.logMemoryCacheScheme() ? maxMemory / 4 : maxMemory / 16;//最大程序内存的1/4,1/16
        // From Android 6 (M) the share is an eighth whatever the flag said, 32768 KB in the
        // example.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cacheSize = maxMemory / 8;
        }

        Logger.log("LruCache", "************** LiveManager cacheSize:" + cacheSize + ",maxMemory:" + maxMemory);

        // Each SVGA drawable counts 3 units, so the cache holds about cacheSize / 3 animations,
        // 10922 for 32768.
        dataCache = new android.util.LruCache<String, SvgaDrawable>(cacheSize) {
            @Override
            protected int sizeOf(String key, SvgaDrawable value) {
                return 3;
            }
        };

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap is weighed in KB, the unit of the cacheSize derived above.
                return bitmap.getByteCount() / 1024;
            }
        };

        // User cards count one each, so at most 2048 are kept, the least recently used dropped
        // first.
        memberCache = new LruCache<String, UserInfo>(2048) {
            @Override
            protected int sizeOf(String key, UserInfo value) {
                return 1;
            }
        };

        Logger.kLog("AutoReconnect++++>>> new ReconnectManager()");
        // One reconnect helper per manager; its try counter drives isAutoReconnect.
        this.lmController = new AutoReconnectHelper();
        // The other parts of this class hold the same constants and holders under their own names.
        createdAt = startTime;
        joinedAt = createTime;
        roomType = sceneType;
        flagB = sceneType;
        flag = voiceMode;
        sessionType = voiceMode;
        sessionId = audienceId;
        maxSongs = micCount;
        maxSeats = micCount;
        maxUsers = ktvMicNum;
        maxQueue = ktvMicNum;
        // handler and mainHandler are the same main-thread handler; scheduleVoteCheck posts
        // through handler.
        handler = mainHandler;
        blockedIds = new ArrayList<>();
        // cachedUsers2 and pendingAudioPaths are the same lists as cachedUsers and msgBuffer, so
        // changes through either name are shared.
        cachedUsers2 = cachedUsers;
        pendingAudioPaths = msgBuffer;
    }

    /**
     * Callback of registerUserName's task after createMessage looked the string up: a message
     * coded instanceCount carrying a Song restarts that song's download, any other outcome tells
     * accompanyController the total with no song.
     */
    private void handleSongMessage(long total, LiveManager context, Message msg) {
        if (msg != null) {
            if (msg.what == instanceCount) {
                Song song = (Song) msg.obj;
                if (song != null) {
                    // An earlier task for the same song is dropped first, so it is not queued
                    // twice.
                    DownloadManager.getInstance().removeTask(song.getSongId());
                    // While another download runs the song is only marked waiting (state 2);
                    // otherwise it is marked downloading (state 1) and started now.
                    if (DownloadManager.getInstance().isDownloading) {
                        song.setDownloadState(2);
                    } else {
                        song.setDownloadState(1);
                        DownloadManager.getInstance().startDownload(song);
                    }
                } else if (accompanyController != null) {
                    accompanyController.onTimeUpdate(total, null);
                }
            } else if (accompanyController != null) {
                accompanyController.onTimeUpdate(total, null);
            }
        }
    }

    /**
     * Posted from onEnterSuccess so the panel learns on the main thread that the room was entered.
     */
    private void notifyEnterSuccess() {
        if (chatPanel != null) {
            chatPanel.onEnterSuccess();
        }
    }

    /**
     * Shows in the chat panel that the user left the link mic of the named song, using the public
     * exit text.
     */
    private void notifyMicExit(UserInfo user, SongInfo song) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(buildSystemMessage(user, song.getSongName(),
                    com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub));
        }
    }

    /**
     * Same for a user removed from the link mic by someone else; buildSongMessage puts the
     * remover's name first, then the removed user's, then the song.
     */
    private void notifyMicExitOther(UserInfo sender, UserInfo receiveUser, SongInfo receiveSong) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(buildSongMessage(sender, receiveUser, receiveSong.getSongName(),
                    com.app.hero.ui.R.string.live_room_link_microphone_exit_msg_pub_be));
        }
    }

    /**
     * Empties the bitmap cache and requests a GC only when the cache holds something.
     */
    private void clearImageCache() {
        if (bitmapCache != null && bitmapCache.size() != 0) {
            bitmapCache.evictAll();
            AppUtils.runGc();
            Logger.getInstance().debugLog("\u6e05\u7406\u7f13\u5b58\u56fe\u7247");
        }
    }

    /**
     * Main-thread half of onExitLm: the leaving user drops off the mute table's mic list, then the
     * link-mic listener hears of the exit.
     */
    private void notifyLmExit(QueueUser userData, QueueSong queueSong, QueueUser nextOwner) {
        if (lyricController != null && userData != null) {
            lyricController.removeUser("" + userData.userId);
        }
        if (acceptListener != null) {
            acceptListener.onExitLm(queueSong, userData, nextOwner);
        }
    }

    /**
     * Drops the singleton reference only; the manager itself is torn down by destroy, and the next
     * getInstance builds a new one.
     */
    public static void release3() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Passes a failure message from onFailed to the panel's kick handler.
     */
    private void notifySongInfo(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserKicked(msg);
        }
    }

    /**
     * Shows the disconnect dialog (at most once) and tells the panel the connection dropped.
     */
    private void handleDisconnect() {
        showDisconnectDialog2();
        if (chatPanel != null) {
            chatPanel.onDisConnected();
        }
    }

    /**
     * Clears the stage under lock: a null argument always clears it, a song only when its singer
     * is the stage singer. currentSinger is cleared either way, and the length player is released
     * once the stage is empty.
     */
    private void clearCurrentSong(SongInfo song) {
        synchronized (lock) {
            if (song == null) {
                currentSongInfo = null;
            } else if (currentSongInfo != null && currentSongInfo.getUserId().equals(song.getLiveUserId())) {
                currentSongInfo = null;
            }
            currentSinger = null;
            if (currentSongInfo == null && durationSource != null) {
                durationSource.release();
                durationSource = null;
            }
        }
    }

    /**
     * Tells the panel this user's seat, 1-based (seat 0 shows as 1); source types 1, -1 and 3 send
     * "0" instead of a song id. Needs currentSong2 and chatPanel, which onGetSongCount checks
     * before posting.
     */
    private void notifyMicSeat(short seatIndex) {
        int sourceType = currentSong2.getSongSourceType();
        chatPanel.onRoomBroadcast(seatIndex + 1,
                sourceType != 1 && sourceType != -1 && sourceType != 3 ? currentSong2.getSongId() : "0",
                currentSong2.getSongName());
    }

    /**
     * Forgets a user's cached card and the raw card data on their queue entry, so the next
     * findUser fetches it again; ids 0 and below are ignored. The queue is copied under queueLock
     * and the entry edited outside it.
     */
    private void clearQueueUserData(long userId) {
        if (userId > 0L) {
            removeCachedUser("" + userId);
            queueLock.lock();
            ArrayList<QueueUser> userList = new ArrayList<>(queueUsers);
            queueLock.unlock();
            for (QueueUser user : userList) {
                if (user.userId == userId) {
                    user.userData = null;
                    break;
                }
            }
        }
    }

    /**
     * Creates the singleton on first use as the concrete LiveManagerMediator; getInstance2 returns
     * the current one without creating it.
     */
    public static LiveManager getInstance() {
        if (instance == null) {
            instance = new LiveManagerMediator();
        }
        return instance;
    }

    /**
     * The phone monitor is on only when autoPlay is set and the ear-phone feature is both
     * supported and enabled; onKeyChanged posts this 100 ms after a key change.
     */
    private void refreshKey() {
        if (autoPlay && AppUtils.isErPhoneSupported()
                && AppUtils.isErPhoneEnabled())
            setPhoneMonitor(true);
        else
            setPhoneMonitor(false);
    }

    // Song types from 99 up count as ready; types 36 to 98 need a downloaded gift entry.
    private boolean isGiftReady(int songType, String iid) {
        // Example: type 120 is ready at once; type 50 is ready only when the gift table has an
        // entry for iid with status 1; type 20 never is.
        if (songType >= 99) {
            return true;
        }
        if (songType >= 36) {
            loadConfigTable();
            if (iid != null && giftMap != null && giftMap.size() > 0) {
                GiftInfo gift = giftMap.get(iid);
                if (gift != null && gift.getStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Row for a waiting song that is not on stage: sing type 2, the singer's name and level icon
     * from the song, the order and create times, and the link-mic or chorus users copied by
     * fillSongInfo.
     */
    private FriendInfo createFriendInfo(SongInfo song, String id) {
        FriendInfo friend = new FriendInfo(id, song.getLiveUserName(), song.getLiveUserName(), song.getSongName(),
                song.getSongSourceType(), song.getSongCate(), song.getSongId(), isUserInQueue(id), song.getUpdateTime(),
                nameFormatter.getLevelIconKey(song.getLiveUserKlv()));
        friend.sourceSong = song;
        friend.setSingType(2);
        friend.setOrderTime(song.getOrderTime());
        friend.setCreateTime(song.getCreateTime());
        fillSongInfo(song, friend);
        return friend;
    }

    /**
     * Shows the move in the panel; when the moved song's owner is this user, also logs an
     * onMoveSong event with the song's length, id (-1 for source type 3) and type.
     */
    private void notifyMoveSong(GiftMessage msg, QueueUser user, SongInfo currentSong) {
        if (chatPanel != null) {
            chatPanel.onUserLeft(msg);
            if (user != null) {
                if (userId != null && userId.equals("" + user.userId) && getRoomInfo() != null) {
                    int songSourceType = currentSong.getSongSourceType();
                    String songId = songSourceType == 3 ? "-1" : currentSong.getSongId();
                    double duration = getInstance().getSongDuration(currentSong);
                    String upLoadParm = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onMoveSong&songTime="
                            + duration + "&songId=" + songId + "&songType=" + songSourceType + "&songUserId="
                            + msg.getUserId();
                    UploadLogger.getInstance().uploadKLivePribeTec(upLoadParm);
                }
            }
        }
    }

    /**
     * Row for the song on stage from the song and the singer's card: the card's name first, the
     * song's nickname first, and a head picture that falls back from the card's avatar to its
     * level icon to the song's level icon.
     */
    private FriendInfo createKFriend(SongInfo privinix, UserInfo user, String songInfo, boolean isIn, int songType) {
        String headPic = user.getAvatar();
        if (!TextLayout.isNotBlank(headPic)) {
            headPic = nameFormatter.getLevelIconKey(user.getLevel());
            if (!TextLayout.isNotBlank(headPic)) {
                headPic = nameFormatter.getLevelIconKey(privinix.getLiveUserKlv());
            }
        }

        String userName = user.getUserName();
        String displayName = !TextLayout.isNotBlank(userName) ? privinix.getLiveUserName() : userName;

        String nickName = privinix.getLiveUserName();
        String name = !TextLayout.isNotBlank(nickName) ? user.getNickName() : nickName;

        FriendInfo friend = new FriendInfo(songInfo, displayName, name, privinix.getSongName(), privinix.getSongSourceType(),
                privinix.getSongCate(), privinix.getSongId(), isIn, privinix.getUpdateTime(), headPic);
        friend.sourceSong = privinix;
        friend.setSingType(songType);
        friend.seatIndex = privinix.seatIndex;
        friend.setOrderTime(privinix.getOrderTime());
        friend.setCreateTime(privinix.getCreateTime());
        friend.setSenderId(user.getUserId());
        friend.setVipLevel(user.getVipLevel());
        String headUrl = user.getHeadUrl();
        // A card without its own head URL takes the one from its profile.
        friend.setHeadUrl(headUrl == null && user.getProfile() != null ? user.getProfile().getHeadUrl() : headUrl);
        friend.setAvatarFrame(user.getAvatarFrame());
        friend.avatarFrameType = 0;
        String frameUrl = user.avatarFrameUrl;
        // A frame URL that is empty or contains "(null)" is ignored, leaving the plain avatar
        // frame with frame type 0.
        if (frameUrl != null && frameUrl.length() > 0 && !user.avatarFrameUrl.contains("(null)")) {
            friend.setAvatarFrame(user.avatarFrameUrl);
            friend.avatarFrameType = user.avatarFrameType;
        }

        fillSongInfo(privinix, friend);

        return friend;
    }

    /**
     * Main-thread half of onNextSong: the panel gets the seat-order change; this user's song ended
     * by an admin other than themselves brings up a dialog; and this user's own song is logged as
     * onNextSong with length, vocal counts, headset and ear-back flags.
     */
    private void reportNextSong(QueueSong lastSong, GiftMessage chorusMsg, SongInfo currentSong, QueueUser nextUser) {
        if (chatPanel != null) {
            chatPanel.onSeatOrder(toSongInfo(lastSong), chorusMsg);
        }
        if (userId != null && userId.equals(currentSong.getLiveUserId()) && nextUser != null && nextUser.userId > 0L
                && isAdmin("" + nextUser.userId) && !userId.equals("" + nextUser.userId)) {
            showSongDeletedDialog();
        }
        if (userId != null && userId.equals(currentSong.getLiveUserId()) && getRoomInfo() != null) {
            AnalyticsTracker songTimes = getRoomInfo().analytics;
            int noVocalCount;
            int vocalCount;
            if (songTimes != null) {
                noVocalCount = songTimes.noVocalCount();
                vocalCount = songTimes.vocalCount();
            } else {
                vocalCount = 0;
                noVocalCount = 0;
            }
            int songSourceType = currentSong.getSongSourceType();
            String songId = songSourceType == 3 ? "-1" : currentSong.getSongId();
            double duration = getInstance().getSongDuration(currentSong);
            String upLoadParm = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onNextSong&singTime=" + singTime
                    + "&songTime=" + duration + "&iid=" + currentSong.getUpdateTime() + "&songId=" + songId + "&songType="
                    + songSourceType + "&score=80&vocalCount=" + vocalCount + "&noVocalCount=" + noVocalCount
                    + "&has_ear=" + (AdController.getInstance().headsetPlugged ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
            if (nextUser != null && nextUser.userId > 0L) {
                upLoadParm = upLoadParm + "&opUID=" + nextUser.userId;
            }
            // The snapshot set by onSingMetric is appended and then cleared, so each stop reports
            // it only once.
            SpeechTaskManager.MetricSnapshot metric = getPendingResult().get();
            if (metric != null) {
                upLoadParm = upLoadParm + "&ss=" + metric.getMetricState() + "&gc=" + metric.getNeedTaskCount()
                        + "&nc=" + metric.getLineCount() + "&sc=" + metric.getMetricLineCount() + "&sv="
                        + String.format(java.util.Locale.US, "%.2f", metric.getMetricTimeCont());
                getPendingResult().set(null);
            }
            UploadLogger.getInstance().uploadKLivePribeTec(upLoadParm);
        }
    }

    private void stopRecorder() {
        if (recorder != null) {
            recorder.onLeadReady();
        }
    }

    /**
     * Runs on its own thread from onPlayerStateChange: it loops while a song is on stage and the
     * callback's lead is on, then notifies the callback on the main thread.
     */
    private void startPlayback() {
        // waits while a song is on and the recorder has not stopped yet
        while (currentSongInfo != null) {
            GalnoTecCallback callback = recorder;
            if (callback == null || !callback.isLeadOn()) {
                break;
            }
        }
        HeroApplication.postToMainThread(() -> stopRecorder());
    }

    /**
     * Parses the upload server's JSON reply: "o" becomes both type and code, "m" the message, and
     * hdUrl and url are copied; absent keys stay unset. Null or blank text gives null, malformed
     * JSON an empty info.
     */
    private VideoInfo parseVideoInfo(String args) {
        if (args != null && args.trim().length() != 0) {
            VideoInfo info = new VideoInfo();
            try {
                JSONObject object = new JSONObject(args);
                if (!object.isNull("o")) {
                    info.type = object.optInt("o");
                    info.code = info.type;
                }
                if (!object.isNull("m")) {
                    info.message = object.optString("m");
                }
                if (!object.isNull("hdUrl")) {
                    info.hdUrl = object.optString("hdUrl");
                }
                if (!object.isNull("url")) {
                    info.url = object.optString("url");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return info;
        }
        return null;
    }

    /**
     * Copies the engine's link lists for a song onto the stage row, only when both exist and share
     * the same non-zero iid; join mode 0 takes the link-mic lists, any other mode the chorus
     * lists.
     */
    private void copyLmUsers(QueueSong from, FriendInfo to) {
        if (from == null || to == null || from.iid == 0L || from.iid != to.getIid()) {
            return;
        }

        if (to.getJoinMode() == 0) {
            to.setReqLmUsers(idsToStrings(from.reqLmUsers));
            to.setLmUsers(idsToStrings(from.lmUsers));
            to.refreshLmUsers();
            to.setMaxLmCount(from.maxLmCount);
            to.setLmSwitch(from.lmSwitch);
        } else {
            to.setReqChorusUsers(idsToStrings(from.reqChorusUsers));
            to.setChorusUsers(idsToStrings(from.chorusUsers));
            to.refreshChorusUsers();
            to.setMaxChorusCount(from.maxChorusCount);
        }
    }

    /**
     * Returns a copy of the cached card, so callers can change it without changing the cache.
     */
    private UserInfo getCachedMember(String key) {
        if (memberCache != null && memberCache.size() > 0) {
            UserInfo user = memberCache.get(key);
            if (user != null) {
                return UserInfo.copyOf(user);
            }
        }
        return null;
    }

    /**
     * State 1 (Open, see stateName) tells the callback singing has not started.
     */
    private void handleStateChange(int state) {
        if (state == 1) {
            if (recorder != null) {
                recorder.onSingChanged(false);
            }
        }
    }

    /**
     * Like copyLmUsers but onto a waiting SongInfo, keyed by its sing type: 0 fills the alt tags
     * and display type with link-mic data, others the tags and sort order with chorus data.
     */
    private void copySongLmUsers(QueueSong from, SongInfo to) {
        if (to.getSongSingType() == 0) {
            to.setSecondAltTags(idsToStrings(from.reqLmUsers));
            to.setFirstAltTags(idsToStrings(from.lmUsers));
            to.rebuildMergedAltTags();
            to.setDisplayType(from.maxLmCount);
        } else {
            to.setSecondTags(idsToStrings(from.reqChorusUsers));
            to.setFirstTags(idsToStrings(from.chorusUsers));
            to.rebuildMergedTags();
            to.setSortOrder(from.maxChorusCount);
        }
    }

    /**
     * Main-thread half of onPrioritySong.
     */
    private void notifyGiftReceived(SongInfo song, String name, GiftMessage msg, UserInfo user) {
        // The panel is refreshed even when no chat panel is attached. The user (name is the id) joins
        // the honor list only when the song is the one being sung.
        boolean isSinger = isCurrentSinger(song.getUpdateTime());
        if (chatPanel != null) {
            if (isSinger) {
                prependSongName(name);
            }
            chatPanel.onUserEnter(msg, user, isSinger);
        }
        refreshPanel();
    }

    /**
     * Copies the queue's link-mic or chorus state onto a row when the song and the row refer to
     * the same non-zero iid; in link mode the link users go through the mute table's user list.
     */
    private void fillSongInfo(SongInfo song, FriendInfo friend) {
        if (song != null && friend != null && song.getUpdateTime() != 0L && song.getUpdateTime() == friend.getIid()) {
            friend.setJoinMode(song.getJoinMode());
            if (friend.getJoinMode() == 0) {
                friend.setLmUsers(lyricController.getUserIdList(song.getFirstAltTags()));
                friend.setReqLmUsers(song.getSecondAltTags());
                friend.refreshLmUsers();
                friend.setMaxLmCount(song.getDisplayType());
            } else {
                friend.setChorusUsers(song.getFirstTags());
                friend.setReqChorusUsers(song.getSecondTags());
                friend.setChorusFlag(song.getChorusFlag());
                friend.setMaxChorusCount(song.getSortOrder());
            }
        }
    }

    /**
     * Listener side of a singer's player state report: with autoplay on and a video-capable room,
     * the video info of the current song is cleared.
     */
    private void applyPlayerState(int state) {
        Logger.log("youtube", "Utils.isAppForGround:", AppUtils.autoPlayEnabled,
                " getMRoomInfo().isSupportYT:", getRoomInfo() != null && getRoomInfo().isSupportYT);
        if (AppUtils.autoPlayEnabled && getRoomInfo() != null && getRoomInfo().isSupportYT) {
            SongInfo song = getCurrentSong2();
            if (song != null) {
                song.clearVideoInfo();
            }
            Logger.log("youtube", "Youtube\u6b4c\u66f2\u4fe1\u606f\u4e0d\u6b63\u5e38");
        }
    }

    /**
     * One second after the recorder opens, a hosting turn with no background track playing starts
     * the playlist's first item.
     */
    private void checkPresentSong() {
        FriendInfo current = currentSongInfo;
        if (current != null && current.singType == SongInfo.QueueSingType.QueueSingType_Present.getValue()
                && lyricView.getCurrentId() == null) {
            BgMusicItem bgMusic = lyricView.getItem(0);
            if (bgMusic != null) {
                getInstance().changeBgMusic(bgMusic.getId());
            }
        }
    }

    private void onGiftMessage(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserShow(msg);
        }
    }

    /**
     * Blank messages are dropped; others reach the panel on the main thread.
     */
    private void onRunMsg(GiftMessage msg) {
        if (msg.getMsgContent() != null && msg.getMsgContent().trim().length() > 0) {
            mainHandler.post(() -> onGiftMessage(msg));
        }
    }

    /**
     * Adds the sender to the blacklist off the main thread, then sends the message, unless the
     * manager was closed in the meantime.
     */
    private void sendSongMessageAsync(GiftMessage msg) {
        WeakAsyncTask.Companion.<LiveManager, Message>create(this)
                .withAsyncExec(manager -> addSenderToBlackList(msg, manager))
                .withCallback((manager, message) -> handleDelayedSend(msg, manager, message))
                .start();
    }

    /**
     * Parses a chat payload into a GiftMessage, filling a missing receiver id with the engine
     * user's id (0 without one); a gift (type 2) with an id but no image URL gets icon, name and
     * animation URL from the gift table. A parse error returns null or the message as far as it
     * was built.
     */
    private GiftMessage parseMessage(String text, QueueUser user) {
        GiftMessage msg = null;
        if (text == null) {
            return null;
        }

        try {
            msg = GiftMessage.parse(text);
            if (msg != null) {
                if (msg.getUserId() == null) {
                    msg.setUserId("" + (user != null ? user.userId : 0L));
                }
                if (msg.getType() == 2 && msg.getGiftUrl() == null && msg.getGiftId() != null) {
                    Logger.getInstance().debugLog("\u9700\u8981\u66f4\u65b0\u793c\u7269\u56fe\u7247\u5730\u5740...... " + msg.getGiftUrl());
                    loadConfigTable();
                    if (msg.getGiftId() != null && giftMap != null && giftMap.size() > 0) {
                        GiftInfo gift = giftMap.get(msg.getGiftId());
                        if (gift != null) {
                            msg.setGiftUrl(gift.getIconUrl());
                            msg.setGiftName(gift.getName());
                            msg.setGiftAnimDataUrl(gift.getAnimUrl());
                            Logger.getInstance().debugLog("\u66f4\u65b0\u793c\u7269\u56fe\u7247\u5730\u5740...... " + msg.getGiftUrl());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Shows a two-text alert on a FragmentActivity; onRecvMsg calls it for the extras of a type-1
     * message whose extra type is 2.
     */
    private static void showDialog(Activity activity, String title, String content) {
        new LevelUpAlertFragment((FragmentActivity) activity, title, content)
                .showOrDismiss();
    }

    /**
     * Looks the string up as a song, first in the download list and then in the song list; only a
     * song with a non-blank file URL is attached, coded instanceCount, otherwise the code stays
     * lyricSeq with no object.
     */
    private Message createMessage(String str) {
        Message message = Message.obtain();
        message.what = lyricSeq;
        try {
            Song song = DownloadManager.getInstance().findSong(str);
            if (song == null) {
                song = SongListManager.getInstance().getSongInfo(str);
            }
            if (song != null && song.getFileUrl() != null && song.getFileUrl().trim().length() > 0) {
                message.what = instanceCount;
                message.obj = song;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private void onGiftMessageDone(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserShow(msg);
        }
    }

    private static int roomCount;

    /**
     * Told whether an order succeeded or was refused (onSuccess, onFailure) with the song id and
     * source type; destroy clears it.
     */
    private SongTaskListener songTaskListener;

    /**
     * The figure preview shown when a song starts; at most one, dismissed before a new one is
     * built.
     */
    private FigurePreviewDialog figurePreviewDialog;

    private final byte roomType;

    private String roomName;

    private SongInfo pendingSong;

    public Counters counters;

    /**
     * Same handler as mainHandler.
     */
    private final Handler handler;

    /**
     * While true, the song-deleted, disconnect and kick dialogs and the preparation dialog are not
     * shown.
     */
    private boolean exiting;

    private boolean paused;

    /**
     * Votes for the current singer, reset to 0 by scheduleVoteCheck and compared when its timer
     * fires.
     */
    private int voteCount;

    /**
     * Room screen set by registerCallback; gifts, notices, song starts and stops and seat updates
     * are shown through it.
     */
    private LiveRoomView roomView;

    private RoomEventListener roomEventListener;

    private FriendInfo playingSong;

    /**
     * Preparation dialog shown when this user is called to sing; closed when an admin deletes the
     * song.
     */
    private SingPrepareDialog singPrepareDialog;

    private ConfirmDialog promptDialog;

    /**
     * Activity for the figure preview, set by registerCallback; the top activity is used without
     * it.
     */
    private LiveMainActivity mainActivity;

    /**
     * id-to-name map filled by registerUserName, searched by getIdByName and getIdsByName; created
     * on first use.
     */
    private HashMap<Long, String> nameCache;

    /**
     * Evicted by clearUsers when set.
     */
    private android.util.LruCache<String, UserInfo> userCache;

    /**
     * Equals userId after the constructor and after bindActivity; the chat, whisper and sing
     * checks use this name.
     */
    public String loginId;

    /**
     * Sends over the engine while connected; otherwise the line is only stored and shown to this
     * user as an ImageSpec (font size 4, gravity 1, margin right 2) with sender and receiver ids
     * in colorHex and textColor.
     */
    private void deliverMessage(GiftMessage message) {
        if (isConnected()) {
            sendMsg(message);
        } else {
            ImageSpec spec = new ImageSpec();
            spec.colorHex = loginId;
            spec.textColor = message.getSendUserId();
            spec.borderColor = message.getSendUserName();
            spec.fontName = message.getMsgContent();
            spec.fontSize = 4;
            spec.gravity = 1;
            spec.marginRight = 2;
            dispatchChatMessage(spec);
            RoomEventListener panel = chatPanel;
            if (panel != null) {
                panel.addMessage(spec);
            }
        }
    }

    /**
     * Packs type, length and data; images also carry the extra value, width and height.
     */
    private byte[] buildImagePacket(int type, String path, int extra) {
        boolean rawFile = type == 1;
        byte[] typeBytes = ByteUtil.toTypeBytes(type, false);
        int headerLength = typeBytes.length + 0;
        byte[] lengthBytes = null;
        byte[] data;
        byte[] heightBytes;
        byte[] widthBytes;
        if (rawFile) {
            data = DataCache.instance.readRawBytes(path);
            if (data != null) {
                lengthBytes = ByteUtil.toLengthBytes(data.length, false);
                heightBytes = null;
                widthBytes = null;
            } else {
                widthBytes = null;
                heightBytes = null;
            }
        } else {
            // Any type but 1 is an image: the flag is saved, and the bitmap's width and height are
            // read before it is encoded and recycled.
            Prefs.putBoolean("isChatCreateImg", true);
            Bitmap bitmap = BitmapLoader.loadBitmap(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            data = ByteUtil.bitmapToBytes(bitmap);
            lengthBytes = ByteUtil.toLengthBytes(data.length, false);
            widthBytes = ByteUtil.toLengthBytes(width, false);
            heightBytes = ByteUtil.toLengthBytes(height, false);
            AppUtils.recycleBitmap(bitmap);
        }
        byte[] extraBytes = ByteUtil.toTypeBytes(extra, false);
        // Raw file: type + length + data. Image: those plus extra, width and height, e.g. with
        // 4-byte fields and 1000 bytes of data 4+4+1000+4+4+4 = 1020 bytes.
        int size = headerLength + lengthBytes.length + data.length;
        byte[] packet = new byte[!rawFile ? size + extraBytes.length + widthBytes.length + heightBytes.length : size];
        System.arraycopy(typeBytes, 0, packet, 0, typeBytes.length);
        int offset = typeBytes.length + 0;
        System.arraycopy(lengthBytes, 0, packet, offset, lengthBytes.length);
        offset += lengthBytes.length;
        System.arraycopy(data, 0, packet, offset, data.length);
        offset += data.length;
        if (!rawFile) {
            System.arraycopy(extraBytes, 0, packet, offset, extraBytes.length);
            offset += extraBytes.length;
            System.arraycopy(widthBytes, 0, packet, offset, widthBytes.length);
            System.arraycopy(heightBytes, 0, packet, offset + widthBytes.length, heightBytes.length);
        }
        return packet;
    }

    /**
     * Checks the room's adminList (isAdmin checks admins); a null id or no room gives false.
     */
    private boolean isRoomAdmin(String userId) {
        boolean found = false;
        if (userId == null) {
            return false;
        }
        if (getRoomInfo() != null) {
            ArrayList<UserInfo> admins = getRoomInfo().adminList;
            if (admins != null && admins.size() > 0) {
                for (int i = 0; i < admins.size(); i++) {
                    if (userId.equals(admins.get(i).getUserId())) {
                        return true;
                    }
                }
                return found;
            }
        }
        return found;
    }

    /** A chat message goes to the room screen's list (chatPanel, where the gift messages go too). */
    private void showChatMessage(GiftMessage message) {
        RoomEventListener view = chatPanel;
        if (view != null) {
            view.onUserShow(message);
        }
    }

    /**
     * Type-4 private line from this user to the target: both names, red "255|0|0" for admins or
     * blue "0|0|255" for others, both ids and levels. A direct send reaches only the target when
     * the reporter is enabled; otherwise deliverMessage sends or stores it.
     */
    private void sendWhisper(String content, String targetId, String targetName, String extra, int targetLevel, boolean direct) {
        if (getRoomInfo() != null) {
            GiftMessage message = new GiftMessage();
            message.setVersion("1");
            message.setSendUserId(loginId);
            message.setSendUserName(getRoomInfo().myNickName);
            message.setType(4);
            message.setUserId(targetId);
            message.setRevUserName(targetName);
            message.setAuxText(extra);
            message.setMsgContent(content);
            ArrayList<String> names = new ArrayList<>();
            names.add(getRoomInfo().myNickName);
            names.add(targetName);
            message.setKeyArrays(names);
            ArrayList<String> colors = new ArrayList<>();
            if (getInstance().isAdmin(loginId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            if (getInstance().isAdmin(targetId)) {
                colors.add("255|0|0");
            } else {
                colors.add("0|0|255");
            }
            message.setKeyColorStrings(colors);
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(loginId);
            userIds.add(targetId);
            message.setLinkKeyArrays(userIds);
            ArrayList<Integer> levels = new ArrayList<>();
            levels.add(Integer.valueOf(getRoomInfo().myLevel));
            levels.add(Integer.valueOf(targetLevel));
            message.setUserlvArrays(levels);
            if (direct && ErrorReporter.instance.isEnabled()) {
                sendDirectMessage(message);
            } else {
                deliverMessage(message);
            }
        }
    }

    /**
     * True when the user is among the stage song's chorus users; false with no song or an empty
     * list.
     */
    private boolean isChorusMember(String userId) {
        FriendInfo song = this.currentSongInfo;
        return song != null && song.getChorusUserIds() != null && this.currentSongInfo.getChorusUserIds().size() > 0
                && userId != null && this.currentSongInfo.getChorusUserIds().contains(userId);
    }

    /**
     * Total = count times multiple, e.g. 3 gifts at x10 adds 30; both strings must be whole
     * numbers.
     */
    private void updateGiftTotal(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.updateGiftCount(Integer.parseInt(message.getGiftCount()) * Integer.parseInt(message.getMultiple()));
        }
    }

    /**
     * Tells this user an admin removed their song; not shown while exiting. A showing preparation
     * dialog is closed, since the turn is gone.
     */
    private void showSongDeletedDialog() {
        if (exiting) {
            return;
        }
        promptDialog = new ConfirmDialog(ActivityStack.getInstance().getTopActivity(), new DialogClickListener() {
            @Override
            public void onClick(int button) {}
        });
        promptDialog.setCancelable(false);
        promptDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        promptDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.be_manager_del_song));
        promptDialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        promptDialog.show();
        Dialog dialog = this.singPrepareDialog;
        if (dialog != null && dialog.isShowing()) {
            this.singPrepareDialog.dismiss();
        }
    }

    /**
     * System line naming the singer (from the song, else their card, else a fixed fallback name)
     * and the song, in the system message color.
     */
    private GiftMessage buildRestoreHonorMessage(SongInfo song) {
        GiftMessage message = new GiftMessage();
        message.setType(0);
        message.setUserId(song.getLiveUserId());
        String nickName = song.getLiveUserName();
        if (nickName == null) {
            UserInfo user = findUser(song.getLiveUserId());
            if (user != null) {
                nickName = user.getNickName();
            }
        }
        if (nickName == null) {
            nickName = "K\u53cb";
        }
        ArrayList<String> names = new ArrayList<>();
        names.add(nickName);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(song.getLiveUserId());
        message.setUserlvArrays(new ArrayList<>());
        message.setKeyArrays(names);
        message.setKeyColorArrays(colors);
        message.setLinkKeyArrays(userIds);
        message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg)
                + String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.restore_honor_msg), nickName, song.getSongName()));
        return message;
    }

    private void showLinkMicRequest(UserInfo user, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showLinkMicRequest(buildMicRequestMessage(user, song, com.app.hero.ui.R.string.live_room_link_microphone_request_msg_for_pub));
        }
    }

    /**
     * The map is created on first use.
     */
    private void cacheName(long id, String name) {
        if (nameCache == null) {
            nameCache = new HashMap<>();
        }
        nameCache.put(id, name);
    }

    private void notifyLinkMicRequest(QueueSong song, QueueUser user) {
        RoomEventListener listener = chatPanel;
        if (listener != null) {
            listener.onReqLm(song, user);
        }
    }

    /**
     * Uses getInstance2, so asking never creates a manager.
     */
    public static boolean isLiveRoomActive() {
        LiveManager liveManager = getInstance2();
        return liveManager != null && liveManager.isSinging();
    }

    private void showRestoreHonor(SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showSystemMessage(buildRestoreHonorMessage(song));
        }
    }

    private void showPromptDialog(Activity activity, String text) {
        ConfirmDialog dialog = new ConfirmDialog(activity, null);
        dialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        dialog.setMessage(text);
        dialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        dialog.show();
    }

    /**
     * Gifts with an effect id are looked up by that id, others by name, to decide whether they
     * play as special.
     */
    private void showGiftMessage(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            if (message.effectId != null) {
                view.showGift(message, isSpecialEffect(AppUtils.parseIntOrZero(message.getGiftCount()), message.effectId));
            } else {
                view.showGift(message, isSpecialGift(AppUtils.parseIntOrZero(message.getGiftCount()), message.getGiftName()));
            }
        }
    }

    /**
     * Main-thread half of onSpecifySing: shows the call and logs it for this user; then, if this
     * user is the singer or a link or chorus partner and not exiting, checks the length rule and
     * shows the preparation dialog.
     */
    private void onSpecifySing(GiftMessage message, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onSpecifySing(message);
            if (song.getLiveUserId().equals(loginId) && getRoomInfo() != null) {
                String songId = song.getSongSourceType() == 3 ? "-1" : song.getSongId();
                double duration = getInstance().getSongDuration(song);
                String params = "userId=" + loginId + "&roomId=" + getRoomId() + "&type=onSpecifySing&songTime=" + duration
                        + "&songId=" + songId + "&songType=" + song.getSongSourceType();
                UploadLogger.getInstance().uploadKLivePribeTec(params);
            }
        }
        String userId = loginId;
        // Sing mode 1 checks the first tags, mode 0 the guest ids, for this user as a partner.
        if ((userId != null && userId.equals(song.getLiveUserId())
                || song.getSingMode() == 1 && song.getFirstTags() != null && song.getFirstTags().contains(loginId)
                || song.getSingMode() == 0 && song.getGuestIds() != null && song.getGuestIds().contains(loginId)) && !exiting) {
            // Non-admins on a non-hosting solo song, or a chorus song with flag 1, must stay
            // within the room's limit: e.g. limit 300 s and a 320 s song, or an unknown length of
            // 0, gives the turn up.
            if (!isAdmin(loginId) && song.queueSingType != SongInfo.QueueSingType.QueueSingType_Present.getValue()
                    && (!song.isChorus() || song.isChorus() && song.chorusFlag == 1)) {
                double duration = getSongDuration(song);
                if (getRoomInfo() != null && duration > getRoomInfo().addSongLen || duration <= 0.0) {
                    showPromptDialog(ActivityStack.getInstance().getTopActivity(),
                            AppUtils.getStringRes(com.app.hero.ui.R.string.add_song_exceed_len));
                    getInstance().giveUpSing();
                    return;
                }
            }
            if (getRoomInfo() != null && getRoomInfo().hasFigure()) {
                singPrepareDialog = new SingPrepareDialog(ActivityStack.getInstance().getTopActivity(), getRoomInfo().getFigureUrl(),
                        getRoomInfo().getFigureId(), getRoomInfo().getFigureConfig(), getRoomInfo().isFigureFemale());
            } else {
                singPrepareDialog = new SingPrepareDialog(ActivityStack.getInstance().getTopActivity());
            }
            singPrepareDialog.show();
        } else {
            Logger.e("isExit :" + exiting + " loginId:" + loginId);
        }
    }

    /**
     * Stamps the room's figure settings onto the song and serializes it as UTF-8 JSON for the
     * engine; null for no song or a failed serialization.
     */
    private byte[] songToBytes(SongInfo song) {
        byte[] bytes = null;
        if (song == null) {
            return null;
        }
        if (getRoomInfo() != null) {
            song.figureId = getRoomInfo().getFigureId();
            song.figureUrl = getRoomInfo().getFigureUrl();
            song.figureConfig = getRoomInfo().getFigureConfig();
            song.figureFemale = getRoomInfo().isFigureFemale();
        }
        String json = SongInfo.toJsonString(song);
        if (json != null) {
            try {
                bytes = json.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    private void showGiftEffect(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showGiftEffect(message, isSpecialGift(AppUtils.parseIntOrZero(message.getGiftCount()), message.getGiftName()));
        }
    }

    /** A gift sent with an effect is special when its gift-table entry (by effect id) is. */
    private boolean isSpecialEffect(int count, String effectId) {
        return isSpecial(getSongInfo(effectId), count);
    }

    /** Looks the gift up in the gift table by its name. */
    private boolean isSpecialGift(int count, String giftName) {
        // The table is loaded first; the name matches the first gift that has it, in table order.
        loadConfigTable();
        if (giftName == null || giftMap == null) {
            return false;
        }
        for (GiftInfo gift : giftMap.values()) {
            if (giftName.equals(gift.getName())) {
                return isSpecial(gift, count);
            }
        }
        return false;
    }

    // Special: marked so in the gift table, or sent at least its max count at once.
    private static boolean isSpecial(GiftInfo gift, int count) {
        // E.g. a gift with max count 99 is special sent x99 or x100, not x50 unless it is marked
        // special.
        return gift != null && count > 0 && (gift.getSpecial() == 1 || gift.getMaxCount() > 0 && count >= gift.getMaxCount());
    }

    /** After a type-4 banner has run, the room panel is refreshed. */
    private void onRunDataFinished(GiftMessage msg) {
        Logger.kLog("跑跑数据结束:" + msg.getMsgContent());
        refreshPanel();
    }

    /**
     * Runs once the server accepted the order: fills a missing length, records the song in
     * downloads and history (not for source type 8 or hosting turns), checks the length rule
     * again, tells the listener, queues the song in turn and brings the room screen forward.
     */
    private void requestSing(Activity activity, SongInfo song) {
        if (song == null) {
            showPromptDialog(activity, "\u5e76\u672a\u83b7\u53d6\u5230\u6b4c\u66f2\u4fe1\u606f");
            return;
        }
        if (song.duration == 0.0) {
            song.duration = getSongDuration(song);
        }
        if (song.getSongSourceType() != 8 && song.queueSingType != SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            DownloadManager.getInstance().addDownload(song.toDbRecord());
        }
        if (song.getSongSourceType() != 8 && song.queueSingType != SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            SongListManager.getInstance().addSongHistory(song.toCacheEntry());
        }
        if (!isAdmin(loginId) && song.queueSingType != SongInfo.QueueSingType.QueueSingType_Present.getValue()
                && (!song.isChorus() || song.isChorus() && song.chorusFlag == 1)
                && (getRoomInfo() != null && song.duration > getRoomInfo().addSongLen || song.duration <= 0.0)) {
            showPromptDialog(activity, AppUtils.getStringRes(com.app.hero.ui.R.string.add_song_exceed_len));
            return;
        }
        Logger.e("\u975e\u6e38\u620f\u6a21\u5f0f\u6392\u9ea6");
        SongTaskListener listener = this.songTaskListener;
        if (listener != null) {
            listener.onSuccess(song.getSongId(), song.getSongSourceType());
        }
        sendSongNormal(song);
        // CLEAR_TOP with SINGLE_TOP reuses a running LiveActivity instead of stacking a new one.
        Intent intent = new Intent(activity, LiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    private void showSystemNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showMessage(message);
        }
    }

    /**
     * Main-thread half of onStartSing: copies rank data onto the stage row, adds its members to
     * the mute table, names the chorus partners in the start line, decides whether this user may
     * join, shows the figure preview, then refreshes the panel, vote timer and seats.
     */
    private void onSongStarted(UserInfo singer, String singerName, GiftMessage message, SongInfo song, boolean showFigure) {
        FriendInfo playing = this.currentSongInfo;
        if (roomView != null) {
            if (playing != null) {
                if (singer != null) {
                    playing.setRankInfo(singer.getRankInfo());
                    playing.rankLevel = singer.rankLevel;
                }
                updateChorusMembers(playing.getMemberIds());
                if (playing.getChorusUserIds() != null && playing.getChorusUserIds().size() > 0) {
                    String chorusNames = joinNames(playing.getChorusUserIds());
                    // E.g. singer A with partners B and C gives "A,B,C"; without named partners
                    // only A.
                    String names = chorusNames.length() > 0 ? singerName + "," + chorusNames : singerName;
                    message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + names
                            + AppUtils.getStringRes(com.app.hero.ui.R.string.start_song)
                            + "\u300a" + song.getSongName() + "\u300b");
                }
                // Chorus is open only to listeners of a chorus song, in a room not limited to
                // solo, and with chorus flag other than 1.
                if (loginId != null && !playing.getUserId().equals(loginId) && song.isChorus()) {
                    if (getRoomInfo() != null && getRoomInfo().soloOnly) {
                        setChorusEnabled(false);
                    } else if (song.chorusFlag == 1) {
                        setChorusEnabled(false);
                    } else {
                        setChorusEnabled(true);
                    }
                } else {
                    setChorusEnabled(false);
                }
            } else {
                setChorusEnabled(false);
            }
            if (showFigure && StringUtils.nonEmpty(song.figureUrl)) {
                FigurePreviewDialog dialog = this.figurePreviewDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    this.figurePreviewDialog = null;
                }
                // A female figure shows in mode 2, any other in mode 1.
                int mode = song.figureFemale ? 2 : 1;
                Activity main = this.mainActivity;
                Activity activity = main == null ? ActivityStack.getInstance().getTopActivity() : main;
                this.figurePreviewDialog = new FigurePreviewDialog(activity, song.figureId, song.figureUrl, song.figureId,
                        song.figureConfig, mode, true);
                this.figurePreviewDialog.setLiveInfo(true, song.getSongName(), song.getLiveUserName());
                this.figurePreviewDialog.show();
            }
            roomView.onSongStart(playing, message);
            refreshPanel();
        }
        scheduleVoteCheck(song.getLiveUserId());
        refreshSeatUsers();
    }

    private void removeCachedUser(String userId) {
        if (userId != null && userId.length() > 0) {
            memberCache.remove(userId);
        }
    }

    /**
     * When the local user sings, checks the room's vote rule after the configured delay
     * and skips the song if it is not met.
     */
    private void scheduleVoteCheck(String singerId) {
        // Votes start from 0 for each song, even when no check is scheduled.
        voteCount = 0;
        if (getRoomInfo() != null && getRoomInfo().voteCheckEnabled && singerId != null
                && singerId.equals(UserSession.getInstance().getUserId())
                && (getRoomInfo().voteMode == 1 || getRoomInfo().voteMode == 2)) {
            int delay = getRoomInfo().voteDelaySeconds * 1000;
            FriendInfo playing = this.currentSongInfo;
            if (playing == null) {
                return;
            }
            // The song's id is captured so a timer that fires after the song changed does nothing.
            long songId = playing.getId();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RoomInfo roomInfo = LiveManager.this.getRoomInfo();
                    FriendInfo current = LiveManager.this.currentSongInfo;
                    if (roomInfo != null && current != null && songId == current.getId()) {
                        int threshold = roomInfo.voteThreshold;
                        int mode = roomInfo.voteMode;
                        // Mode 2 needs threshold votes outright, e.g. 4 votes against threshold 5
                        // gives the song up.
                        if (mode != 1) {
                            if (mode == 2 && LiveManager.this.voteCount < threshold) {
                                LiveManager.this.giveUpSing();
                            }
                        } else if ((float) LiveManager.this.voteCount / LiveManager.this.queueUsers.size() < threshold / 100.0F) {
                            LiveManager.this.giveUpSing();
                        }
                    }
                }
            }, delay);
        }
    }

    private void showRoomNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showMessage(message);
        }
    }

    /**
     * Main-thread half of onStopSing: shows the stop and logs this user's own song as onStopSing,
     * as reportNextSong does.
     */
    private void onSongStopped(QueueSong queueSong, GiftMessage message, SongInfo song) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onSongStop(toSongInfo(queueSong), message);
            String userId = loginId;
            if (userId != null && userId.equals(song.getLiveUserId()) && getRoomInfo() != null) {
                AnalyticsTracker stats = getRoomInfo().analytics;
                int noVocalCount;
                int vocalCount;
                if (stats != null) {
                    noVocalCount = stats.noVocalCount();
                    vocalCount = stats.vocalCount();
                } else {
                    vocalCount = 0;
                    noVocalCount = 0;
                }
                int songType = song.getSongSourceType();
                String songId = songType == 3 ? "-1" : song.getSongId();
                double duration = getInstance().getSongDuration(song);
                String params = "userId=" + loginId + "&roomId=" + getRoomId() + "&type=onStopSing&singTime=" + singTime
                        + "&songTime=" + duration + "&iid=" + song.getUpdateTime() + "&songId=" + songId + "&songType=" + songType
                        + "&score=80&vocalCount=" + vocalCount + "&noVocalCount=" + noVocalCount
                        + "&has_ear=" + (AdController.getInstance().headsetPlugged ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
                SpeechTaskManager.MetricSnapshot result = getPendingResult().get();
                if (result != null) {
                    params = params + "&ss=" + result.getMetricState() + "&gc=" + result.getNeedTaskCount() + "&nc=" + result.getLineCount()
                            + "&sc=" + result.getMetricLineCount() + "&sv=" + String.format(java.util.Locale.US, "%.2f", Double.valueOf(result.getMetricTimeCont()));
                    getPendingResult().set(null);
                }
                UploadLogger.getInstance().uploadKLivePribeTec(params);
            }
        }
    }

    private void onPitchChanged(float pitch) {
        if (AppUtils.isDebugMode && getRoomInfo() != null && getRoomInfo().soloOnly) {
            SongInfo song = getCurrentSong2();
            if (song != null) {
                song.isChorus();
            }
        }
    }

    /**
     * Code 0 means the server allowed the delete, so the engine deletes the song; otherwise the
     * server's text is shown. The progress closes either way.
     */
    private void onDeleteSongResult(Message result, long songId) {
        if (result.what == 0) {
            okeLive.delSong(songId);
        } else {
            ConfirmDialog.showToast(result.obj.toString());
        }
        MessageHelper.dismissProgress();
    }

    private void showNotice(GiftMessage message) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.showNotice(message, null);
        }
    }

    /**
     * Runs on a worker thread from loadSongAsync: asks the server (check type 0), then handles the
     * answer on the main thread.
     */
    private void deleteSong(long songId, long userId) {
        Message result = new RoomApi().checkDeleteSongPermission(getRoomId(), songId, userId, 0);
        HeroApplication.postToMainThread(() -> onDeleteSongResult(result, songId));
    }

    private void uploadMuteStatus(QueueUser user) {
        MuteStateManager manager = this.lyricController;
        if (manager != null) {
            manager.uploadMuteStatus(user);
        }
    }

    private void refreshQueueUser(QueueUser user) {
        LiveRoomView view = roomView;
        if (view != null) {
            view.onQueueUserChanged(null, user);
        }
    }

    /**
     * Code 0 lets the engine remove the user; otherwise the server's text is shown.
     */
    private void onDeleteUserResult(Message result, String userId) {
        if (result.what == 0) {
            okeLive.deleteUser(Long.parseLong(userId));
        } else {
            ConfirmDialog.showToast(result.obj.toString());
        }
        MessageHelper.dismissProgress();
    }

    private void refreshSeatUsers() {
        LiveRoomView view = roomView;
        if (view != null) {
            view.updateSeatUsers(getSeatUserIds());
        }
    }

    /**
     * Stores, per user, the time the current room was last visited.
     */
    private void saveVisitRecord(String userId) {
        if (userId == null) {
            return;
        }
        String roomId = null;
        // Saved as {userId: [{roomId: millis}, ...]}: an existing entry for the room is updated,
        // else one is appended; without saved data a new object is started.
        String saved = Prefs.getString("KURO_OK_BE_INFO", null);
        if (saved == null) {
            saved = "";
        }
        if (getRoomInfo() != null) {
            roomId = getRoomInfo().roomId;
        }
        if (roomId != null) {
            try {
                JSONObject object;
                if (!"".equals(saved)) {
                    object = new JSONObject(saved);
                    if (!object.isNull(userId)) {
                        JSONArray jsonArray = object.getJSONArray(userId);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            boolean found = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject != null && !jsonObject.isNull(roomId)) {
                                    jsonObject.put(roomId, System.currentTimeMillis());
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                JSONObject entry = new JSONObject();
                                entry.put(roomId, System.currentTimeMillis());
                                jsonArray.put(entry);
                                object.put(userId, jsonArray);
                            }
                        }
                    } else {
                        JSONArray array = new JSONArray();
                        JSONObject entry = new JSONObject();
                        entry.put(roomId, System.currentTimeMillis());
                        array.put(entry);
                        object.put(userId, array);
                    }
                } else {
                    JSONArray array = new JSONArray();
                    JSONObject entry = new JSONObject();
                    entry.put(roomId, System.currentTimeMillis());
                    array.put(entry);
                    object = new JSONObject();
                    object.put(userId, array);
                }
                String json = object.toString();
                if (json != null) {
                    Prefs.putString("KURO_OK_BE_INFO", json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread from requestLinkMic: asks the server whether the user may be
     * removed, then handles the answer on the main thread.
     */
    private void deleteUser(String userId) {
        Message result = new RoomApi().checkKickPermission(getRoomId(), Long.parseLong(userId));
        HeroApplication.postToMainThread(() -> onDeleteUserResult(result, userId));
    }

    private static void finishLiveMain(LiveMainActivity mainActivity) {
        mainActivity.dismissProgress();
        mainActivity.finish();
    }

    /**
     * Decodes the card the engine carries for a user as UTF-8 JSON, forcing its id to the engine's
     * id and setting its level icon; null without data or when it does not parse.
     */
    private UserInfo parseQueueUser(QueueUser queueUser) {
        UserInfo userInfo = null;
        if (queueUser != null) {
            byte[] userData = queueUser.userData;
            if (userData != null) {
                try {
                    userInfo = UserInfo.fromJson(new String(userData, "UTF-8"));
                    if (userInfo != null) {
                        userInfo.setUserId("" + queueUser.userId);
                        userInfo.setLevelIcon(getSongQueue().getLevelIconKey(userInfo.getLevel()));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return userInfo;
    }

    /**
     * arg1 is 1 on success and 0 on failure; handleDelayedSend sends the message either way.
     */
    private static Message addSenderToBlackList(GiftMessage message, LiveManager manager) {
        Message result = Message.obtain();
        try {
            BlackListManager.Companion.getInstance().addToBlacklist(message.getSendUserId());
            result.arg1 = 1;
        } catch (Exception e) {
            e.printStackTrace();
            result.arg1 = 0;
        }
        return result;
    }

    private SongTaskListener audioMixer;

    private final int maxQueue;

    private final int maxSeats;

    /**
     * When set while an order runs, requestSongOrder swallows that result and clears the flag
     * instead of reporting it.
     */
    private LinkMicrophoneCallback linkMicCallback;

    private boolean inSession;

    /**
     * Cleared when an order starts and set when it ends, whatever the outcome.
     */
    private boolean errorFlag;

    private ConfirmDialog confirmDialog;

    private RelativeLayout rootLayout;

    private TuningItem tuningItem;

    /**
     * URLs that downloadFile is fetching; each is removed when its fetch ends.
     */
    private final ArrayList<String> blockedIds;

    /**
     * Main-thread half of onUserListChanged: the panel redraws the users (and the car list when it
     * was rebuilt), and a playing chat item is reset when its user is no longer listed.
     */
    private void refreshUserState(boolean youtubeOk, QueueUser[] queueUserArr) {
        if (chatPanel != null) {
            chatPanel.onUserListUpdated(null);
            if (youtubeOk) {
                chatPanel.onFollowListUpdated(getRecvSongIds());
            }
        }
        if (player != null && player.isActive() && !player.getItems().isEmpty()) {
            //该用户已不在列表中时重置
            boolean zPresent = true;
            for (QueueUser queueUser : queueUserArr) {
                if (player.getUserId().equals("" + queueUser.userId)) {
                    zPresent = false;
                    break;
                }
            }
            if (zPresent) {
                player.reset();
            }
        }
        refreshPanel();
    }

    private void handleDelayedSend(final GiftMessage msg, final LiveManager liveManager, final Message message) {
        if (liveManager.closed) return;
        sendMsg(msg);
    }

    /**
     * When this user is on stage in an active room of type 3, a type-3 status message with action
     * 1 is sent with the panel's room status, or code 0 without a panel.
     */
    private void dismissSongDialog() {
        if (currentSongInfo != null && userId != null && userId.equals(currentSongInfo.getUserId())) {
            if (getRoomInfo() != null && getRoomInfo().active && getRoomInfo().roomType == 3) {
                GiftMessage giftMessage = new GiftMessage();
                giftMessage.setAction("1");
                giftMessage.setType(3);
                if (chatPanel != null) {
                    giftMessage.setStatusValue(String.valueOf(chatPanel.getRoomStatus()));
                } else {
                    giftMessage.setStatusCode("0");
                }
                giftMessage.setMsgContent("");
                sendMsg(giftMessage);
            }
        }
    }

    /**
     * Keeps the speech metrics reported when analysis stops, for the next stop or next-song log;
     * returns null to the Kotlin callback.
     */
    private Unit onSingMetric(SpeechTaskManager.MetricSnapshot metricSnapshot) {
        if (metricSnapshot != null) {
            getPendingResult().set(metricSnapshot);
            Logger.log("stopSing", "metricState:" + metricSnapshot.getMetricState()
                    + " lineCount:" + metricSnapshot.getLineCount() + " taskCount:" + metricSnapshot.getNeedTaskCount()
                    + " complateCount:" + metricSnapshot.getComplatelineCount() + " metriCount:" + metricSnapshot.getMetricLineCount());
        }
        return null;
    }

    //把字符串集合准换成UserInfo 添加到缓存中
    private void addSongIds(ArrayList<String> songIds) {
        if (songIds != null && songIds.size() > 0) {
            for (int i = 0; i < songIds.size(); i++) {
                prependSongName(songIds.get(i));
            }
        }
    }

    /**
     * Fetches into name.tmp and renames it only when fetchFile returns 1, so a half file never
     * appears under the final name; the URL leaves blockedIds either way.
     */
    private void downloadFile(String str, String downloadUrl) {
        try {
            int postData = new SongDownloader(null).fetchFile(downloadUrl, TextLayout.concat(str, ".tmp"));
            if (postData == 1) {
                DataCache.instance.moveFile(TextLayout.concat(str, ".tmp"), str);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        blockedIds.remove(downloadUrl);
    }

    /**
     * Asks the engine to put the user on the link mic, then closes any progress dialog.
     */
    public void requestLm(long userId) {
        if (okeLive != null) {
            okeLive.reqLm(userId);
        }
        MessageHelper.dismissProgress();
    }

    //生成 userinfo 添加到前面位置
    private void prependSongName(String songId) {
        if (songId != null && songId.trim().length() > 0) {
            UserInfo findUser2 = findUser(songId, null);
            if (findUser2 != null) {
                memberLock.lock();
                cachedUsers.add(0, findUser2);
                memberLock.unlock();
            } else {
                // An unknown id still joins, as a bare card holding only the id.
                memberLock.lock();
                cachedUsers.add(0, new UserInfo(songId, false));
                memberLock.unlock();
            }
        }
    }

    //发送放弃麦上歌曲的消息
    private void sendGiveUpMessage(QueueSong queueSong3) {
        final SongInfo songInfo = parseSong(queueSong3);
        if (songInfo == null) {
            return;
        }
        final GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setSendUserId(songInfo.getLiveUserId());
        String liveUserName = songInfo.getLiveUserName();
        if (liveUserName == null) {
            UserInfo findUser2 = findUser(songInfo.getLiveUserId());
            liveUserName = findUser2 != null ? findUser2.getNickName() : liveUserName;
        }
        if (liveUserName == null) {
            liveUserName = "排麦者";
        }
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(liveUserName);
        ArrayList<Integer> arrayList2 = new ArrayList<>();
        arrayList2.add(Integer.valueOf(AppUtils.getColorCompat(R.color.live_chat_system_msg_color)));
        ArrayList<String> arrayList3 = new ArrayList<>();
        arrayList3.add(songInfo.getLiveUserId());
        giftMessage.setUserlvArrays(new ArrayList<>());
        giftMessage.setKeyArrays(arrayList);
        giftMessage.setKeyColorArrays(arrayList2);
        giftMessage.setLinkKeyArrays(arrayList3);
        // A hosting turn says the host gave up hosting; a song names who gave up which title.
        if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            String concat = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), liveUserName, "放弃主持");
            giftMessage.setMsgContent(concat);
        } else {
            String str = AppUtils.getStringRes(R.string.system_msg)
                    + String.format(AppUtils.getStringRes(R.string.give_up_song), liveUserName, "《" + songInfo.getSongName() + "》");
            giftMessage.setMsgContent(str);
        }
        // getUserIdLong holds the song's iid (toSongInfo stores it there), so the stage is cleared
        // when nothing is on stage or the given-up song is the one on stage.
        if (currentSongInfo == null || songInfo.getUpdateTime() == currentSongInfo.getUserIdLong()) {
            clearCurrentSong(songInfo);
            if (lyricController != null) {
                lyricController.reset();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (LiveManager.this.dialog != null && LiveManager.this.dialog.isShowing()) {
                    LiveManager.this.dialog.dismiss();
                    LiveManager.this.dialog = null;
                }
                if (LiveManager.this.chatPanel != null) {
                    LiveManager.this.chatPanel.onUserHide(giftMessage);
                }
            }
        });
    }

    private void onRoomTimeout() {
        if (liveActivity != null && !liveActivity.isFinishing()) {
            Logger.kLog("房间退出超时，直接断开");
            liveActivity.dismissProgress();
            liveActivity.finish();
        }
    }

    /**
     * Builds a type-4 line naming receiver and sender with both levels, then sends its JSON as the
     * text of a private message to the sender; nothing happens without a chat panel.
     */
    private void sendSystemChat(String str, String str2, String str3, int i, String str4, String str5, int i2, String str6, String str7) {
        final GiftMessage giftMessage2;
        if (chatPanel != null) {
            giftMessage2 = new GiftMessage();
            giftMessage2.setType(4);
            giftMessage2.setUserId(str2);
            giftMessage2.setRevUserName(str3);
            giftMessage2.setTargetValue("" + i);
            giftMessage2.setSendUserId(str4);
            giftMessage2.setSendUserName(str5);
            giftMessage2.setExtras(str7, str);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(str3);
            arrayList.add(str5);
            giftMessage2.setKeyArrays(arrayList);
            ArrayList<Integer> arrayList2 = new ArrayList<>();
            arrayList2.add(Integer.valueOf(i));
            arrayList2.add(Integer.valueOf(i2));
            giftMessage2.setUserlvArrays(arrayList2);
            sendWhisper(GiftMessage.toJsonString(giftMessage2), str4, str5, String.valueOf(System.currentTimeMillis()), i2, false);
        }
    }

    private void refreshPanel() {
        if (accompanyController != null) {
            accompanyController.onRefresh();
        }
    }

    /**
     * 收到点歌结果的处理
     *
     * @param success           true:点歌成功; false:点歌失败
     */
    private void onSongResult(boolean success, Activity activity, SongInfo info, ApiResult result) {
        MessageHelper.dismissProgress();
        if (success) {//点歌成功
            requestSing(activity, info);
        } else {
            if (result != null && result.message != null && result.message.trim().length() > 0) {
                if (audioMixer != null && info != null) {
                    audioMixer.onFailure(info.getSongId(), info.getSongSourceType(), result.message);
                }
                // Code 2 goes to the session manager, code 3 to a warning dialog, any other code
                // to a toast.
                if (result.code == 2) {
                    SessionManager.getInstance().handleMessage(result.message);
                } else if (result.code == 3) {
                    MessageHelper.showWarningDialog(activity, result.message);
                } else {
                    MessageHelper.showFailToast(result.message);
                }
            } else {
                if (audioMixer != null && info != null) {
                    audioMixer.onFailure(info.getSongId(), info.getSongSourceType(), "点歌失败");
                }
                MessageHelper.showFailToast("点歌失败");
            }
        }
    }

    /**
     * Worker-thread check whether this user may join the song's link mic: on yes requestLm runs on
     * the main thread, otherwise only the progress closes. Ids are cut to int; no song or source
     * type 3 sends song id "-1".
     */
    private void checkLmPermission(final long j, final SongInfo songInfo) {
        int i;
        int i2;
        int i3;
        String str;
        if (getRoomId() != null) {
            i = Integer.parseInt(getRoomId());
        } else {
            i = 0;
        }
        if (userId != null) {
            i2 = Integer.valueOf(userId).intValue();
        } else {
            i2 = 0;
        }
        int i4 = (int) j;
        if (songInfo != null) {
            i3 = songInfo.getSongSourceType();
        } else {
            i3 = 0;
        }
        if (songInfo == null || i3 == 3) {
            str = "-1";
        } else {
            str = songInfo.getSongId();
        }
        if (new RoomApi().checkLinkMicPermission(i, i2, i4, str, i3)) {
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.this.requestLm(j);
                }
            });
        } else {
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.clearLogC();
                }
            });
        }
    }

    /**
     * A stage row still in state 0 is replaced by the row of the first queued song.
     */
    private void updateCurrentSong(QueueSong[] queueSongArr) {
        if (currentSongInfo != null && currentSongInfo.getState() == 0 && queueSongArr != null && queueSongArr.length > 0) {
            currentSongInfo = toSongInfo(queueSongArr[0]);
        }
    }

    /**
     * Comma-joins the nicknames of the listed users, skipping cards without account id or
     * nickname; e.g. ["1","2"] with names A and B gives "A,B".
     */
    private String joinNames(ArrayList<String> arrayList) {
        StringBuilder sb = new StringBuilder();
        ArrayList<UserInfo> toUserList = toUserList(arrayList);
        if (toUserList != null && toUserList.size() > 0) {
            for (UserInfo next : toUserList) {
                if (next.getAccountId() != null && next.getNickName() != null) {
                    if (sb.length() <= 0) {
                        sb.append(next.getNickName());
                    } else {
                        sb.append(",");
                        sb.append(next.getNickName());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Admins queue the song ahead at once; everyone else asks the engine for their queued count
     * and is handled by onGetSongCount with this user's seat.
     */
    private void handleSongRequest(SongInfo info) {
        if (isAdmin(userId)) {
            if (info.getSongSingType() == 0) {
                addSongPriority(info);
            } else {
                sendSongTop(info);
            }
        } else {
            if (okeLive != null) {
                okeLive.requestSongCount();
            }
            currentSong2 = info;
            short userSeat = (short) LiveSdkFacade.INSTANCE.getUserSeat(CurrentUser.INSTANCE.getUserIdLong());
            onGetSongCount(userSeat);
        }
    }

    //真正执行点歌事件 子线程执行
    private void requestSongOrder(final SongInfo info, final Activity activity) {
        Logger.getInstance().debugLog("正常点歌 1");
        RoomApi roomApi = new RoomApi();
        boolean z = false;
        ApiResult handleAddSong = null;
        try {
            errorFlag = false;
            info.songTime = getSongDuration(info);
            String str = info.singer;
            if (str == null) {
                str = "";
            }
            handleAddSong = SingLrcRequestKt.buildSingLrcRequest(roomApi, getRoomId(), info.getSongId(), info.getSongName(), str, info.songTime, info.getSongSourceType(), getRoomInfo2().mode);
            Logger.getInstance().debugLog("正常点歌 2");
            // A null reply is taken as success with no extra settings.
            if (handleAddSong == null || handleAddSong.code == 0) {
                z = true;
                if (handleAddSong != null) {
                    if (handleAddSong.speechParams != null) {
                        info.speechParams = handleAddSong.speechParams;
                        Logger.kLog("info.speechP:" + info.speechParams);
                    }
                    JSONObject jSONObject = handleAddSong.flagJson;
                    if (jSONObject != null) {
                        info.orgSongOpen = JsonUtil.getInt(jSONObject, "hoo") == 1;
                    }
                    // The tip is only read where the SDK level check passes.
                    if (UrlConfig.isSdkAtLeast21()) {
                        JSONObject jSONObject2 = handleAddSong.configJson;
                        if (jSONObject2 != null) {
                            info.specifyTip = JsonUtil.getString(jSONObject2, "f");
                        }
                    }
                    JSONObject jSONObject3 = handleAddSong.configJson;
                    if (jSONObject3 != null) {
                        info.spareCountH = JsonUtil.getInt(jSONObject3, "AECMode");
                        info.spareCountI = JsonUtil.getInt(jSONObject3, "useRTMP");
                        info.spareCountJ = JsonUtil.getInt(jSONObject3, "useWebRTC");
                        info.galnoTecUrl = JsonUtil.getString(jSONObject3, "galnoTecUrl");
                        info.galnoTecEnabled = JsonUtil.getInt(jSONObject3, "galnoTecEnabled") == 1;
                        if (info.getSongSourceType() == 8) {
                            info.openAiQAWebLM = JsonUtil.getInt(jSONObject3, "webLm") == 1;
                            // lmMCount defaults to 3 when the config lacks it.
                            info.extraFlag = jSONObject3.isNull("lmMCount") ? 3 : JsonUtil.getInt(jSONObject3, "lmMCount");
                            Logger.kLog("[AIQA-LM][debug-miss] songId=" + info.getSongId() + ", openAiQAWebLM=" + info.openAiQAWebLM);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is reported as a refused order with whatever reply had arrived.
            errorFlag = true;
            if (!inSession) {
                Logger.getInstance().debugLog("正常点歌 3");
                final ApiResult finalResult = handleAddSong;
                HeroApplication.postToMainThread(new Runnable() {
                    public void run() {
                        LiveManager.this.onSongResult(false, activity, info, finalResult);
                    }
                });
            } else {
                inSession = false;
                Logger.getInstance().debugLog("正常点歌 4");
            }
            return;
        } catch (Throwable th) {
            errorFlag = true;
            if (!inSession) {
                Logger.getInstance().debugLog("正常点歌 3");
                final ApiResult finalResult = handleAddSong;
                HeroApplication.postToMainThread(new Runnable() {
                    public void run() {
                        LiveManager.this.onSongResult(false, activity, info, finalResult);
                    }
                });
            } else {
                inSession = false;
                Logger.getInstance().debugLog("正常点歌 4");
                return;
            }
            throw th;
        }
        errorFlag = true;
        if (!inSession) {
            Logger.getInstance().debugLog("正常点歌 3");
            final ApiResult finalResult2 = handleAddSong;
            final boolean z3 = z;
            HeroApplication.postToMainThread(new Runnable() {
                public void run() {
                    LiveManager.this.onSongResult(z3, activity, info, finalResult2);
                }
            });
        } else {
            inSession = false;
            Logger.getInstance().debugLog("正常点歌 4");
        }
    }

    private void sendToPanel(final GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserBanned(msg);
        }
    }

    //点歌 调用在子线程
    private void requestSongAsync(final Activity activity, final SongInfo songInfo) {
        // The progress stays up until onSongResult closes it.
        MessageHelper.showProgress(activity, null);
        new Thread(new Runnable() {
            public void run() {
                LiveManager.this.requestSongOrder(songInfo, activity);
            }
        }).start();
    }

    /**
     * Code 0 lets the engine move to the next song; otherwise the server's text is shown.
     */
    private void handleNextSong(final Message message) {
        if (message.what == 0) {
            okeLive.nextSong();
        } else {
            ConfirmDialog.show(message.obj.toString());
        }
        MessageHelper.dismissProgress();
    }

    /**
     * Tears the manager down and forgets the singleton, then tells the panel the room closed; the
     * panel is read first because destroy clears it.
     */
    private void resetRoom() {
        RoomEventListener chatPanel2 = chatPanel;
        LiveManager.getInstance().destroy();
        LiveManager.release3();
        if (chatPanel2 != null) {
            chatPanel2.onRoomClosed();
        }
    }

    /**
     * Row for an engine song: the parsed song's fields, priority users and count, level icon, then
     * the singer's card when known (name, icons, level), then the link or chorus users. Null when
     * the payload does not parse.
     */
    private FriendInfo toSongInfo(QueueSong queueSong3) {
        SongInfo parseSong = parseSong(queueSong3);
        FriendInfo friendInfo = null;
        if (parseSong != null) {
            friendInfo = new FriendInfo();
            friendInfo.songInfo = parseSong;
            friendInfo.setUserIdLong(parseSong.getUpdateTime());
            friendInfo.setUserName(parseSong.getLiveUserName());
            friendInfo.setSongId(parseSong.getSongId());
            friendInfo.setIconUrl(parseSong.getLiveUserIcon());
            friendInfo.setUserId(parseSong.getLiveUserId());
            friendInfo.setSongName(parseSong.getSongName());
            friendInfo.setLrcType(parseSong.getSongLrcType());
            friendInfo.setSongType(parseSong.getSongSourceType());
            friendInfo.setUserIds(idsToStrings(queueSong3.prioirtyUsers));
            friendInfo.setActorUserInfo(parseSong.getActorUserInfo());
            friendInfo.setSongSingType(parseSong.getSongSingType());
            friendInfo.priorityCount = queueSong3.prioirtyCount;
            friendInfo.queueSingType = parseSong.queueSingType;
            if (nameFormatter != null) {
                friendInfo.setLevelIconKey(nameFormatter.getLevelIconKey(parseSong.getLiveUserKlv()));
            }

            //添加用户信息
            UserInfo findUser2 = findUser(parseSong.getLiveUserId(), null);
            if (findUser2 != null) {
                friendInfo.setUserName(findUser2.getNickName());
                if (nameFormatter != null && findUser2.getLevelValue() > 0) {
                    friendInfo.setLevelIconKey(nameFormatter.getLevelIconKey(findUser2.getLevelValue()));
                }
                if (findUser2.getAvatarUrl() != null && findUser2.getAvatarUrl().length() > 0) {
                    friendInfo.setAvatarUrl(findUser2.getAvatarUrl());
                }
                if (findUser2.getHeadUrl() != null && findUser2.getHeadUrl().length() > 0) {
                    friendInfo.setHeadUrl(findUser2.getHeadUrl());
                }
                friendInfo.setUserLevel(findUser2.getUserLevel());
                friendInfo.extraInfo = findUser2.extraTag;
            }
            copyLmUsers(queueSong3, friendInfo);
        }
        return friendInfo;
    }

    /**
     * Worker thread of startBackgroundTask: asks the server whether the stage song may be ended
     * (check type 1), then handles the answer on the main thread.
     */
    private void fetchRoomInfo() {
        RoomApi roomApi = new RoomApi();
        long j = 0;
        long j2 = 0;
        if (currentSongInfo != null && currentSongInfo.getUserId() != null) {
            j = currentSongInfo.getUserIdLong();
            j2 = Long.parseLong(currentSongInfo.getUserId());
        }
        final Message checkDeleteSongPermission = roomApi.checkDeleteSongPermission(getRoomId(), j, j2, 1);
        HeroApplication.postToMainThread(new Runnable() {
            public void run() {
                LiveManager.this.handleNextSong(checkDeleteSongPermission);
            }
        });
    }

    /**
     * Answer of the reconnect dialog: 1 retries, 3 leaves to the main screen. On retry, a changed
     * signed-in user or a missing room closes the room; otherwise network optimizing restarts.
     */
    private void onReconnect(AtomicReference userIdRef, int n) {
        disconnectDialog = null;
        if (n != 1) {
            if (n == 3) {
                openLiveMain();
            }
        } else {
            lmController.reset2();
            isReady = false;
            if (getRoomInfo() != null) {
                Logger.kLog("******* ktvReConn 重连再跑一次getRoomInfo");
                userIdRef.set(UserSession.getInstance().getUserId());
                if (userId != null && !((String) userIdRef.get()).equals(userId)) {
                    RoomEventListener chatPanel2 = chatPanel;
                    LiveManager.getInstance().destroy();
                    LiveManager.release3();
                    if (chatPanel2 != null) {
                        chatPanel2.onRoomClosed();
                    }
                } else {
                    userId = UserSession.getInstance().getCurrentUserId();
                    if (liveActivity != null) {
                        liveActivity.startNetworkOptimize(false);
                    }
                }
            } else {
                RoomEventListener chatPanel3 = chatPanel;
                LiveManager.getInstance().destroy();
                LiveManager.release3();
                if (chatPanel3 != null) {
                    chatPanel3.onRoomClosed();
                }
            }
        }
    }

    private void notifyAcceptLm(QueueSong queueSong, QueueUser queueUser, QueueUser queueUser2) {
        if (acceptListener != null) {
            acceptListener.onAcceptLm(queueSong, queueUser, queueUser2);
        }
    }

    /**
     * Sends the message only to its receiver unless the reporter holds a message, which is shown
     * instead; the stored copy records 1 (sent) or 2 (held) in gravity.
     */
    private void acceptLmRequest(GiftMessage msg) {
        ErrorReporter.Reporter reporter = ErrorReporter.reporter;
        int state;
        if (reporter.hasMessage()) {
            state = 2;
            MessageHelper.showWarningToast(reporter.getMessage());
        } else {
            long parseLong = Long.parseLong(msg.getUserId());
            long[] jArr = new long[1];
            jArr[0] = parseLong;
            sendMsgToUsers(msg, jArr);
            state = 1;
        }
        ImageSpec spec = new ImageSpec();
        spec.colorHex = userId;
        spec.textColor = msg.getUserId();
        spec.borderColor = msg.getRevUserName();
        spec.fontName = msg.getMsgContent();
        spec.fontSize = 4;
        spec.marginRight = 1;
        spec.gravity = state;
        dispatchChatMessage(spec);
        LinkMicrophoneCallback callback = chatPanel2;
        if (callback != null) {
            callback.onLinkMicClosed(spec);
        }
    }

    /**
     * Rebuilds pendingSongs from the engine list: unparsable entries are skipped, priority users
     * and link data are copied, and the swap happens under queueLock2. If none parse the old list
     * stays; a null array empties it.
     */
    private void updateQueue(QueueSong[] queueSongArr) {
        if (queueSongArr != null) {
            ArrayList<SongInfo> arrayList = null;
            for (int i = 0; i < queueSongArr.length; i++) {
                if (queueSongArr[i] != null) {
                    SongInfo parseSong = parseSong(queueSongArr[i]);
                    if (parseSong != null) {
                        parseSong.setArtistNames(idsToStrings(queueSongArr[i].prioirtyUsers));
                        copySongLmUsers(queueSongArr[i], parseSong);
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        arrayList.add(parseSong);
                    }
                }
            }
            if (arrayList != null) {
                queueLock2.lock();
                if (pendingSongs == null) {
                    pendingSongs = new ArrayList<>();
                } else {
                    pendingSongs.clear();
                }
                pendingSongs.addAll(arrayList);
                queueLock2.unlock();
            }
        } else {
            queueLock2.lock();
            pendingSongs = new ArrayList<>();
            queueLock2.unlock();
        }
    }

    /**
     * Sends the text through the ambient player, then advances the background playlist.
     */
    private void sendChat(String str) {
        ambientPlayer.sendText(str);
        LiveManager.getInstance().stopMicMode();
    }

    //打开主界面
    private void openLiveMain() {
        // Going back to the main screen ends this room entry, so the reconnect helper is reset
        // first.
        lmController.reset2();
        LiveMainActivity.releaseLiveResources();
        if (activityClass != null) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            Intent intent = new Intent(topActivity, activityClass);
            intent.setFlags(67108864);
            intent.addFlags(536870912);
            topActivity.startActivity(intent);
        } else if (liveActivity != null) {
            ActivityStack.getInstance().finishToClass(LiveMainActivity.class, true);
        } else {
            ActivityStack.getInstance().getTopActivity().finish();
        }
    }

    /**
     * Tells the queue listener the user left and asks the panel to refresh.
     */
    private void onUserRemoved(String str) {
        Logger.getInstance().debugLog("*************updateUserListOfDelUser");
        if (str == null) {
            return;
        }
        notifyQueueListener(str, false);
        if (chatPanel != null) {
            chatPanel.onReconnect();
        }
    }

    /**
     * Video songs without a backup first refresh their video info and order when it is done; every
     * other song orders at once.
     */
    private void startSong(Activity activity, SongInfo songInfo) {
        if (songInfo.hasVideo()) {
            if (songInfo.backUpsSong == 0) {
                if (lyricsHelper == null) {
                    lyricsHelper = new YoutubeInfoDbHelper();
                }
                final Activity activity2 = activity;
                final SongInfo songInfo2 = songInfo;
                lyricsHelper.requestUpdate(songInfo.getSongId(), songInfo.getSongName(), new YoutubeInfoDbHelper.DownloadDoneCallback() {
                    public void onDone() {
                        LiveManager.this.addSongAfterCheck(activity2, songInfo2);
                    }
                });
                return;
            }
            requestSongAsync(activity, songInfo);
            return;
        }
        requestSongAsync(activity, songInfo);
    }

    /**
     * Shows the deletion; when this user did it, also logs onDeleteSong with length, id (-1 for
     * source type 3), type and the song owner.
     */
    private void onDeleteSongReport(GiftMessage giftMessage, QueueUser queueUser, SongInfo songInfo) {
        if (chatPanel != null) {
            chatPanel.onUserAdminSet(giftMessage);
            if (userId != null && queueUser != null && queueUser.userId == Long.parseLong(userId) && getRoomInfo() != null) {
                String songId;
                int songSourceType = songInfo.getSongSourceType();
                if (songSourceType == 3) {
                    songId = "-1";
                } else {
                    songId = songInfo.getSongId();
                }
                double songDuration = getInstance().getSongDuration(songInfo);
                final UploadLogger instance = UploadLogger.getInstance();
                String concat = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onDeleteSong&songTime=" + songDuration
                        + "&songId=" + songId + "&songType=" + songSourceType + "&songUserId=" + giftMessage.getUserId();
                instance.uploadKLivePribeTec(concat);
            }
        }
    }

    private void refreshSongList() {
        if (chatPanel != null) {
            chatPanel.onFollowListUpdated(getRecvSongIds());
        }
    }

    private LiveRoomController roomController;

    private PlayerState playerState;

    private boolean pendingReconnect;

    public int watchCount;

    /**
     * The URL initPlayer last gave the engine.
     */
    public String streamUrl;

    private final ArrayList<UserInfo> cachedUsers2;

    private final ArrayList<String> pendingAudioPaths;

    /**
     * Enters the room through server line joinCount with a new engine, advancing joinCount when
     * there are several lines; with three lines retries use 0, 1 and 2, and the fourth finds
     * joinCount 3 and disconnects. No network or no lines also disconnects.
     */
    private void reconnectRoom() {
        Logger.kLog("AutoReconnect++++>>> LiveManager inRoom()");
        if (HttpClientUtil.isNetworkAvailable() && getRoomInfo().klineItems != null && getRoomInfo().klineItems.size() != 0) {
            Logger.kLog("******* ktvReConn inRoom getMRoomInfo().klineItems");
            if (this.joinCount < getRoomInfo().klineItems.size()) {
                KlineItem klineItem = getRoomInfo().klineItems.get(this.joinCount);
                getInstance().initPlayer(klineItem.getText());
                // The member card names the signed-in user; enterRoom below receives the field
                // this.userId.
                String userId = UserSession.getInstance().getUserId();
                String nickName = UserSession.getInstance().getNickName(userId);
                if (nickName == null) {
                    nickName = " ";
                }
                // Rotate through the available stream addresses on each retry
                if (getRoomInfo().klineItems.size() > 1) {
                    this.joinCount++;
                }
                UserInfo userInfo = new UserInfo(userId, nickName);
                getInstance().enterRoom(getRoomInfo().liveId, this.userId, UserInfo.toJson(userInfo));
            } else {
                this.joinCount = 0;
                Logger.getInstance().debugLog("***************inRoom 3");
                onDisConnected();
            }
            return;
        }
        this.joinCount = 0;
        Logger.getInstance().debugLog("***************inRoom 1");
        onDisConnected();
    }

    /**
     * Routes one parsed message: gifts (type 2) by audience and singer rules, mute tables and mute
     * changes (type 10) to the mute table, everything else to the chat list.
     */
    public void addMsg(final GiftMessage giftMessage) {
        if (giftMessage.getType() == 2 && this.userId != null) {
            // Gift message: the "q" list names the users who should see it
            boolean showMessage = false;
            JSONObject giftMsg = null;
            try {
                JSONObject otherMsgContent = giftMessage.otherMsgContent;
                if (otherMsgContent == null || otherMsgContent.isNull("giftMsg")) {
                    showMessage = true;
                } else {
                    giftMsg = otherMsgContent.getJSONObject("giftMsg");
                    String string = giftMsg.getString("q");
                    // The "q" list is pipe-separated: e.g. q "12|34" and user 34 gives "|12|34|",
                    // which contains "|34|", so it shows; an empty list shows to all.
                    if (string == null || string.length() <= 0 || ("|" + string + "|").contains("|" + this.userId + "|")) {
                        showMessage = true;
                    }
                }
            } catch (JSONException e) {
                showMessage = true;
                giftMsg = null;
                e.printStackTrace();
            }
            if (giftMsg != null) {
                try {
                    // A gift to the stage singer whose "a" value is positive also reaches the
                    // panel's onUserOnline.
                    if (this.currentSongInfo != null && this.currentSongInfo.getUserId() != null && this.currentSongInfo.getUserId().equals(giftMessage.getUserId())
                            && !giftMsg.isNull("a") && giftMsg.getInt("a") > 0) {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveManager.this.chatPanel != null) {
                                    LiveManager.this.chatPanel.onUserOnline(giftMessage);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (showMessage) {
                this.delayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveManager.this.chatPanel != null) {
                            LiveManager.this.chatPanel.onUserShow(giftMessage);
                        }
                    }
                });
            }
            if (giftMessage.getUserId() != null && giftMessage.getSendUserId() != null) {
                // While the current user sings or waits, only gifts involving them are animated
                if (this.currentSongInfo != null && this.currentSongInfo.getUserId() != null && this.currentSongInfo.getUserId().equals(this.userId) || isWaitingUser(this.userId)) {
                    if ((this.currentSongInfo == null || this.currentSongInfo.getUserId() == null || !this.currentSongInfo.getUserId().equals(giftMessage.getUserId())) && !isWaitingUser(giftMessage.getUserId())
                            && !giftMessage.getSendUserId().equals(this.userId) && !giftMessage.getUserId().equals(this.userId)) {
                        return;
                    }
                }
                // Animations play only while the room's pitchEnabled is 0; animation types 1, 3
                // and 4 use the effect view, others the gift view.
                if (getRoomInfo().pitchEnabled == 0) {
                    if (giftMessage.getGiftAnimType() != 1 && giftMessage.getGiftAnimType() != 3 && giftMessage.getGiftAnimType() != 4) {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LiveManager.this.showGiftMessage(giftMessage);
                            }
                        });
                    } else {
                        this.delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LiveManager.this.showGiftEffect(giftMessage);
                            }
                        });
                    }
                }
            }
        } else if (giftMessage.getType() == 10 && giftMessage.getUserId().equals(this.userId) && "MUTE_STATUS".equals(giftMessage.getMsgContent())) {
            // A MUTE_STATUS message addressed to this user carries the whole mute table, which
            // replaces the local one.
            HashMap<String, HashMap<String, Object>> map = giftMessage.dictMute;
            if (map != null) {
                this.lyricController.loadMuteDic(map);
            }
        } else if (giftMessage.getType() == 10 && giftMessage.getUserId().equals("-1") && !giftMessage.getSendUserId().equals(this.userId) && !"MUTE_STATUS".equals(giftMessage.getMsgContent())) {
            // A mute change broadcast to "-1" by another user updates that sender's state; any
            // text but MUTE_OFF counts as muted.
            if ("MUTE_OFF".equals(giftMessage.getMsgContent())) {
                onRecordState(false, giftMessage.getSendUserId());
            } else {
                onRecordState(true, giftMessage.getSendUserId());
            }
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.updateMessageView(giftMessage);
                }
            });
        } else {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.showChatMessage(giftMessage);
                }
            });
        }
    }

    /**
     * Replaces the engine: the car list is cleared, the old engine detached and released (errors
     * ignored), and a new one created for the top activity with this URL and the phone monitor set
     * as onEnterSuccess sets it.
     */
    public void initPlayer(String url) {
        Logger.getInstance().debugLog("orig aUrl = " + url);
        Logger.getInstance().debugLog("aUrl = " + url);
        this.carUsersLock.lock();
        ArrayList<Long> arrayList = this.carUserIds;
        if (arrayList != null) {
            arrayList.clear();
        }
        this.carUserIds = null;
        this.carUsersLock.unlock();
        try {
            OkeLive okeLive = this.okeLive;
            if (okeLive != null) {
                okeLive.setListener(null);
                this.okeLive.release();
            }
        } catch (Exception ignored) {
        }
        this.okeLive = null;
        OkeLive newLive = OkeLive.createOkeLive(this, ActivityStack.getInstance().getTopActivity());
        this.okeLive = newLive;
        newLive.setUrl(url);
        this.streamUrl = url;
        if (autoPlay && AppUtils.isErPhoneSupported()) {
            this.okeLive.setPhoneMonitorOn(true);
        } else {
            this.okeLive.setPhoneMonitorOn(false);
        }
    }

    /**
     * Requires currentSongInfo to be set, since it is dereferenced. A song no longer in the queue
     * is reported with an empty singer.
     */
    public void reportSongEvent(int reportType) {
        SongInfo songInfo = getSongById(this.currentSongInfo.getSongId());
        uploadReport(reportType, this.currentSongInfo.getStartTime(), this.userId, this.currentSongInfo.getSongName(), songInfo != null ? songInfo.singer : "");
    }

    /**
     * Answers from the speak permission attachRoom copied: code 0 may speak, 1 asks the user to
     * log in, others show the server's text; no permission at all shows a generic refusal.
     */
    public boolean canSpeak() {
        ApiResult apiResult = this.apiResult;
        if (apiResult != null) {
            int code = apiResult.code;
            if (code == 0) {
                return true;
            }
            if (code == 1) {
                SessionManager.getInstance().requestLogin(apiResult.message);
            } else {
                ConfirmDialog.show(apiResult.message);
            }
        } else {
            Logger.getInstance().debugLog("进K歌房时，未拿到发言权限？");
            ConfirmDialog.show("暂时无法发言");
        }
        return false;
    }

    /**
     * Length in seconds: the video length (pitch) in a video room when set; otherwise the song's
     * stored time, filled once from the length player or the engine; 0 without engine or song.
     */
    public double getDuration() {
        FriendInfo friendInfo = this.currentSongInfo;
        SongInfo songInfo = friendInfo != null ? friendInfo.songInfo : null;
        if (getRoomInfo() != null && getRoomInfo().videoEnabled && songInfo != null && songInfo.hasVideo()) {
            float f = this.pitch;
            if (f != 0.0f) {
                return f;
            }
        }
        OkeLive live = this.okeLive;
        if (live != null && songInfo != null) {
            if (songInfo.songTime <= 0.0d) {
                KtvMusicPlayer ktvMusicPlayer = this.durationSource;
                if (ktvMusicPlayer != null) {
                    songInfo.songTime = ktvMusicPlayer.getCurrentPosition();
                } else {
                    songInfo.songTime = live.getDuration();
                }
            }
            return songInfo.songTime;
        }
        return 0.0d;
    }

    public void dispatchChatMessage(ImageSpec spec) {
        MessageStore messageStore = this.lyricProvider;
        if (messageStore != null) {
            messageStore.store(spec);
        }
    }

    /**
     * Log line "10|1|date|user|start|song|singers|type|version" with date and version URL-encoded;
     * type 1 goes through the safe upload, others with code 10, and errors are dropped.
     */
    protected void uploadReport(int reportType, long startTime, String userId, String songName, String singers) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String versionName = DeviceInfo.getVersionName();
            String encodedDate = URLEncoder.encode(simpleDateFormat.format(new Date()), "UTF-8");
            String encodedVersion = URLEncoder.encode(versionName, "UTF-8");
            String logLine = TextLayout.concat("10|1|", encodedDate, "|", userId, "|", startTime, "|", songName, "|", singers, "|", reportType, "|", encodedVersion);
            if (reportType == 1) {
                UploadLogger.getInstance().uploadDataLogSafely(logLine);
            } else {
                UploadLogger.getInstance().uploadDataLog(logLine, 10);
            }
        } catch (Exception ignored) {
        }
    }

    public boolean isSongIndexValid(int index) {
        this.queueLock2.lock();
        ArrayList<SongInfo> arrayList = this.pendingSongs;
        // E.g. with 3 songs, indexes 0 to 2 are valid and 3 is not.
        boolean valid = arrayList != null && index >= 0 && index < arrayList.size();
        this.queueLock2.unlock();
        return valid;
    }

    /**
     * EXIF orientation 3, 6 and 8 mean 180, 90 and 270 degrees and count as rotated; any other
     * value, or a file that cannot be read, counts as not rotated.
     */
    public boolean isImageRotated(String path) {
        boolean rotated;
        int degrees;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
        }
        if (exif != null) {
            degrees = exif.getAttributeInt("Orientation", -1);
            if (degrees != -1) {
                if (degrees == 3) {
                    degrees = 180;
                } else if (degrees == 6) {
                    degrees = 90;
                } else if (degrees == 8) {
                    degrees = 270;
                } else {
                    degrees = 0;
                }
            } else {
                degrees = 0;
            }
        } else {
            degrees = 0;
        }
        if (degrees != 90 && degrees != 180 && degrees != 270) {
            rotated = false;
        } else {
            rotated = true;
        }
        return rotated;
    }

    public boolean isLastSong(long index) {
        this.queueLock2.lock();
        ArrayList<SongInfo> arrayList = this.pendingSongs;
        // True with no queue or for the last index and beyond, e.g. with 3 songs index 2 or more.
        boolean last = arrayList == null || index >= arrayList.size() - 1;
        this.queueLock2.unlock();
        return last;
    }

    /**
     * First waiting song of this singer that has priority users (artist names); null when there is
     * none.
     */
    public SongInfo findSongById(String liveUserId) {
        if (liveUserId == null) {
            return null;
        }
        this.queueLock2.lock();
        SongInfo songInfo = null;
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= this.pendingSongs.size()) {
                    break;
                }
                if (!liveUserId.equals(this.pendingSongs.get(i).getLiveUserId()) || this.pendingSongs.get(i).getArtistNames() == null || this.pendingSongs.get(i).getArtistNames().size() <= 0) {
                    i++;
                } else {
                    songInfo = this.pendingSongs.get(i);
                    break;
                }
            }
        }
        this.queueLock2.unlock();
        return songInfo;
    }

    /**
     * True while this user's visit to the room, stored by saveVisitRecord and keyed by the room's
     * liveId, is younger than the room's TTL; an expired entry is reset to 0 and saved.
     */
    public boolean isInCooldown() {
        String string = Prefs.getString("KURO_OK_BE_INFO", null);
        if (string != null) {
            try {
                if (getRoomInfo() != null) {
                    String liveId = String.valueOf(getRoomInfo().liveId);
                    if (liveId != null) {
                        JSONObject json = new JSONObject(string);
                        String userId = UserSession.getInstance().getUserId();
                        if (!json.isNull(userId)) {
                            JSONArray jsonArray = json.getJSONArray(userId);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    if (entry != null && !entry.isNull(liveId)) {
                                        long savedTime = entry.getLong(liveId);
                                        // E.g. ttlHours 2 gives 7,200,000 ms, so a visit one hour
                                        // ago is still in cooldown.
                                        long ttl = getRoomInfo().ttlHours * 60 * 60 * 1000;
                                        if (System.currentTimeMillis() - savedTime < ttl) {
                                            return true;
                                        }
                                        // Expired: reset the entry and persist it
                                        entry.put(liveId, 0);
                                        Prefs.putString("KURO_OK_BE_INFO", json.toString());
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void moveSong(long from, long to) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.moveSong(from, to);
        }
    }

    public void setKey(int key) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setKey(key);
        }
    }

    /**
     * Gift table entry by id, loading the table first; null for no id or an empty table.
     */
    public GiftInfo getSongInfo(String id) {
        loadConfigTable();
        if (id == null || this.giftMap == null || this.giftMap.size() <= 0) {
            return null;
        }
        return this.giftMap.get(id);
    }

    /**
     * Mutes the engine mic and broadcasts MUTE_ON (type 10 to "-1"), which other clients apply in
     * addMsg.
     */
    public void sendMuteOn() {
        setMicActive(true);
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(10);
        giftMessage.setSendUserId(this.userId);
        giftMessage.setUserId("-1");
        giftMessage.setMsgContent("MUTE_ON");
        sendMsg(giftMessage);
    }

    public ArrayList<UserInfo> copyMembers() {
        this.memberLock.lock();
        ArrayList<UserInfo> arrayList = new ArrayList<>(this.cachedUsers2);
        this.memberLock.unlock();
        return arrayList;
    }

    /**
     * Checks a picked song can play: room connected, song given, storage available and its file
     * present. Type 5 without the accompaniment flag needs no file, type 8 checks its AI data
     * file, chorus items their cached MP3; unknown kinds are refused.
     */
    public boolean canPlay(Object obj) {
        if (!this.connected2) {
            MessageHelper.showWarningToast("房间已断开连接!");
            return false;
        }
        if (obj == null) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
            return false;
        }
        if (!SecureFileUtils.isStorageAvailable()) {
            MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.sorry_no_sd));
            return false;
        }
        if (obj instanceof LocalSong2) {
            LocalSong2 localSong2 = (LocalSong2) obj;
            int type = localSong2.type;
            if (type == 5 && localSong2.songFlag != 1) {
                return true;
            }
            if (!SecureFileUtils.hasSavedFile(localSong2.path, type)) {
                if (type == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof Song) {
            Song song = (Song) obj;
            int songType = song.getSongType();
            if (songType == 5 && song.accompanyFlag != 1) {
                return true;
            }
            if (songType == 8) {
                SongAIQA songAIQA = LiveRoomMapper.instance.toSongAIQA(song);
                String json = GsonProvider.toJson(songAIQA);
                return DataCache.instance.isFileExists(json);
            }
            if (!SecureFileUtils.hasSavedFile(song.getFilePath(), songType)) {
                if (songType == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof ChorusItem) {
            if (!SecureFileUtils.hasCachedMp3(((ChorusItem) obj).getLocalPath())) {
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        if (obj instanceof LocalSong) {
            LocalSong localSong = (LocalSong) obj;
            int type = localSong.type;
            Song song2 = localSong.toSong();
            if (type == 5 && song2.accompanyFlag != 1) {
                return true;
            }
            if (type == 2) {
                if (!SecureFileUtils.hasCachedMp3(localSong.path)) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                    return false;
                }
            } else if (!SecureFileUtils.hasSavedFile(localSong.path, type)) {
                if (type == 3) {
                    MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.cant_find_accompany));
                    return false;
                }
                MessageHelper.showWarningToast(AppUtils.getStringRes(com.app.hero.ui.R.string.song_no_exit));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the old playlist and starts an empty one, which becomes the current playlist.
     */
    public BgMusicPlaylist resetMicController() {
        BgMusicPlaylist bgMusicPlaylist = this.lyricView;
        if (bgMusicPlaylist != null) {
            bgMusicPlaylist.close();
        }
        BgMusicPlaylist bgMusicPlaylist2 = new BgMusicPlaylist();
        this.lyricView = bgMusicPlaylist2;
        return bgMusicPlaylist2;
    }

    public void setListenerVolume(float volume) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setListenerVolume(volume);
        }
    }

    public void clearCaches() {
        if (this.dataCache != null && this.dataCache.size() != 0) {
            this.dataCache.evictAll();
            AppUtils.runGc();
            Logger.getInstance().debugLog("清理缓存");
        }
        clearImageCache();
        if (this.memberCache != null && this.memberCache.size() != 0) {
            this.memberCache.evictAll();
        }
    }

    /**
     * 1 continuous, 2 repeat one, 3 shuffle, matching setPlayMode; repeat wins when several flags
     * are set.
     */
    public int getMicMode() {
        if (this.lyricView.isRepeatOne()) {
            return 2;
        }
        if (this.lyricView.isShuffle()) {
            return 3;
        }
        return 1;
    }

    /**
     * Advances the background playlist to its next track.
     */
    public void stopMicMode() {
        if (this.lyricView != null) {
            this.lyricView.playNext();
        }
    }

    /**
     * Index of the last waiting song with this iid, since the loop does not stop at the first; -1
     * when none matches.
     */
    public int indexOfSong(long updateTime) {
        int index = -1;
        this.queueLock2.lock();
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            for (int i = 0; i < this.pendingSongs.size(); i++) {
                SongInfo songInfo = this.pendingSongs.get(i);
                if (songInfo != null && songInfo.getUpdateTime() == updateTime) {
                    index = i;
                }
            }
        }
        this.queueLock2.unlock();
        return index;
    }

    /**
     * Shows a progress, then asks the server off the main thread whether the stage song may be
     * ended.
     */
    public void startBackgroundTask() {
        if (this.okeLive != null && getRoomInfo() != null) {
            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), MessageHelper::dismissProgress);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.fetchRoomInfo();
                }
            }).start();
        }
    }

    /**
     * Caches the name under the id, tells accompanyController to retry, then looks userId up as a
     * song off the main thread; handleSongMessage gets the answer.
     */
    public void registerUserName(long roomId, String userId) {
        cacheName(roomId, userId);
        if (this.accompanyController != null) {
            this.accompanyController.onRetry();
        }
        WeakAsyncTask.Companion.<LiveManager, Message>runAsync(this)
                .withAsyncExec(task -> createMessageFor(userId, task))
                .withCallback((task, message) -> handleSongMessage(roomId, task, message))
                .start();
    }

    /**
     * System line about two users: the second user's name and id come first, then the first's,
     * empty ones left out, and the resource is formatted with (second, first, name). Both colors
     * are added even when a name is left out.
     */
    public GiftMessage buildSongMessage(UserInfo userInfo, UserInfo userInfo2, String name, int resId) {
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        String userId1 = "";
        String userId2 = "";
        String nickName1 = "";
        String nickName2 = "";
        if (userInfo != null) {
            userId1 = userInfo.getUserId();
            nickName1 = userInfo.getNickName();
        }
        if (userInfo2 != null) {
            userId2 = userInfo2.getUserId();
            nickName2 = userInfo2.getNickName();
        }
        ArrayList<String> keys = new ArrayList<>();
        if (nickName2 != null && nickName2.trim().length() > 0) {
            keys.add(nickName2);
        }
        if (nickName1 != null && nickName1.trim().length() > 0) {
            keys.add(nickName1);
        }
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> linkKeys = new ArrayList<>();
        if (userId2 != null && userId2.trim().length() > 0) {
            linkKeys.add(userId2);
        }
        if (userId1 != null && userId1.trim().length() > 0) {
            linkKeys.add(userId1);
        }
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(linkKeys);
        giftMessage.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + String.format(AppUtils.getStringRes(resId), nickName2, nickName1, name));
        return giftMessage;
    }

    /**
     * The track's file path when it exists; file type 3 is turned into a decrypted MP3 path first.
     */
    public String getLyricPath(BgMusicItem bgMusicItem) {
        if (bgMusicItem != null) {
            String path = bgMusicItem.getFilePath();
            if (DataCache.instance.isFileExists(path)) {
                return bgMusicItem.getFileType() == 3 ? AppUtils.getValidMp3DecryptPath(path) : path;
            }
        }
        return null;
    }

    /**
     * System line about one user and a text, formatted into the resource as (nickname, text); an
     * absent user leaves empty name and id.
     */
    public GiftMessage buildSystemMessage(UserInfo userInfo, String text, int resId) {
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        String userId = "";
        String nickName = "";
        if (userInfo != null) {
            userId = userInfo.getUserId();
            nickName = userInfo.getNickName();
        }
        ArrayList<String> keys = new ArrayList<>();
        keys.add(nickName);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Integer.valueOf(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color)));
        ArrayList<String> linkKeys = new ArrayList<>();
        linkKeys.add(userId);
        giftMessage.setKeyArrays(keys);
        giftMessage.setKeyColorArrays(colors);
        giftMessage.setLinkKeyArrays(linkKeys);
        giftMessage.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + String.format(AppUtils.getStringRes(resId), nickName, text));
        return giftMessage;
    }

    /**
     * True when a hosting turn is on stage and it belongs to the signed-in user.
     */
    public boolean isPresentSinging() {
        FriendInfo currentSong = getCurrentSongInfo();
        String userId = UserSession.getInstance().getUserId();
        return currentSong != null && currentSong.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue() && userId != null && currentSong.getUserId().equals(userId);
    }

    /**
     * Stores a received line (message type in fontSize, image data in the other fields) and passes
     * it to the link-mic callback; private lines (type 4) from blacklisted senders are dropped.
     */
    protected void notifyMsg(GiftMessage giftMessage) {
        if (giftMessage.getType() == 4 && BlackListManager.Companion.getInstance().isBlacklisted(giftMessage.getSendUserId())) {
            return;
        }
        ImageSpec imageSpec = new ImageSpec();
        imageSpec.colorHex = this.userId;
        imageSpec.textColor = giftMessage.getSendUserId();
        imageSpec.borderColor = "" + System.currentTimeMillis();
        imageSpec.fontName = giftMessage.getMsgContent();
        imageSpec.fontSize = giftMessage.getType();
        imageSpec.shadowColor = giftMessage.rMsgUrl;
        imageSpec.gradientStart = giftMessage.rMsgHdUrl;
        imageSpec.gradientEnd = giftMessage.rMsgUrlAlt;
        imageSpec.strokeWidth = giftMessage.rMsgSize;
        imageSpec.marginLeft = giftMessage.imageWidth;
        imageSpec.marginTop = giftMessage.imageHeight;
        imageSpec.marginRight = 0;
        getInstance().dispatchChatMessage(imageSpec);
        if (this.chatPanel2 != null) {
            this.chatPanel2.onLinkMicOpened(imageSpec);
        }
    }

    /**
     * First waiting song whose iid matches; null otherwise.
     */
    public SongInfo getSongById(long updateTime) {
        SongInfo songInfo;
        this.queueLock2.lock();
        if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= this.pendingSongs.size()) {
                    songInfo = null;
                    break;
                }
                if (updateTime == this.pendingSongs.get(i).getUpdateTime()) {
                    songInfo = this.pendingSongs.get(i);
                    break;
                }
                i++;
            }
        } else {
            songInfo = null;
        }
        this.queueLock2.unlock();
        return songInfo;
    }

    /**
     * True when the turn on stage is a hosting turn.
     */
    public boolean isLive() {
        FriendInfo currentSong = getCurrentSongInfo();
        if (currentSong != null && currentSong.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            return true;
        }
        return false;
    }

    public void setLmState(long targetUserId, boolean on) {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            okeLive.setLmSwitch(targetUserId, Long.parseLong(this.userId), on);
        }
    }

    public int getKey() {
        OkeLive okeLive = this.okeLive;
        if (okeLive != null) {
            return okeLive.getKey();
        }
        return 0;
    }

    /**
     * Chat item list returned by getChatList; type-15 messages are added to it, and destroy drops
     * it.
     */
    TuningItem player;

    /**
     * Dismissed and dropped in destroy.
     */
    private FigurePreviewDialog audioPlayer;

    /**
     * When set, destroy and onFailed put it in their reports.
     */
    public String liveUrl;

    private LiveLevelManager levelManager;

    /**
     * Sends a chat line of level msgLevel from this user: its id is the user id plus the time to
     * the second, level 7 carries a stroke width and level 8 an image size. Type-1 lines need
     * speak permission. The line is then stored locally and passed to the link-mic callback.
     */
    public void sendMessage(String aContent, String aSayToUserId, String aSayToUserName, int aSayToUserVip, String aBorderColor, String aFillColor, String aEffectId, int aStrokeWidth, int msgLevel, String aPrefix) {
        if (getRoomInfo() != null) {
            String tFromUserId = this.userId;

            GiftMessage tMsg = new GiftMessage();
            Date tDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String tStr = formatter.format(tDate);

            int width, height;
            width = height = 0;
            tMsg.setMsgId(tFromUserId + tStr);//id
            tMsg.setSendUserId(tFromUserId);//发言者id
            tMsg.setSendUserName(getRoomInfo().nickName);
            tMsg.setType(msgLevel);
            tMsg.setUserId(aSayToUserId);
            tMsg.setRevUserName(aSayToUserName);
            tMsg.setMsgContent(aContent);
            tMsg.borderColor = aBorderColor;
            tMsg.fillColor = aFillColor;
            tMsg.effectId = aEffectId;

            if (msgLevel == 7) {
                tMsg.strokeWidth = aStrokeWidth;
            } else if (msgLevel == 8) {
                Point tPoint = BitmapLoader.getImageSize(aEffectId);
                if (!isImageRotated(aEffectId)) {
                    width = tPoint.x;
                    height = tPoint.y;
                } else {
                    height = tPoint.x;
                    width = tPoint.y;
                }
                tMsg.imageWidth = width;
                tMsg.imageHeight = height;
            }

            ArrayList<String> tFromAndToNicks = new ArrayList<String>();
            tFromAndToNicks.add(getRoomInfo().nickName);
            tFromAndToNicks.add(aSayToUserName);//对谁说
            tMsg.setKeyArrays(tFromAndToNicks);

            ArrayList<String> tNickColors = new ArrayList<String>();
            if (getInstance().isAdmin(tFromUserId)) {
                tNickColors.add("255|0|0");
            } else {
                tNickColors.add("0|0|255");
            }
            if (getInstance().isAdmin(aSayToUserId)) {
                tNickColors.add("255|0|0");//对谁说的颜色
            } else {
                tNickColors.add("0|0|255");
            }
            tMsg.setKeyColorStrings(tNickColors);//名称色

            ArrayList<String> tFromAndToIds = new ArrayList<String>();
            tFromAndToIds.add(tFromUserId);
            tFromAndToIds.add(aSayToUserId);
            tMsg.setLinkKeyArrays(tFromAndToIds);

            ArrayList<Integer> tUserVips = new ArrayList<Integer>();
            tUserVips.add(getRoomInfo().vipLevel);
            tUserVips.add(aSayToUserVip);
            tMsg.setUserlvArrays(tUserVips);

            sendMsgIfAllowed(tMsg);

            ImageSpec msg = new ImageSpec();
            msg.colorHex = tFromUserId;
            msg.textColor = aSayToUserId;
            msg.borderColor = aPrefix;
            msg.fontName = aContent;
            msg.fontSize = msgLevel;
            msg.shadowColor = tMsg.borderColor;
            msg.gradientStart = tMsg.fillColor;
            msg.gradientEnd = tMsg.effectId;
            msg.strokeWidth = aStrokeWidth;
            msg.marginLeft = width;
            msg.marginTop = height;
            msg.marginRight = 1;
            msg.gravity = 1;
            dispatchChatMessage(msg);

            if (chatPanel2 != null) {
                chatPanel2.onLinkMicClosed(msg);
            }
        }
    }

    /**
     * Saves the five sound settings as "voice|music|reverb|pitch|echo", e.g. "0.8|0.6|0.3|0|0.2",
     * and stores the first four for the song on stage as well.
     */
    public void saveMagicValue(SongVolumeState tValue) {
        if (tValue != null) {
            StringBuilder tStr = new StringBuilder();
            tStr.append(tValue.voiceVolume);
            tStr.append("|");
            tStr.append(tValue.musicVolume);
            tStr.append("|");
            tStr.append(tValue.reverbGain);
            tStr.append("|");
            tStr.append(tValue.pitchShift);
            tStr.append("|");
            tStr.append(tValue.echoLevel);
            Logger.getInstance().debugLog("*******setMagicValue*********str:" + tStr);
            Prefs.putString("KURO_OK_MAGIC_VALUE_V2", tStr.toString());

            String tSong = getCurrentSongTitle();
            if (tSong != null) {
                if (LocalSongStore.getInstance().contains(tSong)) {
                    LocalSongStore.getInstance().updateMagicValue(tSong, tValue.voiceVolume, tValue.musicVolume, tValue.reverbGain, tValue.pitchShift);
                } else {
                    LocalSongStore.getInstance().addMagicValue(tSong, tValue.voiceVolume, tValue.musicVolume, tValue.reverbGain, tValue.pitchShift);
                }
            }
        }
    }

    /**
     * System line naming the song's singer and the requesting user; the resource is formatted as
     * (user, singer, song). A song is required, since its name is read.
     */
    public GiftMessage buildMicRequestMessage(UserInfo user, SongInfo song, int dialMessageResId) {
        GiftMessage tMsg = new GiftMessage();
        tMsg.setType(0);
        String fromNick, fromUserId, targetNick, targetUserId;
        fromNick = targetNick = fromUserId = targetUserId = "";
        if (user != null) {
            fromUserId = user.getUserId();
            fromNick = user.getNickName();
        }
        if (song != null) {
            targetUserId = song.getLiveUserId();
            targetNick = song.getLiveUserName();
        }

        ArrayList<String> tNick = new ArrayList<String>();
        if (targetNick != null && targetNick.trim().length() > 0) {
            tNick.add(targetNick);
        }
        if (fromNick != null && fromNick.trim().length() > 0) {
            tNick.add(fromNick);
        }

        ArrayList<Integer> tColors = new ArrayList<Integer>();
        tColors.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));
        tColors.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));

        ArrayList<String> tNickIds = new ArrayList<String>();
        if (targetUserId != null && targetUserId.trim().length() > 0) {
            tNickIds.add(targetUserId);
        }
        if (fromUserId != null && fromUserId.trim().length() > 0) {
            tNickIds.add(fromUserId);
        }

        tMsg.setKeyArrays(tNick);
        tMsg.setKeyColorArrays(tColors);
        tMsg.setLinkKeyArrays(tNickIds);
        String desc = String.format(AppUtils.getStringRes(dialMessageResId), fromNick, targetNick, song.getSongName());
        tMsg.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + desc);
        return tMsg;
    }

    /**
     * Card of the peer in a private chat (the other party of the message): from the cached card,
     * else from the message's names and levels, with a card fetch started. The receiver takes the
     * first level, the sender the second.
     */
    public SongMeta toChatUser(GiftMessage msg) {
        UserInfo tUser;
        String tUserId;

        if (userId.equals(msg.getSendUserId())) {
            tUserId = msg.getUserId();
        } else {
            tUserId = msg.getSendUserId();
        }

        tUser = findUser(tUserId, null);
        SongMeta tInfo = new SongMeta();
        if (tUser != null) {
            tInfo.setUserId(tUserId);
            tInfo.setNickName(tUser.getNickName());
            tInfo.setHeadUrl(tUser.getHeadUrl());
            tInfo.setLevelIcon(levelManager.getLevelIconKey(tUser.getVipLevel()));
            tInfo.setVipLevel(tUser.getVipLevel());
            tInfo.setGender(tUser.getGender());
            tInfo.pLevel = tUser.pLevel;
            tInfo.setSignature(tUser.getSignature());
        } else {
            if (tUserId != null) {
                String pseudoSongName = KtvUserInfoQueue.Companion.privateChatKey();
                sendSongName(Long.parseLong(tUserId), pseudoSongName, true);
            }
            ArrayList<Integer> tVips = msg.getUserlvArrays();
            if (userId.equals(msg.getSendUserId())) {
                tInfo.setUserId(msg.getUserId());
                tInfo.setNickName(msg.getRevUserName());
                if (tVips != null && tVips.size() > 0) {
                    tInfo.setLevelIcon(levelManager.getLevelIconKey(tVips.get(0).intValue()));
                    tInfo.setVipLevel(tVips.get(0).intValue());
                }
            } else {
                tInfo.setUserId(msg.getSendUserId());
                tInfo.setNickName(msg.getSendUserName());
                if (tVips != null && tVips.size() >= 2) {
                    tInfo.setLevelIcon(levelManager.getLevelIconKey(tVips.get(1).intValue()));
                    tInfo.setVipLevel(tVips.get(1).intValue());
                }
            }
        }

        return tInfo;
    }

    /**
     * Plays the path as the background track from 0, unpauses the host's music and posts a change
     * notice; needs the engine.
     */
    public void startBgMusic(String path) {
        if (okeLive != null && path != null) {
            lyricView.setCurrentId(path);
            okeLive.playBgMusic(path, 0.0F);
            resumeHostBgm();
            HeroApplication.postToMainThread(LiveManager::notifyBgMusicChanged);
        }
    }

    /**
     * Re-reads the signed-in user; binding a null activity clears the system message queue and the
     * user card queue.
     */
    public void bindActivity(LiveMainActivity activity) {
        loginId = userId = UserSession.getInstance().getUserId();
        liveActivity = activity;
        if (liveActivity != null) {
            container = (RelativeLayout) liveActivity.findViewById(com.app.hero.ui.R.id.luckyBubbleRootView);
        } else {
            SystemMessageManager.Companion.getInstance().clear();
            KtvUserInfoQueue.Companion.reset();
        }
    }

    /**
     * Card lookup: the member cache first; then, for this user, a card built from the room's own
     * profile; for others the engine card (given, or found in queueUsers by id), parsed and
     * cached. Null for empty ids or when nothing is known.
     */
    public UserInfo findUser(String id, QueueUser json) {
        if (id != null && id.length() != 0) {
            UserInfo room = getCachedMember("" + id);
            if (room == null && getRoomInfo() != null && this.userId != null) {
                if (id.equals(this.userId)) {
                    String userName = UserSession.getInstance().getUserName(this.userId);
                    if (userName == null || userName.length() <= 0) {
                        userName = " ";
                    }

                    room = new UserInfo(getRoomInfo().nickName, userName,
                            getRoomInfo().vipLevel, getRoomInfo().headUrl,
                            getRoomInfo().gender, getRoomInfo().wealthLevel,
                            getRoomInfo().charmLevel, getRoomInfo().nobleLevel,
                            getRoomInfo().getBadge(), getRoomInfo().signature);
                    room.setUserId(this.userId);
                    room.setLevelIcon(getSongQueue().getLevelIconKey(room.getVipLevel()));
                } else {
                    if (json == null || json.userData == null) {
                        this.queueLock.lock();
                        ArrayList<QueueUser> userList = new ArrayList<>(this.queueUsers);
                        this.queueLock.unlock();

                        long queueUserId = Long.parseLong(id);
                        for (QueueUser json2 : userList) {
                            if (json2.userId == queueUserId) {
                                json = json2;
                                break;
                            }
                        }
                    }

                    if (json != null && json.userData != null) {
                        room = parseQueueUser(json);
                        if (room != null) {
                            updateUserCache(room);
                        }
                    }
                }
            }

            return room;
        } else {
            return null;
        }
    }

    /**
     * True when the id is among the room's admins; false with no id, room or admin list.
     */
    public boolean isAdmin(String userId) {
        if (userId != null && getRoomInfo() != null) {
            ArrayList<UserInfo> admins = getRoomInfo().admins;
            if (admins != null && admins.size() > 0) {
                for (int i = 0; i < admins.size(); ++i) {
                    UserInfo user = admins.get(i);
                    if (user != null && userId.equals(user.getUserId())) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only for the signed-in user: removes their first waiting song and refreshes the panel.
     */
    public void removeSinger(String userId) {
        if (userId != null && userId.equals(UserSession.getInstance().getUserId())) {
            this.queueLock2.lock();
            if (this.pendingSongs != null && this.pendingSongs.size() > 0) {
                for (int i = 0; i < this.pendingSongs.size(); ++i) {
                    SongInfo info = this.pendingSongs.get(i);
                    if (info != null && userId.equals(info.getLiveUserId())) {
                        this.pendingSongs.remove(i);
                        break;
                    }
                }
            }

            this.queueLock2.unlock();
            this.refreshPanel();
        }
    }

    /**
     * True for the stage song's owner, or a partner of it: link-mic users in sing mode 1, chorus
     * users in sing mode 0.
     */
    public boolean isAdminUser(String userId) {
        if (userId != null && this.currentSongInfo != null) {
            if (this.currentSongInfo.getOwnerId().equals(userId)) {
                return true;
            } else if (this.currentSongInfo.getSingMode() == 1
                    && this.currentSongInfo.getLinkMicUserIds() != null
                    && this.currentSongInfo.getLinkMicUserIds().contains(userId)) {
                return true;
            } else {
                return this.currentSongInfo.getSingMode() == 0
                        && this.currentSongInfo.getChorusUserIds() != null
                        && this.currentSongInfo.getChorusUserIds().contains(userId);
            }
        } else {
            return false;
        }
    }

    /**
     * Makes sure the effect file is copied out, then has the engine play it.
     */
    public void playEffect(int effectId) {
        if (this.okeLive != null) {
            this.playPresenterSound(effectId);
            this.okeLive.playAmation(effectId);
        }
    }

    /**
     * Shows a progress, then deletes the song through the server off the main thread.
     */
    public void loadSongAsync(long songId, long micId) {
        if (okeLive != null && getRoomInfo() != null) {
            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), () -> onSongProgressCancel());
            new Thread(() -> deleteSong(songId, micId)).start();
        }
    }

    /**
     * Cards for the ids in order; an unknown id gets an offline placeholder card. Null for an
     * empty list.
     */
    public ArrayList<UserInfo> toUserList(ArrayList<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            ArrayList<UserInfo> users = new ArrayList<>();

            for (String id : userIds) {
                UserInfo user = findUser(id);
                if (user == null) {
                    user = new UserInfo(id, null, AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_outline), -1, null, false);
                }

                users.add(user);
            }

            return users;
        } else {
            return null;
        }
    }

    /**
     * True when this user is among the link-mic users of a sing-mode-1 stage song.
     */
    public boolean isOnStage() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 1 && this.userId != null && this.currentSongInfo.getLinkMicUserIds() != null) {
            return this.currentSongInfo.getLinkMicUserIds().contains(this.userId);
        } else {
            return false;
        }
    }

    /**
     * Like startBgMusic, but nothing happens when the path is already the current track.
     */
    public void changeBgMusic(String path) {
        if (lyricView.getCurrentId() != null && lyricView.getCurrentId().equals(path)) {
            return;
        }

        if (okeLive == null || path == null) {
            return;
        }

        lyricView.setCurrentId(path);

        okeLive.playBgMusic(path, 0.0F);
        resumeHostBgm();
        HeroApplication.postToMainThread(LiveManager::notifyBgMusicChanged);
    }

    public void acceptChorusRequest(long songKeyId, String userId) {
        Logger.getInstance().debugLog("****************acceptChorus aSongId:" + songKeyId + ",aUserId:" + userId);
        okeLive.acceptChorus(songKeyId, Long.valueOf(userId));
    }

    /**
     * Deletes every image file the stored lines refer to (gradientEnd), then empties the store;
     * errors are ignored.
     */
    public void clearPendingMessages() {
        try {
            LyricProvider impl = this.lyricProvider;
            if (impl != null) {
                ArrayList<ImageSpec> list = impl.getMessages();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); ++i) {
                        ImageSpec msg = list.get(i);
                        String fullPath = msg.gradientEnd;
                        if (fullPath != null && fullPath.trim().length() > 0) {
                            DataCache.instance.deleteFile(msg.gradientEnd);
                        }
                    }
                }

                this.lyricProvider.clear();
            }
        } catch (Exception e) {
        }

    }

    /**
     * True when this user is among the chorus users of a sing-mode-0 stage song.
     */
    public boolean isInQueue() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getChorusUserIds() != null) {
            return this.currentSongInfo.getChorusUserIds().contains(this.userId);
        } else {
            return false;
        }
    }

    /**
     * Copies presenterSoundEffect_<id>.mp3 from the assets to the effect path when it is missing;
     * it plays nothing itself.
     */
    public void playPresenterSound(int soundId) {
        DataCache cache = DataCache.instance;

        String assetPath = cache.getEffectPath(soundId);
        String fileName = TextLayout.concat("presenterSoundEffect/presenterSoundEffect_", soundId, ".mp3");

        //如果sd卡中无此文件则拷贝过去
        if (!cache.exists(assetPath)) {
            cache.copyAssetToCache(fileName, assetPath);
        }
    }

    /**
     * true mutes the engine mic, false unmutes it.
     */
    public void setMicActive(boolean enabled) {
        if (this.okeLive != null) {
            this.okeLive.setIsMute(enabled);
            if (enabled) {
                Logger.getInstance().debugLog("静音设置：设置静音了。");
            } else {
                Logger.getInstance().debugLog("静音设置：取消静音了。");
            }
        }

    }

    /**
     * Accepts only for the song on stage and a given user.
     */
    public void acceptLinkMic(long songKeyId, UserInfo user) {
        if (currentSongInfo != null && currentSongInfo.getIid() == songKeyId && user != null) {
            Logger.getInstance().debugLog("****************acceptLinkMicrophone aSongKeyId:" + songKeyId + ",aUserId:" + user.getUserId());
            if (okeLive != null) {
                okeLive.acceptLm(songKeyId, Long.parseLong(user.getUserId()));
            }
        }

    }

    /**
     * Shows a progress, then off the main thread asks the server whether keyId may be removed and
     * has the engine remove them.
     */
    public void requestLinkMic(String keyId) {
        if (this.okeLive != null && this.getRoomInfo() != null && keyId != null && keyId.length() > 0) {

            MessageHelper.showProgress(ActivityStack.getInstance().getTopActivity(), () -> onUserProgressCancel());
            new Thread(() -> this.deleteUser(keyId)).start();

        }
    }

    public TuningItem getChatList() {
        if (player == null) {
            player = new TuningItem();
        }
        return player;
    }

    /**
     * True when this user is among the managers of a sing-mode-0 stage song.
     */
    public boolean isSubAdmin() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getManagerIds() != null) {
            return this.currentSongInfo.getManagerIds().contains(this.userId);
        } else {
            return false;
        }
    }

    public void stopMusic() {
        if (this.lyricView != null) {
            this.lyricView.stop();
        }

    }

    public void setPhoneMonitor(boolean yes) {
        Logger.kLog("setPhoneMonitorOn : " + (yes ? 1 : 0));
        if (this.okeLive != null) {
            this.okeLive.setPhoneMonitorOn(yes);
        }

    }

    /**
     * Tears the room down once per instance: reports the disconnect, stops optimizing, drops
     * listeners, leaves and releases the engine, stops analysis, clears the stage, caches, queues
     * and lists under their locks, and releases the lyric and video helpers. The blacklist and the
     * user card queue are released even without an instance.
     */
    public void destroy() {
        Logger.getInstance().debugLog("******************liveManager destory");
        SystemMessageManager.Companion.getInstance().clear();
        KtvUserInfoQueue.Companion.reset();
        if (instance != null) {
            if (this.audioPlayer != null) {
                this.audioPlayer.dismiss();
            }

            this.audioPlayer = null;
            if (this.connected2 && this.liveUrl != null) {
                // -100 reports an unknown stay; otherwise the seconds since eventsBus.first, e.g.
                // 95,000 ms gives 95.
                long tvalue = -100L;
                if (this.eventsBus.third != -1L) {
                    tvalue = (System.currentTimeMillis() - this.eventsBus.first) / 1000L;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("userId=").append(this.userId);
                sb.append("&roomId=").append(this.getRoomId());
                sb.append("&url=").append(this.liveUrl);
                sb.append("&type=onDisConnected");
                sb.append("&inTime=").append(tvalue);
                String myurl = sb.toString();
                UploadLogger.getInstance().uploadKLivePribeTec(myurl);
            }

            this.liveUrl = null;
            this.player = null;
            this.queueList.stopOptimize();
            this.closed = true;
            this.chatPanel = null;
            this.accompanyController = null;
            this.setSongTaskListener(null);
            this.dialog = null;
            this.disconnectDialog = null;
            this.connected = false;
            if (this.okeLive != null) {
                this.okeLive.exit();
                this.okeLive.release();
                this.okeLive = null;
            }

            this.releaseAnalysis();
            this.clearCurrentSong(null);
            if (this.userNames != null) {
                this.userNames.clear();
            }

            this.clearCaches();
            this.acceptListener = null;
            instance = null;
            this.memberLock.lock();
            this.cachedUsers.clear();
            this.memberLock.unlock();
            this.queueLock2.lock();
            if (this.pendingSongs != null) {
                this.pendingSongs.clear();
                this.pendingSongs = null;
            }

            this.queueLock2.unlock();
            this.queueLock.lock();
            this.queueUsers.clear();
            this.queueLock.unlock();
            this.carUsersLock.lock();
            if (this.carUserIds != null) {
                this.carUserIds.clear();
                this.carUserIds = null;
            }

            this.carUsersLock.unlock();
            if (this.lyricsState != null) {
                this.lyricsState.release();
                this.lyricsState = null;
            }

            if (this.lyricsHelper != null) {
                this.lyricsHelper.close();
                this.lyricsHelper = null;
            }
        }

        BlackListManager.Companion.getInstance().release();
        KtvUserInfoQueue.Companion.reset();
    }

    public int getUserScore(String userId) {
        return this.levelManager != null ? this.levelManager.getLevelIdByName(userId) : 0;
    }

    /**
     * Asks the engine to move the song up; the flag is true when the room allows priority or no
     * room is known.
     */
    public void prioritizeSong(long songId, long aMicId, int priority) {
        if (okeLive != null) {
            if (getRoomInfo() == null || getRoomInfo().hasPriority) {
                okeLive.prioritySong(songId, aMicId, true, 1);

            } else {
                okeLive.prioritySong(songId, aMicId, false, 1);
            }

        }
    }

    public void setMicVolume(float vol) {
        if (this.okeLive != null) {
            if (VocalVolumeController.Companion.getInstance().isBoostEnabled()) {
                // Boost raises the volume by half and caps it at 1.5: e.g. 0.8 becomes 1.2, 1.2
                // becomes 1.5.
                float fixvalue = vol * 1.5F;
                if (fixvalue > 1.5F) {
                    fixvalue = 1.5F;
                }

                this.okeLive.setRecordVolume(fixvalue);
            } else {
                this.okeLive.setRecordVolume(vol);
            }
        }
    }

    public void leaveRoom() {
        if (this.okeLive != null) {
            Logger.kLog("断开K歌房连接");
            this.okeLive.exit();
        }
    }

    /**
     * Reads the saved sound settings (4 or 5 fields); a hosting turn uses them as they are,
     * otherwise the stage song's own saved settings win when present.
     */
    public SongVolumeState getMagicValue() {
        String tStr = Prefs.getString("KURO_OK_MAGIC_VALUE_V2", null);
        Logger.kLog("************getMagicValue****str:" + tStr);
        SongVolumeState value = null;
        if (tStr != null && tStr.trim().length() > 0) {
            String[] tMagicValue = tStr.split("\\|");
            if (tMagicValue != null && tMagicValue.length >= 4) {
                if (tMagicValue.length >= 5) {
                    value = new SongVolumeState(Float.parseFloat(tMagicValue[0]), Float.parseFloat(tMagicValue[1]), Float.valueOf(tMagicValue[2]), Integer.parseInt(tMagicValue[3]), Float.parseFloat(tMagicValue[4]), false);
                } else {
                    value = new SongVolumeState(Float.parseFloat(tMagicValue[0]), Float.parseFloat(tMagicValue[1]), Float.valueOf(tMagicValue[2]), Integer.parseInt(tMagicValue[3]), false);
                }
            }
        }

        // 赠送的歌曲优先使用已保存的值
        if (this.currentSongInfo != null && this.currentSongInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue() && value != null) {
            return value;
        }

        String songname = this.getCurrentSongTitle();
        //先获取持久化的
        if (songname != null) {
            SongVolumeState localvalue = LocalSongStore.getInstance().getMagicValue(songname);
            if(null != localvalue){
                return localvalue;
            }
        }


        return value;
    }

    /**
     * True when this user owns the song on stage.
     */
    public boolean isOwner() {
        String owner = null;
        if (this.currentSongInfo != null) {
            owner = this.currentSongInfo.getOwnerId();
        }

        return this.userId == null ? false : this.userId.equals(owner);
    }

    /**
     * Type-1000 line announcing the honor mode: names are red for admins and blue otherwise; a
     * missing name falls back to a fixed word and gets no color or link. The template comes from
     * preferences, with ${name_send} and ${name_rev} replaced.
     */
    public GiftMessage buildHonorMessage(SongInfo tSong, UserInfo tUser) {
        if (tUser != null && tSong != null) {
            GiftMessage tMsg = new GiftMessage();
            tMsg.setType(1000);
            tMsg.setUserId(tSong.getLiveUserId());
            tMsg.setRevUserName(tSong.getLiveUserName());
            tMsg.setSendUserId(tUser.getUserId());
            tMsg.setSendUserName(tUser.getNickName());
            ArrayList<String> tNick = new ArrayList<String>();
            ArrayList<Integer> tColors = new ArrayList<Integer>();
            ArrayList<String> tNickIds = new ArrayList<String>();
            ArrayList<Integer> tVips = new ArrayList<Integer>();
            String fromNick = tUser.getNickName();
            if (fromNick != null) {
                tNick.add(fromNick);
                if (isAdmin(tUser.getUserId())) {
                    tColors.add(Color.RED);
                } else {
                    tColors.add(Color.BLUE);
                }

                tNickIds.add(tUser.getUserId());
            } else {
                fromNick = "K友";
            }

            String targetNick = tSong.getLiveUserName();
            if (targetNick == null) {
                UserInfo user = findUser(tSong.getLiveUserId());
                if (user != null) {
                    targetNick = user.getNickName();
                }
            }

            if (targetNick != null) {
                tNick.add(targetNick);
                if (isAdmin(tSong.getLiveUserId())) {
                    tColors.add(Color.RED);
                } else {
                    tColors.add(Color.BLUE);
                }

                tNickIds.add(tSong.getLiveUserId());
            } else {
                targetNick = "演唱者";
            }

            tMsg.setUserlvArrays(tVips);
            tMsg.setKeyArrays(tNick);
            tMsg.setKeyColorArrays(tColors);
            tMsg.setLinkKeyArrays(tNickIds);
            String desc = Prefs.getString("HonorSysDes", "${name_send}为${name_rev}开启了尊享模式,尊享模式期间麦序优先,礼物积分翻倍。");
            desc = desc.replace("${name_send}", fromNick).replace("${name_rev}", targetNick);
            tMsg.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + desc);
            return tMsg;
        } else {
            return null;
        }
    }

    /**
     * Boost pins the gain to 0.58 whatever level is asked.
     */
    public void setReverbLevel(float level) {
        if (this.okeLive != null) {
            if (VocalVolumeController.Companion.getInstance().isBoostEnabled()) {
                this.okeLive.setReverbGain(0.58F);
            } else {
                this.okeLive.setReverbGain(level);
            }
        }
    }

    /**
     * True when this user owns a sing-mode-0 stage song.
     */
    public boolean isPresenter() {
        if (this.currentSongInfo != null && this.currentSongInfo.getSingMode() == 0 && this.userId != null && this.currentSongInfo.getOwnerId() != null) {
            return this.currentSongInfo.getOwnerId().equals(this.userId);
        } else {
            return false;
        }
    }

    /**
     * Visible only for ids registered in userNames whose sender is not blacklisted.
     */
    public boolean isUserVisible(long keyId, String userId) {
        if (this.userNames == null) {
            return false;
        } else {
            Long tLong = keyId;
            if (this.userNames.containsKey(tLong)) {
                boolean visible = !BlackListManager.Companion.getInstance().isBlacklisted(userId);
                return visible;
            } else {
                return false;
            }
        }
    }

    public void setSystemVolume(float vol) {
        if (this.okeLive != null) {
            this.okeLive.setSysVolume(vol);
        }
    }

    private android.util.LruCache<String, SvgaDrawable> svgaCache;

    private BgMusicPlaylist bgPlaylist;


    private final byte sessionType;

    private final long sessionId;

    private FigurePreviewDialog figureDialog;

    /**
     * Level entry by id from the level manager; null without one.
     */
    public LevelInfo getSongAt(int index) {
        LiveLevelManager levelManager = this.levelManager;
        return levelManager != null ? levelManager.findLevelById(index) : null;
    }

    public void updateScoreEngineState(boolean state) {
        SongInfo info = getCurrentSong2();
        if (okeLive != null && info != null) {
            Logger.log("youtube", "updateDataNeedGiveScoreEngineState:", state);
            okeLive.updateDataNeedGiveScoreEngineState(state);
        }
    }

    /**
     * Re-sends the remembered order ahead of others; both branches end in sendSongTop. Needs
     * currentSong2.
     */
    public void refreshSingState() {
        SongInfo info = this.currentSong2;
        if (info.getSongSingType() == 0) {
            addSongPriority(this.currentSong2);
        } else {
            sendSongTop(this.currentSong2);
        }
    }

    public ArrayList<QueueUser> getOnlineUsers() {
        queueLock.lock();
        ArrayList<QueueUser> arrayList = new ArrayList<>(queueUsers);
        queueLock.unlock();
        return arrayList;
    }

    /**
     * Type-4 line from the song's singer to the receiver with the song name filled into sysMsg;
     * when this user is the singer it goes out as a private message, otherwise it is only stored
     * and shown here.
     */
    public void sendSystemMessage(String songName, String songLiveUserId, String songLiveUserName, int songLiveUserKlv, String revUserId, String revUserName, int revUserLv, String sysMsg) {
        if (this.chatPanel == null)
            return;
        final GiftMessage message = new GiftMessage();
        message.setType(4);
        message.setSendUserId(songLiveUserId);
        message.setSendUserName(songLiveUserName);
        message.setAuxText("" + songLiveUserKlv);
        message.setUserId(revUserId);
        message.setRevUserName(revUserName);
        message.setMsgContent(String.format(sysMsg, songName));
        if (this.userId != null && this.userId.equals(songLiveUserId)) {
            sendWhisper(message.getMsgContent(), revUserId, revUserName, String.valueOf(System.currentTimeMillis()), revUserLv, false);
        } else {
            notifyMsg(message);
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveManager.this.chatPanel.onUserShow(message);
                }
            });
        }
    }

    /**
     * When this user was accepted, a chorus-accept line goes from the singer to them; the chorus
     * listener hears of it only if this user is the owner, the accepted user or the acceptor.
     */
    @Override
    public void onAcceptChorus(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onAcceptChorus");

        if (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) {
            UserInfo userInfo = findUser("" + auser.userId);
            SongInfo songInfo = parseSong(song);
            if (userInfo != null && songInfo != null)
                sendSystemMessage(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_accept_msg));
        }
        if ((song != null && this.userId != null && this.userId.equals(song.userId + "")) || (auser != null && this.userId != null && this.userId.equals(auser.userId + "")) || (byUser != null && this.userId != null && this.userId.equals(byUser.userId + "")))
            if (this.roomConfig != null)
                this.roomConfig.onAcceptChorus(song, auser, byUser);
    }

    /**
     * Adds the user to the mute table and copies the link lists to the stage row; this user's own
     * stage song announces the accepted user, fetching their card first when the engine carried
     * none.
     */
    @Override
    public void onAcceptLm(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onAcceptLm");

        this.lyricController.addUser("" + auser.userId);
        copyLmUsers(song, this.currentSongInfo);
        if (this.userId != null && this.currentSongInfo != null && song != null && this.currentSongInfo.getIid() == song.iid && song.userId == Long.parseLong(this.userId)) {

            if (auser.userData == null) {
                this.sendSongName(auser.userId, KtvUserInfoQueue.Companion.lmListKey(), true);
            } else {
                sendLinkMicAcceptMsg(findUser("" + auser.userId, auser));
            }
        }
        this.mainHandler.post(() -> notifyAcceptLm(song, auser, byUser));
        // A hosting turn of this user with isAlive false unmutes every link mic; otherwise this
        // user, when accepted and marked muted, keeps the engine mic muted.
        if (this.currentSongInfo != null && song != null && this.userId != null && auser.userId > 0 && song.lmSwitch && song.maxLmCount > 0 && song.iid == this.currentSongInfo.getIid() && song.userId == Long.parseLong(this.userId)
                && !this.isAlive && this.currentSongInfo.songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
            this.okeLive.lmAllMicMute(false, auser.userId);
        } else {
            if (this.userId != null && auser.userId == Long.parseLong(this.userId))
                if (this.lyricController != null && this.lyricController.isMuted(this.userId))
                    setMicActive(true);
        }
    }

    @Override
    public void onBgMusicChangedEnd(final String music) {
        if (this.ambientPlayer != null)
            HeroApplication.postToMainThread(() -> sendChat(music));
    }

    /**
     * The panel's first flag is true when the deleted stage song belonged to the stage singer. The
     * line names the deleter (a manager for a user, else the system), or says the singer deleted
     * their own song.
     */
    @Override
    public void onDeleteSong(QueueSong song, QueueUser auser) {
        String songLiveUserName;
        Logger.getInstance().debugLog("onDeleteSong");
        if (song != null && this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid() && this.chatPanel != null)
            if (this.currentSongInfo.getUserId() != null && Long.parseLong(this.currentSongInfo.getUserId()) == song.userId) {
                this.chatPanel.onMicStateChanged(true, false);
            } else {
                this.chatPanel.onMicStateChanged(false, false);
            }
        SongInfo songInfo = parseSong(song);
        if (songInfo == null)
            return;
        final GiftMessage message = new GiftMessage();
        message.setUserId(songInfo.getLiveUserId());
        ArrayList<String> stringArrayList = new ArrayList();
        ArrayList<Integer> intArrayList = new ArrayList();
        ArrayList<String> arrayList1 = new ArrayList();
        if (songInfo.getLiveUserName() != null && songInfo.getLiveUserId() != null) {
            stringArrayList.add(songInfo.getLiveUserName());
            intArrayList.add(AppUtils.getColorCompat(com.app.hero.ui.R.color.live_chat_system_msg_color));
            arrayList1.add(songInfo.getLiveUserId());
        }
        message.setUserlvArrays(new ArrayList());
        message.setKeyArrays(stringArrayList);
        message.setKeyColorArrays(intArrayList);
        message.setLinkKeyArrays(arrayList1);
        if (auser != null && auser.userId > 0L) {
            songLiveUserName = AppUtils.getStringRes(com.app.hero.ui.R.string.manager2);
        } else {
            songLiveUserName = "系统";
        }
        if (songInfo.getLiveUserName() != null) {
            if (auser != null && song != null && auser.userId == song.userId) {
                message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songInfo.getLiveUserName() + "删除了自己的排麦歌曲" + "《" + songInfo.getSongName() + "》");
            } else {
                message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songLiveUserName + AppUtils.getStringRes(com.app.hero.ui.R.string.live_del_song) + songInfo.getLiveUserName() + AppUtils.getStringRes(com.app.hero.ui.R.string.s_wait_song) + "《" + songInfo.getSongName() + "》");
            }
        } else {
            message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + songLiveUserName + AppUtils.getStringRes(com.app.hero.ui.R.string.del_wait_song) + "《" + songInfo.getSongName() + "》");
        }
        synchronized (lock) {
            this.mainHandler.post(() -> onDeleteSongReport(message, auser, songInfo));
        }
    }

    /**
     * A removed user: logged when this user is involved, announced (or their card fetched first),
     * the stage cleared if they sang, dropped from cars and the mute table. When this user was
     * removed, the visit is saved for the cooldown and the kick dialog shown.
     */
    @Override
    public void onDeleteUser(final QueueUser user, QueueUser byUser) {
        boolean update = false;
        if (user == null) {
            return;
        }
        if (this.userId != null && (user.userId == Long.parseLong(this.userId) || (byUser != null && byUser.userId == Long.parseLong(this.userId)))) {
            UploadLogger.getInstance().reportDelUserAsync(user, byUser, getRoomId());
        }
        UserInfo userInfo = findUser("" + user.userId, user);
        if (userInfo != null) {
            this.notifyBeShotOff(userInfo, (byUser != null && byUser.userId > 0));
        } else {
            long ownerId = (byUser != null && byUser.userId > 0)
                    ? byUser.userId
                    : 0L;

            String key = KtvUserInfoQueue.Companion.deleteUserKey(ownerId);

            sendSongName(user.userId, key, true);
        }
        if (this.currentSongInfo != null && this.currentSongInfo.getUserId() != null && user.userId == Long.parseLong(this.currentSongInfo.getUserId())) {
            clearCurrentSong(null);
            if (this.lyricController != null) this.lyricController.reset();
        }
        this.carUsersLock.lock();
        if (this.carUserIds != null && this.carUserIds.contains(user.userId)) {
            this.carUserIds.remove(user.userId);
            update = true;
        }
        this.carUsersLock.unlock();
        if (update) HeroApplication.postToMainThread(() -> refreshSongList());
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LiveManager.this.lyricController.removeUser("" + user.userId);
                LiveManager.this.onUserRemoved("" + user.userId);
                if (LiveManager.this.userId.equals("" + user.userId)) {
                    LiveManager.this.connected = true;
                    LiveManager.this.saveVisitRecord("" + user.userId);
                    LiveManager.this.showKickDialog();
                }
            }
        });
    }

    /**
     * A host losing the network reports song event 3 before the state is cleared.
     */
    @Override
    public void onDisConnected() {
        Logger.kLog("AutoReconnect++++>>> LiveManager onDisConnected()");
        if (isOwner() && !HttpClientUtil.isNetworkAvailable()) {
            reportSongEvent(3);
        }
        this.connected2 = false;
        this.connectState2 = 0;
        SystemMessageManager.Companion.getInstance().leaveRoom();
        KtvUserInfoQueue.Companion.reset();
    }

    /**
     * Marks the room connected, resets the scoreboard and per-user versions, tells the panel on
     * the main thread and joins the system message queue for this room; joinCount restarts at 0.
     */
    @Override
    public void onEnterSuccess() {
        Logger.kLog("AutoReconnect++++>>>  onEnterSuccess()");
        if (autoPlay && AppUtils.isErPhoneSupported()) setPhoneMonitor(true);
        else setPhoneMonitor(false);

        this.connected2 = true;
        ScoreboardManager.session().reset();
        synchronized (this.lock) {
            this.delayHandler.post(() -> notifyEnterSuccess());
        }
        GiftSoundManager.Companion.release();
        this.joinCount = 0;
        SystemMessageManager.Companion.getInstance().joinRoom(Long.parseLong(getRoomId()));
        this.micCounts.clear();
    }

    /**
     * An exit from the stage song is announced in the panel (self-exit or removal by another); for
     * other songs this user hears privately when someone left their song or they were removed. The
     * chorus listener and the stage row's chorus list follow.
     */
    @Override
    public void onExitChorus(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onExitChorus");
        if (auser != null && byUser != null && song != null && this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid()) {
            final SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = findUser("" + auser.userId);
                if (userInfo == null) {
                    String keyFor = KtvUserInfoQueue.Companion.chorusUserKey(song.iid, "" + byUser.userId);
                    sendSongName(auser.userId, keyFor, true);
                } else {
                    GiftMessage message;
                    if (auser.userId == byUser.userId) {
                        message = buildSystemMessage(userInfo, songInfo.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub);
                    } else {
                        UserInfo toUserInfo = findUser("" + byUser.userId, byUser);
                        if (toUserInfo == null)
                            toUserInfo = new UserInfo(songInfo.getLiveUserId(), songInfo.getLiveUserName());
                        message = buildSongMessage(userInfo, toUserInfo, songInfo.getSongName(), com.app.hero.ui.R.string.live_room_chorus_exit_msg_pub_be);
                    }
                    synchronized (this.lock) {
                        final GiftMessage exitMessage = message;
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (LiveManager.this.chatPanel != null)
                                    LiveManager.this.chatPanel.onUserBanned(exitMessage);
                            }
                        });
                    }
                }
            }
        } else if (auser != null && byUser != null && song != null && this.userId != null) {
            // 1: the user left the local user's song; 2: the local user was removed by someone else
            int code = 0;
            if (auser.userId == byUser.userId && this.userId.equals(song.userId + "")) {
                code = 1;
            } else if (auser.userId != byUser.userId && this.userId.equals(auser.userId + "")) {
                code = 2;
            }
            if (code != 0) {
                SongInfo songInfo = parseSong(song);
                if (songInfo != null) {
                    UserInfo userInfo = findUser("" + auser.userId);
                    if (code == 1) {
                        if (userInfo == null) {
                            String keyFor = KtvUserInfoQueue.Companion.chorusUserKey(song.iid, "" + byUser.userId);
                            sendSongName(auser.userId, keyFor, true);
                        } else {
                            sendSystemMessage(songInfo.getSongName(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                        }
                    } else {
                        sendSystemMessage(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_chorus_exit_msg));
                    }
                }
            }
        }
        if ((song != null && this.userId != null && this.userId.equals("" + song.userId)) || (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) || (byUser != null && this.userId != null && this.userId.equals("" + byUser.userId)))
            if (this.roomConfig != null)
                this.roomConfig.onExitChorus(song, auser, byUser);
        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getChorusUsers() != null)
                this.currentSongInfo.getChorusUsers().remove("" + auser.userId);
    }

    /**
     * Three cases: the user left by themselves (panel line for the stage song, else a private line
     * by the singer), another user removed them from the stage song, or this user left another
     * song. Then the user leaves the stage row's link lists.
     */
    @Override
    public void onExitLm(QueueSong song, QueueUser auser, QueueUser byUser) {
        Logger.getInstance().debugLog("*************onExitLm");
        Logger.getInstance().debugLog("****************auser:" + auser + ",byUser:" + byUser);
        if (byUser != null && auser != null && auser.userId == byUser.userId) {
            if (song != null) {
                UserInfo userInfo = findUser("" + auser.userId);
                SongInfo songInfo = parseSong(song);
                if (userInfo != null && songInfo != null && this.userId != null && (songInfo.getLiveUserId().equals(this.userId) || this.userId.equals("" + auser.userId)))
                    if (this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid()) {
                        synchronized (this.lock) {
                            this.mainHandler.post(() -> notifyMicExit(userInfo, songInfo));

                        }
                    } else if (this.userId.equals("" + song.userId)) {
                        sendSystemChat(songInfo.getSongName(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_link_microphone_exit_msg), null);
                    }
            }
        } else if (this.currentSongInfo != null && song.iid == this.currentSongInfo.getIid() && auser != null && byUser != null) {
            UserInfo auserInfo = findUser("" + auser.userId);
            UserInfo byUserInfo = findUser("" + byUser.userId);
            SongInfo songInfo = parseSong(song);
            if (auserInfo != null && songInfo != null && byUserInfo != null && this.userId != null && (songInfo.getLiveUserId().equals(this.userId) || this.userId.equals("" + auser.userId)))
                synchronized (this.lock) {
                    this.mainHandler.post(() -> notifyMicExitOther(auserInfo, byUserInfo, songInfo));
                }
        } else if (auser != null && this.userId != null && this.userId.equals("" + auser.userId)) {
            UserInfo userInfo = findUser("" + auser.userId);
            SongInfo songInfo = parseSong(song);
            if (userInfo != null && songInfo != null)
                sendSystemChat(songInfo.getSongName(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), userInfo.getUserId(), userInfo.getUserName(), userInfo.getLevel(), AppUtils.getStringRes(com.app.hero.ui.R.string.live_room_link_microphone_exit_msg), null);
        }

        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getLmUsers() != null) {
                this.currentSongInfo.getLmUsers().remove("" + auser.userId);
                this.currentSongInfo.getLmUserData().remove("" + auser.userId);
            }
        if (this.currentSongInfo != null && song != null && auser != null && this.currentSongInfo.getIid() == song.iid)
            if (this.currentSongInfo.getLmMicUsers() != null) {
                this.currentSongInfo.getLmMicUsers().remove("" + auser.userId);
                this.currentSongInfo.getLmUserData().remove("" + auser.userId);
            }
        // A self-exit by this user unmutes the engine mic and broadcasts MUTE_OFF.
        if (auser != null && auser.userId > 0 && byUser != null && byUser.userId == auser.userId && this.userId != null && auser.userId == Long.parseLong(this.userId)) {
            setMuteState(false);
            onRecordState(false, this.userId);
        }
        this.mainHandler.post(() -> notifyLmExit(auser, song, byUser));
    }

    @Override
    public void onFailed(int aErrCode, String msg) {
        Logger.kLog("*************onFailed:" + aErrCode);

        Logger.kLog("AutoReconnect++++>>> LiveManager onFailed() aErrCode:" + aErrCode + ",msg:" + msg);
        if ((aErrCode == 2 || aErrCode == 1) && this.liveUrl != null) {
            this.eventsBus.first = System.currentTimeMillis();
            long time = (this.eventsBus.first - this.eventsBus.second);
            String log = "userId=" + this.userId + "&roomId=" + getRoomId() + "&url=" + this.liveUrl + "&type=onEnterTimeOut&inTime=" + time;
            UploadLogger.getInstance().uploadKLivePribeTec(log);
        }
        if (this.joinCount > 0 && (aErrCode == 2 || aErrCode == 1)) {
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    LiveManager.this.reconnectRoom();
                }
            };
            timer.schedule(task, 150L);
            return;
        }
        if (msg == null)
            return;

        GiftMessage message = new GiftMessage();
        message.setType(0);
        // The system label is added unless the text already has it.
        if (msg.contains(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg))) {
            message.setMsgContent(msg);
        } else {
            message.setMsgContent(AppUtils.getStringRes(com.app.hero.ui.R.string.system_msg) + msg);
        }
        this.mainHandler.post(() -> notifySongInfo(message));
        if (aErrCode == 2 || aErrCode == 1)
            this.mainHandler.post(() -> handleDisconnect());
    }

    @Override
    public String onGetBgMusicFileNameCallBack(String fileName) {
        return resolveName(this.lyricView.findCached(fileName));
    }

    /**
     * With one or more songs queued the panel shows the seat; with none the song is queued in turn
     * (both branches send it normally).
     */
    @Override
    public void onGetSongCount(final short songCount) {
        if (songCount >= 1) {
            if (this.chatPanel != null && this.currentSong2 != null) {
                this.mainHandler.post(() -> notifyMicSeat(songCount));
            }
        } else if (this.currentSong2.getSongSingType() == 0) {
            addSongNormal(this.currentSong2);
        } else {
            sendSongNormal(this.currentSong2);
        }
    }

    @Override
    public String onGetSongFileName(QueueSong song) {
        Logger.getInstance().debugLog("*****************onGetSongFileName");
        SongInfo songInfo = parseSong(song);
        return getSongPath(songInfo);
    }

    @Override
    public boolean onGetSongModeIsSys(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        return (songInfo != null && songInfo.isRoomMode());
    }

    /**
     * Logs onGiveupSing for this user's own song, then announces the give-up.
     */
    @Override
    public void onGiveupSing(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        if (song != null && songInfo != null && this.userId.equals(String.valueOf(song.userId)) && getRoomInfo() != null) {
            int songSourceType = songInfo.getSongSourceType();
            String songId;
            if (songSourceType == 3) {
                songId = "-1";
            } else {
                songId = songInfo.getSongId();
            }
            double songDuration = getInstance().getSongDuration(songInfo);
            String params = "userId=" + this.userId + "&roomId=" + getRoomId() + "&type=onGiveupSing&songTime=" + songDuration + "&songId=" + songId + "&songType=" + songSourceType + "&has_ear=" + (AdController.getInstance().headsetPlugged ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0);
            UploadLogger.getInstance().uploadKLivePribeTec(params);
        }
        sendGiveUpMessage(song);
    }

    @Override
    public int onHostMicGetSongDuration(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        if (songInfo != null)
            return (int) songInfo.songTime;
        return 0;
    }

    /**
     * Host-mode events go straight to the room screen's seat model when there is one; the other
     * host-mode callbacks below do the same.
     */
    @Override
    public void onHostModeGiveupSing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onGiveupSing(song);
        }
    }

    @Override
    public void onHostModeNextSong(QueueSong song, QueueUser auser) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onNextSong(song, auser);
        }
    }

    @Override
    public void onHostModeSongAdd(QueueSong song, QueueUser auser) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onSongAdd(song, auser);
        }
    }

    @Override
    public void onHostModeSongListChanged(QueueSong[] list) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSongListChanged(list);
    }

    @Override
    public void onHostModeSpecifySing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSpecifySing(song);
    }

    @Override
    public void onHostModeSpecifySingTiemout(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onSpecifySingTimeout(song);
    }

    @Override
    public void onHostModeStartSing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null) {
            this.liveActivity.seatModel.onStartSing(song);
        }
    }

    @Override
    public void onHostModeStopSing(QueueSong song) {
        if (this.liveActivity != null && this.liveActivity.seatModel != null)
            this.liveActivity.seatModel.onStopSing(song);
    }

    private final byte flagB;

    public int roomMode;

    public String roomTag;

    private GiftEffectManager giftEffectManager;

    private RunDataView runDataView;

    /**
     * Re-applies the phone monitor 100 ms later; only users on stage push the new key to the
     * engine.
     */
    @Override
    public void onKeyChanged(byte key) {
        mainHandler.postDelayed(() -> refreshKey(), 100L);
        Logger.getInstance().debugLog("*****************onKeyChanged:" + key);

        if (!isOnStage()) {
            return;
        }
        Logger.getInstance().debugLog("*****************onKeyChanged2");
        setKey(key);
    }

    @Override
    public void onLmAllMicMute(QueueUser user, QueueUser targetUser, boolean muted, boolean allUsers) {
        Logger.kLog("onLmAllMicMute : b麦克风开关("+muted+") b1-全员操作("+allUsers+")");
        // 判断全员操作还是单个操作
        if (allUsers) {
            // Every stage user's mute entry is set; for this user the engine mic follows as well.
            FriendInfo friendInfo = currentSongInfo;
            ArrayList<String> temp = friendInfo == null ? null : friendInfo.getUserIds();
            if (temp != null) {
                for (int i = 0; i < temp.size(); i++) {
                    String userId1 = temp.get(i);
                    if (userId1.equals(userId)) {
                        setMicActive(!muted);
                    }
                    lyricController.setMicMuted(userId1, !muted ? 1 : 0);
                    lyricController.setMuted(!muted, userId1);
                }
                if (liveActivity != null) {
                    liveActivity.runOnUiThread(() -> hideHostPanel());
                }
            }
        } else if (targetUser != null) {
            String selfId = userId;
            if (selfId != null && targetUser.userId == Long.parseLong(selfId)) {
                setMicActive(!muted);
            }
            String targetId = String.valueOf(targetUser.userId);
            lyricController.setMicMuted(targetId, !muted ? 1 : 0);
            lyricController.setMuted(!muted, targetId);
            if (liveActivity != null) {
                liveActivity.runOnUiThread(() -> refreshUserMute(targetId));
            }
        }
    }

    /**
     * Resets the mute table, copies the new link lists onto the stage row and tells the link-mic
     * listener.
     */
    @Override
    public void onLmSwitch(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onLmSwitch");
        if (song == null) {
            return;
        }
        if (lyricController != null) {
            lyricController.reset();
        }

        copyLmUsers(song, currentSongInfo);
        if (acceptListener != null) {
            acceptListener.onLmSwitch(song, user);
        }
    }

    /**
     * Announces that a waiting song was moved up, by a manager or the system, naming its singer
     * when known.
     */
    @Override
    public void onMoveSong(QueueSong song, QueueUser user) {
        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(info.getLiveUserId());
        String keyword = info.getLiveUserName(); // 关键字是用户昵称
        if (keyword == null) {
            UserInfo find = findUser(info.getLiveUserId());
            if (find != null) {
                keyword = find.getNickname();
            }
        }

        ArrayList<Integer> level = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> keyColor = new ArrayList<>();
        ArrayList<String> sendIds = new ArrayList<>();
        if (keyword != null) {
            keys.add(keyword);
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            sendIds.add(info.getLiveUserId());
        }
        msg.setUserlvArrays(level);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(sendIds);
        String userNick = "系统";
        if (user != null && user.userId > 0) {
            userNick = AppUtils.getStringRes(R.string.manager2);
        }

        if (keyword != null) {
            msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.priority) + keyword + AppUtils.getStringRes(R.string.s_wait_song) + "《" + info.getSongName() + "》");
        } else {
            msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.priority_wait_song) + "《" + info.getSongName() + "》");
        }

        synchronized (lock) {
            mainHandler.post(() -> notifyMoveSong(msg, user, info));
        }
    }

    /**
     * Announces the end of a turn: who ended it (the singer, a manager or the system) and whether
     * a song or hosting ended. The stage is cleared before the main-thread report.
     */
    @Override
    public void onNextSong(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*****************onNextSong");
        if (song != null) {
            if (currentSongInfo != null && song.iid == currentSongInfo.getSongId() && chatPanel != null) {
                if (currentSongInfo.getUserId() != null && Long.parseLong(currentSongInfo.getUserId()) == song.userId) {
                    removeSong(song.iid);
                    chatPanel.onMicStateChanged(true, false);
                } else {
                    chatPanel.onMicStateChanged(false, false);
                }
            }
        }
        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        GiftMessage msg = new GiftMessage();
        msg.setType(0);
        msg.setUserId(info.getLiveUserId());
        String keyword = info.getLiveUserName(); // 关键字是用户昵称
        if (keyword == null) {
            UserInfo find = findUser(info.getLiveUserId());
            if (find != null) {
                keyword = find.getNickname();
            }
        }

        ArrayList<Integer> level = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> keyColor = new ArrayList<>();
        ArrayList<String> sendIds = new ArrayList<>();
        if (keyword != null) {
            keys.add(keyword);
            keyColor.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            sendIds.add(info.getLiveUserId());
        }
        msg.setUserlvArrays(level);
        msg.setKeyArrays(keys);
        msg.setKeyColorArrays(keyColor);
        msg.setLinkKeyArrays(sendIds);
        String userNick = "系统";
        if (user != null && user.userId > 0) {
            userNick = AppUtils.getStringRes(R.string.manager2);
        } else if (song != null && userId != null && song.userId == Long.parseLong(userId)) {
            getInstance().reportSongEvent(3);
        }

        if (keyword != null) {
            if (user != null && song != null && user.userId == song.userId) {
                if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                    msg.setMsgContent(TextLayout.concat( AppUtils.getStringRes(R.string.system_msg), keyword, "结束主持"));
                } else {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + keyword + AppUtils.getStringRes(R.string.next_song) + "《" + info.getSongName() + "》");
                }
            } else {
                if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + keyword + "的主持");
                } else {
                    msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + keyword + AppUtils.getStringRes(R.string.song_s) + "《" + info.getSongName() + "》");
                }
            }
        } else {
            if (info.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + "主持");
            } else {
                msg.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + userNick + AppUtils.getStringRes(R.string.over_to) + "歌曲《" + info.getSongName() + "》");
            }
        }

        clearCurrentSong(null);
        if (lyricController != null) {
            lyricController.reset();
        }
        synchronized (lock) {
            mainHandler.post(() -> reportNextSong(song, msg, info, user));
        }
    }

    @Override
    public void onPlayAmbientEnd(int i) {
        if (ambientPlayer != null) {
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    ambientPlayer.notifyAmbientEnd(i);
                }
            });
        }
    }

    /**
     * 获取 App 内置音效的本地路径
     *
     * @param i 要播放的音效ID
     * @return App此音效ID本地路径
     */
    @Override
    public String onPlayAmbientToneCallBack(int i) {
        final DataCache cache = DataCache.instance;
        String effectPath = cache.getEffectPath(i);
        Logger.kLog("音效路径:" + effectPath);
        if (cache.fileExists(effectPath)) {
            return effectPath;
        }
        return null;
    }

    /**
     * 底层上报播放状态
     *
     * @param isOwner 是否是演唱端
     * @param state   播放状态
     */
    @Override
    public void onPlayerStateChange(boolean isOwner, int state) {
        SongInfo song = getCurrentSong2();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.log("youtube", "onPlayerStateChange 回调在主线程");
        } else {
            while (true) {
                if (song == null && currentSongInfo != null) {
                    song = getCurrentSong2();
                    Logger.log("youtube", "歌曲信息还没有", (currentSongInfo != null) ? " currKFriendInfo is not null" : "currKFriendInfo is null");
                } else {
                    break;
                }
            }
            if (song != null) {
                Logger.log("youtube", "歌曲信息拿到,歌曲是YouTube类型:", song.hasVideo());
            }
        }
        Logger.log("youtube", "onPlayerStateChange state:", stateName(state), " 演唱端:", isOwner);

        // Singer side: a video song opening (state 1) starts the lead wait on its own thread.
        // Listener side: a video song with a backup, or any non-video song, turns scoring on;
        // other video songs pass the state to handleStateChange.
        if (isOwner) {
            if (currentSongInfo != null && userId != null && currentSongInfo.getUserId().equals(userId) && recorder != null) {
                if (song != null && song.hasVideo() && state == 1) {
                    new Thread(this::startPlayback).start();
                }
            }
        } else {
            if (song != null && song.hasVideo() && userId != null && currentSongInfo != null && !currentSongInfo.getUserId().equals(userId)) {
                if (song.backUpsSong == 1) {
                    updateScoreEngineState(true);
                    return;
                }
                HeroApplication.postToMainThread(() -> handleStateChange(state));
            } else {
                updateScoreEngineState(true);
            }
        }
    }

    /**
     * Marks the queue entry, then for a user-granted priority announces the honor; without the
     * granter's card a fetch starts when the setting allows or this user is involved.
     */
    @Override
    public void onPrioritySong(QueueSong song, QueueUser user, int right) {
        Logger.getInstance().debugLog("********************onPrioritySong");
        markPriority(song);

        SongInfo info = parseSong(song);
        if (info == null) {
            return;
        }

        if (user != null && user.userId > 0) {
            String key = user.userId + "";
            UserInfo found = findUser(key, user);
            GiftMessage msg = null;
            if (found != null) {
                found.currentSongId = song.iid;
                msg = buildHonorMessage(info, found);
            } else {
                if (PublicMsgSettings.switchFlag(1) == 1
                        || (song.userId + "").equals(userId) || (user.userId + "").equals(userId)) {
                    String nameById = KtvUserInfoQueue.Companion.honorUserKey(song.iid);
                    sendSongName(user.userId, nameById, true);
                }
            }

            synchronized (lock) {
                GiftMessage finalMsg = msg;
                mainHandler.post(() -> notifyGiftReceived(info, key, finalMsg, found));
            }
        }
    }

    /**
     * Applies the singer's player state on the main thread.
     */
    @Override
    public void onReceiveOkPlayerState(int state, float time) {
        Logger.log("youtube", "听众端收到演唱者当前的状态:", stateName(state), " 时间:", time);
        mainHandler.post(() -> applyPlayerState(state));
    }

    @Override
    public void onRecordIsOpend() {
        // 录音机准备就绪
        if (chatPanel != null) {
            chatPanel.onRecordIsOpend();
        }
        HeroApplication.postToMainThreadDelayed(() -> checkPresentSong(), 1000L);
    }

    /**
     * Reads a shared lyric frame (sequence, length, UTF-8 text, optional sender), decrypting it
     * first when marked. A line is shown when it is the stage singer's (no sender, or sender and
     * sequence matching the stage) or the hosting seat's; otherwise currentSong is cleared.
     */
    @Override
    public void onRecvLyric(byte[] b) {
        Logger.log("ktv_lyric", "manager onRecvLyric()");
        // 为 true 时保留当前歌词，否则在结束时清空
        boolean isR = false;
        try {
            if (b != null && b.length >= 4) {
                if (KCryptor.isEncrypted(b)) {
                    b = KCryptor.decrypt(b);
                }
                if (b != null) {
                    // 解析歌词内容
                    byte[] seqBytes = new byte[4];
                    System.arraycopy(b, 0, seqBytes, 0, 4);
                    int seq = ByteUtil.bytesToInt(seqBytes, false);

                    byte[] lyricLenBytes = new byte[4];
                    System.arraycopy(b, 4, lyricLenBytes, 0, 4);
                    int lyricLen = ByteUtil.bytesToInt(lyricLenBytes, false);

                    // 清理内存
                    if (!AppUtils.hasEnoughMemory(lyricLen)) {
                        ImageCacheManager.clearAll();
                        LiveManager.getInstance().clearCaches();
                        DrawableCache.getInstance().clear();
                        NoteImageLoader.getInstance().release();
                        BitmapCache.getInstance().trim();
                        Logger.kLog("内存不足");
                        AppUtils.runGc();
                    }

                    // E.g. a 10-byte lyric needs at least 18 bytes; with 22 or more the sender id
                    // follows the text.
                    if ((8 + lyricLen) > b.length) {
                        isR = false;
                    } else {
                        byte[] lyricBytes = new byte[lyricLen];
                        System.arraycopy(b, 8, lyricBytes, 0, lyricLen);
                        String lyric = new String(lyricBytes, "UTF-8");

                        int socketUserId = 0;
                        if ((8 + lyricLen + 4) <= b.length) {
                            byte[] userIdBytes = new byte[4];
                            System.arraycopy(b, 8 + lyricLen, userIdBytes, 0, 4);
                            socketUserId = ByteUtil.bytesToInt(userIdBytes, false);
                        }

                        boolean isSingerLyric = false;
                        if (socketUserId == 0) {
                            isSingerLyric = true;
                        } else if (currentSongInfo != null
                                && currentSongInfo.getUserId() != null) {
                            if (socketUserId == Integer.parseInt(currentSongInfo.getUserId()) && seq == currentSongInfo.getSongId()) {
                                isSingerLyric = true;
                            }
                        }

                        boolean needSave = isSingerLyric;
                        if (liveActivity != null
                                && isLive()
                                && liveActivity.seatModel.getCurrentSeat() != null
                                && liveActivity.seatModel.getCurrentSeat().getSongId() == seq
                                && liveActivity.seatModel.getCurrentSeat().getUserIdText() != null
                                && Integer.parseInt(liveActivity.seatModel.getCurrentSeat().getUserIdText()) == socketUserId) {
                            needSave = true;
                        }
                        if ((lyric.trim().length() > 0) && (needSave | isSingerLyric)) {
                            if (isSingerLyric) {
                                currentSong = lyric;
                            }
                            isR = true;

                            if (chatPanel != null) {
                                chatPanel.onRoomMessage(isSingerLyric, lyric);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败时丢弃歌词
        } finally {
            if (!isR) {
                currentSong = null;
            }
        }
    }

    /**
     * Entry for room messages: player status reports from other users go to the listener side and
     * stop there; other payloads parse into GiftMessage and pass the scoreboard, broadcast and
     * word filters before being routed by type.
     */
    @Override
    public void onRecvMsg(byte[] b, QueueUser iUserInfo) {
        String message = null;
        try {
            message = new String(b, "utf-8");
            JSONObject json = new JSONObject(message);

            //=====================播放端状态报告===================
            String msgKey = JsonUtil.getString(json, "msgKey");
            if (msgKey != null && msgKey.equals("PlayerStatus")) {
                if (iUserInfo != null && userId != null && iUserInfo.userId != Integer.parseInt(userId)) {
                    int pStatus = JsonUtil.getInt(json, "pStatus");
                    double singTime = JsonUtil.getDouble(json, "singTime");
                    onReceiveOkPlayerState(pStatus, (float) singTime);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GiftMessage msg = parseMessage(message, iUserInfo);
        RoomInfo roomInfo = getRoomInfo();
        if (msg == null || roomInfo == null) {
            return;
        }

        if (msg.getType() == 18) {
            Logger.log("scoreboard", "onRecvMsg() msg:" + msg.getMsgContent());
            try {
                ScoreBoardManager.instance.getBoard().handleMessage(msg.getMsgContent());
                this.liveActivity.refreshMessages();
            } catch (Exception err) {
                err.printStackTrace();
            }
            return;
        }
        boolean isOK = true;
        String keys = roomInfo.keyword;
        // Server type 1 passes with the setting or a part starting with the room keyword (shown
        // alone); type 2 needs the keyword or the setting.
        if (msg.serverMsgType == 1 || msg.serverMsgType == 2) {
            if (msg.serverMsgType == 1) {
                if (PublicMsgSettings.switchFlag(2) != 1) {
                    isOK = false;
                    String[] strings = msg.getMsgContent().split("、");
                    if (strings != null && strings.length > 0 && keys != null) {
                        for (String content : strings) {
                            if (content.startsWith(keys)) {
                                isOK = true;
                                msg.setMsgContent("系统消息：" + content);
                                break;
                            }
                        }
                    } else {
                        if (msg.getMsgContent().contains(keys)) {
                            isOK = true;
                        }
                    }
                }
                if (!isOK) {
                    return;
                }
            } else {
                if (!msg.getMsgContent().contains(keys) && PublicMsgSettings.switchFlag(3) != 1) {
                    return;
                }
            }
        } else if (msg.serverMsgType == 3 && chatPanel != null) {
            String notice = msg.getMsgContent();
            SpecialImage specialImage = msg.specialImage;
            if (specialImage != null && specialImage.getShowType() == 1) {
                notice = msg.specialImage.getContent();
                if (TextLayout.isNotBlank(msg.specialImage.getImageUrl())) {
                    SpecialImagePreloader.Companion.getInstance().preload(msg.specialImage.getImageUrl(), msg.specialImage.getImageId(), msg.specialImage.getImageSize());
                }
            }
            chatPanel.showNotice(notice);
        } else {
            if (msg.serverMsgType == 4 && chatPanel != null) {
                if (runDataView == null) {
                    runDataView = new RunDataView(this.liveActivity);
                }
                if (this.liveActivity != null) {
                    Logger.kLog("跑跑数据:" + message);
                    runDataView.show(msg, container, () -> onRunDataFinished(msg));
                }
                return;
            }
            if (msg.getType() == 1) {
                // 发送者与接收者相同的消息按房间设置过滤敏感词
                if (userId != null && getRoomInfo() != null && getRoomInfo().filterEnabled && msg.getMsgContent() != null
                        && msg.getMsgContent().length() > 0 && msg.getUserId() != null && msg.getSendUserId() != null
                        && msg.getSendUserId().equals(msg.getUserId())) {
                    if (msg.getSendUserId().equals(userId)) {
                        if (!getRoomInfo().skipSelfFilter) {
                            msg.setMsgContent(FilterWords.get().filterReceive(msg.getMsgContent()));
                        }
                    } else {
                        msg.setMsgContent(FilterWords.get().filterReceive(msg.getMsgContent()));
                    }
                }
                JSONObject extra = msg.otherMsgContent;
                if (extra != null && JsonUtil.getInt(extra, "type") == 2 && !"33838870".equals(UserSession.getInstance().getUserId())) {
                    String first = JsonUtil.getString(extra, "a");
                    String second = JsonUtil.getString(extra, "b");
                    if (second != null && first != null && second.length() > 0 && first.length() > 0) {
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity instanceof FragmentActivity) {
                            activity.runOnUiThread(() -> showDialog(activity, first, second));
                        }
                    }
                }
            }
        }

        if (msg.getType() == 2) {
            mainHandler.post(() -> onGiftMessageDone(msg));
        } else if (msg.getType() == 9) {
            if (msg.getMsgContent() != null && msg.getSendUserId() != null && userId != null) {
                if (!msg.getSendUserId().equals(userId)) { // 过滤自己
                    mainHandler.post(() -> postOtherMsg(msg));
                }
            }
        } else if (msg.getType() == 15) {
            if (msg.otherMsgContent != null) {
                getChatList().add(msg);
            }
        } else if (msg.getType() != 16) {
            if (msg.getType() != 10) {
                // Except type 10, types above 8 are dropped while live playing and above 5
                // otherwise.
                if (isLivePlaying) {
                    if (msg.getType() > 8) {
                        return;
                    }
                } else {
                    if (msg.getType() > 5) {
                        return;
                    }
                }
            }

            String currUserId = currentSongInfo != null && currentSongInfo.getUserId() != null ? currentSongInfo.getUserId() : "";

            String sendUserId = msg.getUserId() != null ? msg.getUserId() : "";

            // Gifts to the stage singer add to the challenge value; challenge rooms (type 3) also
            // show them.
            if (msg.getType() == 2 && currUserId.equals(sendUserId)) {
                challengeValue += Integer.parseInt(msg.getGiftCount());
                if (roomInfo.roomType == 3) {
                    mainHandler.post(() -> postScoreMsg(msg));
                }
            }

            addMsg(msg);

            // Private and image lines (types 4, 7, 8 while live playing, only 4 otherwise)
            // addressed to this user by someone else are stored and shown.
            if (isLivePlaying) {
                if (userId != null) {
                    if ((msg.getType() == 4 || msg.getType() == 8 || msg.getType() == 7)
                            && !userId.equals(msg.getSendUserId()) && userId.equals(msg.getUserId())) {
                        notifyMsg(msg);
                    }
                }
            } else {
                if (userId != null) {
                    if (msg.getType() == 4 && !userId.equals(msg.getSendUserId()) && userId.equals(msg.getUserId())) {
                        notifyMsg(msg);
                    }
                }
            }
        }
    }

    private final long createdAt;

    private final long joinedAt;

    private final int maxSongs;

    private final int maxUsers;

    private SongInfo selectedSong;

    private int pendingCount;


    public boolean released;

    private BgMusicPlaylist bgMusicPlaylist;

    private MuteStateManager muteStateManager;

    private int challengeTimeLimit;

    /**
     * When this user owns the song, a chorus-request line goes to them, or the requester's card is
     * fetched first; the chorus listener hears of it when this user is the owner or the requester.
     */
    @Override
    public void onReqChorus(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onReqChorus");

        if (song == null) {
            return;
        }
        if (user == null) {
            return;
        }

        if (userId != null && userId.equals(song.userId + "")) {
            SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = this.findUser(user.userId + "");
                if (userInfo == null) {
                    String cmd = KtvUserInfoQueue.Companion.chorusUserKey(song.iid, song.userId + "");
                    sendSongName(user.userId, cmd, true);
                } else {
                    this.sendSystemMessage(songInfo.getSongName(), userInfo.getUserId(), userInfo.getNickname(), userInfo.getKlv(), songInfo.getLiveUserId(), songInfo.getLiveUserName(), songInfo.getLiveUserKlv(), AppUtils.getStringRes(R.string.live_room_chorus_request_msg));
                }
            }
        }

        if (userId == null) {
            return;
        }

        if (userId.equals(song.userId + "") || userId.equals(user.userId + "")) {
            if (roomConfig != null) {
                roomConfig.onReqChorus(song, user);
            }
        }
    }

    /**
     * Copies the link lists, and when this user is the owner or the requester shows the request
     * for the stage song (fetching the card when unknown); the panel always hears of it.
     */
    @Override
    public void onReqLm(QueueSong song, QueueUser user) {
        Logger.getInstance().debugLog("*************onReqLm");
        if (song == null) {
            return;
        }

        if (user == null) {
            return;
        }

        this.copyLmUsers(song, this.currentSongInfo);

        if (userId != null && (userId.equals(song.userId + "") || userId.equals(user.userId + ""))) {
            SongInfo songInfo = parseSong(song);
            if (songInfo != null) {
                UserInfo userInfo = findUser(user.userId + "", user);

                if (userInfo != null) {
                    if (this.currentSongInfo != null && song.iid == (this.currentSongInfo.getIid())) {
                        synchronized (lock) {
                            this.mainHandler.post(() -> LiveManager.this.showLinkMicRequest(userInfo, songInfo));
                        }
                    }
                } else {
                    String cmd = KtvUserInfoQueue.Companion.lmKey();
                    sendSongName(user.userId, cmd, true);
                }
            }
        }

        this.mainHandler.post(() -> LiveManager.this.notifyLinkMicRequest(song, user));
    }

    /**
     * Shows the restored honor line on the main thread.
     */
    @Override
    public void onRestoreSong(QueueSong song) {
        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }

        synchronized (lock) {
            this.mainHandler.post(() -> LiveManager.this.showRestoreHonor(songInfo));
        }
    }

    /**
     * Announces a queued song or chorus song, and logs onSongAdd for this user's own.
     */
    @Override
    public void onSongAdd(QueueSong song, QueueUser user) {
        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveUserId());
        String userName = songInfo.getLiveUserName();
        if (userName == null) {
            UserInfo us = findUser(songInfo.getLiveUserId());
            if (us != null) {
                userName = us.getNickname();
            }
        }
        ArrayList<Integer> userlvs = new ArrayList<>();
        ArrayList<String> keyArrays = new ArrayList<>();
        ArrayList<Integer> keyColorArrays = new ArrayList<>();
        ArrayList<String> linkKeyArray = new ArrayList<>();
        if (userName != null) {
            keyArrays.add(userName);
            keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
            linkKeyArray.add(songInfo.getLiveUserId());
        } else {
            userName = "演唱者";
        }
        giftMessage.setUserlvArrays(userlvs);
        giftMessage.setKeyArrays(keyArrays);
        giftMessage.setKeyColorArrays(keyColorArrays);
        giftMessage.setLinkKeyArrays(linkKeyArray);

        if (songInfo.getSongSingType() == 0) {
            String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.live_add_song) + "《" + songInfo.getSongName() + "》";
            giftMessage.setMsgContent(content);
        } else {
            String content = String.format(AppUtils.getStringRes(R.string.live_chorus_add_song), AppUtils.getStringRes(R.string.system_msg) + userName, songInfo.getSongName());
            giftMessage.setMsgContent(content);
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (chatPanel != null) {
                    chatPanel.onUserRank(giftMessage, songInfo);
                    if (userId != null && song != null && song.userId == Long.parseLong(userId) && getRoomInfo() != null) {
                        int songSourceType = songInfo.getSongSourceType();
                        String songId = songInfo.getSongId();
                        if (songSourceType == 3) {
                            songId = "-1";
                        }
                        double playTime = LiveManager.getInstance().getSongDuration(songInfo);
                        String append = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onSongAdd&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType;
                        UploadLogger.getInstance().uploadKLivePribeTec(append);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread in order: rebuild the queue, refresh the panel, then replace a
     * state-0 stage row.
     */
    @Override
    public void onSongListChanged(QueueSong[] queueSongs) {
        Logger.kLog("***********onSongListChanged");

        if (closed) {
            return;
        }

        Logger.kLog("***********onSongListChanged 2");

        synchronized (lock) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateQueue(queueSongs);
                    refreshPanel();
                    updateCurrentSong(queueSongs);
                }
            });
        }
    }

    /**
     * A singer is called up: currentSinger becomes their row, the lyric is cleared, and the call
     * line goes to the main thread.
     */
    @Override
    public void onSpecifySing(QueueSong song) {
        Logger.l("ktv_live", "onSpecifySing");
        synchronized (lock) {
            SongInfo songInfo = parseSong(song);
            if (songInfo == null) {
                return;
            }

            currentSinger = toSongInfo(song);
            currentSong = null;

            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setType(0);
            giftMessage.setUserId(songInfo.getLiveUserId());
            String userName = songInfo.getLiveUserName();
            if (userName == null) {
                UserInfo us = findUser(songInfo.getLiveUserId());
                if (us != null) {
                    userName = us.getNickname();
                }
            }
            ArrayList<Integer> userlvs = new ArrayList<>();
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            if (userName != null) {
                keyArrays.add(userName);
                keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                linkKeyArray.add(songInfo.getLiveUserId());
            } else {
                userName = "演唱者";
            }
            giftMessage.setUserlvArrays(userlvs);
            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "准备主持中...");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.wait_song), songInfo.getSongName());
                giftMessage.setMsgContent(content);
            }
            this.mainHandler.post(() -> LiveManager.this.onSpecifySing(giftMessage, songInfo));
        }
    }

    /**
     * Announces the give-up, then logs the timeout for this user's own song.
     */
    @Override
    public void onSpecifySingTiemout(QueueSong song) {
        Logger.getInstance().debugLog("onSpecifySingTiemout");

        this.sendGiveUpMessage(song);

        SongInfo songInfo = parseSong(song);

        if (song != null && songInfo != null && this.userId.equals(String.valueOf(song.userId)) && getRoomInfo() != null) {
            int songSourceType = songInfo.getSongSourceType();
            String songId = songInfo.getSongId();
            if (songSourceType == 3) {
                songId = "-1";
            }
            double playTime = LiveManager.getInstance().getSongDuration(songInfo);
            String append = "userId=" + this.userId + "&roomId=" + getRoomId() + "&type=onSpecifySingTiemout&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType;
            UploadLogger.getInstance().uploadKLivePribeTec(append);
        }
    }

    /**
     * Starts a turn: notes whether the iid is new, pauses scoring for this user's playback song,
     * replaces the stage row, retries after 500 ms while no users are listed, samples the sing
     * time after 2 s, announces the start and loads the length player.
     */
    @Override
    public void onStartSing(QueueSong queueSong) {
        Logger.l("ktv_lyric", "manager onStartSing()");

        if (queueSong == null) {
            return;
        }

        boolean newSong = false;
        long cutTime = queueSong.iid;
        if (cutTime != lastSongIid) {
            newSong = true;
        }
        lastSongIid = cutTime;

        SongInfo current = getCurrentSong2();
        if (current != null) {
            if (current.isPlayback()) {
                if (userId.equals(String.valueOf(queueSong.userId))) {
                    updateScoreEngineState(false);
                }
            }
        }

        if (VocalVolumeController.Companion.getInstance().isEffectReady()) {
            VocalVolumeController.Companion.getInstance().disable();
        }

        FriendInfo newSongInfo = toSongInfo(queueSong);

        // The mute table is reset only when the stage was empty or a different iid starts.
        if (this.currentSongInfo == null || (newSongInfo != null && this.currentSongInfo.getIid() != newSongInfo.getIid())) {
            if (lyricController != null) {
                lyricController.reset();
            }
        }

        if (newSongInfo != null) {
            this.currentSongInfo = newSongInfo;
        } else {
            this.currentSongInfo = currentSinger;
        }

        // No users yet: retry the start shortly
        if (queueUsers.size() <= 0) {
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = queueSong;
            this.delayHandler.sendMessageDelayed(msg, 500);
            return;
        }

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
            this.dialog = null;
        }

        this.delayHandler.postDelayed(() -> LiveManager.this.refreshDuration(), 2 * 1000);

        synchronized (lock) {
            SongInfo songInfo = parseSong(queueSong);
            if (songInfo == null) {
                return;
            }
            if (userId.equals(String.valueOf(queueSong.userId))) {
                if (getRoomInfo() != null) {
                    double[] memory = DeviceInfo.getMemoryMb();
                    int songSourceType = songInfo.getSongSourceType();
                    String songId = songInfo.getSongId();
                    if (songSourceType == 3) {
                        songId = "-1";
                    }
                    double playTime = LiveManager.getInstance().getSongDuration(songInfo);
                    String append = "userId=" + userId + "&roomId=" + getRoomId() + "&type=onStartSing&songTime=" + playTime + "&songId=" + songId + "&songType=" + songSourceType + "&has_ear=" + ((AdController.getInstance().headsetPlugged) ? 1 : 0) + "&erBack=" + (isEarBackOn() ? 1 : 0) + "&lt=" + songInfo.getSongLrcType() + "&am=" + String.format(java.util.Locale.US, "%.2f", memory[0]) + "&tm=" + String.format(java.util.Locale.US, "%.2f", memory[1]);
                    UploadLogger.getInstance().uploadKLivePribeTec(append);
                }
            }

            this.active = false;
            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setType(0);
            giftMessage.setUserId(songInfo.getLiveUserId());

            String userName = songInfo.getLiveUserName();
            UserInfo us = findUser(songInfo.getLiveUserId());
            if (userName == null) {
                if (us != null) {
                    userName = us.getNickname();
                }
            }

            ArrayList<Integer> userlvs = new ArrayList<>();
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            if (userName != null) {
                keyArrays.add(userName);
                keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                linkKeyArray.add(songInfo.getLiveUserId());
            } else {
                userName = "演唱者";
            }
            giftMessage.setUserlvArrays(userlvs);
            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "开始主持了");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.start_song) + "《" + songInfo.getSongName() + "》";
                giftMessage.setMsgContent(content);
            }
            UserInfo finalUs = us;
            MainController task;
            this.mainHandler.post(task = new MainController(this, finalUs, userName, giftMessage, songInfo, newSong));

            if (songInfo.getSongId() != null && songInfo.isRoomMode()) {

                if (!songInfo.isPlayback()) {
                    if (this.durationSource == null) {
                        this.durationSource = new KtvMusicPlayer();
                    }
                    // Source type 0 loads as 1, 2 as 2, any other as 0; loading is skipped when
                    // the player already holds this iid.
                    if (this.durationSource.getSongIid() != queueSong.iid) {
                        int source;
                        if (songInfo.getSongSourceType() == 0) {
                            source = 1;
                        } else if (songInfo.getSongSourceType() == 2) {
                            source = 2;
                        } else {
                            source = 0;
                        }

                        this.durationSource.load(songInfo.getSongId(), queueSong.iid, source, this.getStartSingTime());
                    }
                }

            }
        }

        // An unknown singer's card is fetched so their name can show.
        if (this.findUser(queueSong.userId + "", null) == null) {
            LiveManager.getInstance().sendSongName(queueSong.userId, null, true);
        }
    }

    /**
     * Ends a turn: this user's own stage song stops analysis, the stage row becomes an empty
     * FriendInfo, and the stop line is built.
     */
    @Override
    public void onStopSing(QueueSong song) {
        if (song != null) {
            if (this.currentSongInfo != null && song.iid == (this.currentSongInfo.getIid())) {
                if (chatPanel != null) {
                    if (this.currentSongInfo.getUserId() != null && Long.parseLong(this.currentSongInfo.getUserId()) == song.userId) {
                        loadSongOnline(song.iid);

                        chatPanel.onMicStateChanged(true, false);

                    } else {
                        chatPanel.onMicStateChanged(false, false);

                    }
                }
            }
        }


        this.currentSongInfo = new FriendInfo();

        SongInfo songInfo = parseSong(song);
        if (songInfo == null) {
            return;
        }
        GiftMessage giftMessage = new GiftMessage();
        giftMessage.setType(0);
        giftMessage.setUserId(songInfo.getLiveUserId());
        String userName = songInfo.getLiveUserName();
        if (userName == null) {
            UserInfo us = findUser(songInfo.getLiveUserId());
            if (us != null) {
                userName = us.getNickname();
            }
        }
        if (userName == null) {
            userName = "演唱者";
        }
        ArrayList<String> keyArrays = new ArrayList<>();
        keyArrays.add(userName);
        ArrayList<Integer> keyColorArrays = new ArrayList<>();
        keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
        ArrayList<String> linkKeyArray = new ArrayList<>();
        linkKeyArray.add(songInfo.getLiveUserId());
        giftMessage.setUserlvArrays(new ArrayList<>());
        giftMessage.setKeyArrays(keyArrays);
        giftMessage.setKeyColorArrays(keyColorArrays);
        giftMessage.setLinkKeyArrays(linkKeyArray);

        // A challenge begun by markStarted fails here: type 3 shows the target and time limit,
        // others the goal with its unit (a count for type 2, percent for type 1).
        if (active) {
            active = false;
            if (getRoomInfo().challengeType == 3) {
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.live_challenge_fail_no_time), getRoomInfo().challengeTarget, String.valueOf(challengeTimeLimit));
                giftMessage.setMsgContent(content);
            } else {
                String inning = "" + getRoomInfo().challengeGoal;
                if (getRoomInfo().challengeType == 2) {
                    inning += AppUtils.getStringRes(R.string.single);
                } else if (getRoomInfo().challengeType == 1) {
                    inning += "%";
                }
                String content = AppUtils.getStringRes(R.string.system_msg) + String.format(AppUtils.getStringRes(R.string.live_challenge_fail), Integer.valueOf(getRoomInfo().challengeCount), userName, inning);
                giftMessage.setMsgContent(content);
            }
        } else {
            if (songInfo.queueSingType == SongInfo.QueueSingType.QueueSingType_Present.getValue()) {
                String content = TextLayout.concat(AppUtils.getStringRes(R.string.system_msg), userName, "结束主持");
                giftMessage.setMsgContent(content);
            } else {
                String content = AppUtils.getStringRes(R.string.system_msg) + userName + AppUtils.getStringRes(R.string.over_song) + "《" + songInfo.getSongName() + "》";
                giftMessage.setMsgContent(content);
            }
        }

        if (this.lyricController != null) {
            this.lyricController.reset();
        }

        synchronized (lock) {
            this.mainHandler.post(() -> LiveManager.this.onSongStopped(song, giftMessage, songInfo));
        }

    }

    @Override
    public void onStramPlayerPlayTimeChanged(float curTime) {
        Logger.l("youtube", "听众端数据时间发生变化:" + curTime);
        this.mainHandler.post(() -> LiveManager.this.onAudioChange(curTime));
    }

    /**
     * For each changed id the card queue entry and the cached card are forgotten; only this user
     * and the stage singer are fetched again, not instantly.
     */
    @Override
    public void onUpdateCacheUserInfo(long[] userIDs) {
        boolean isMine;
        boolean isCurrent;
        long user = Long.parseLong(userId);
        // 0 stands for no current singer id, so the current-singer match is false for real ids.
        long current = currentSongInfo != null && currentSongInfo.getUserId() != null ? Long.parseLong(currentSongInfo.getUserId()) : 0;
        for (long j : userIDs) {

            Logger.kLog("更新K歌房用户缓存信息 userId " + j);

            isMine = (j == user);
            isCurrent = (j == current);

            KtvUserInfoQueue.Companion.getInstance().evictUser(j + "");

            clearQueueUserData(j);

            if (isMine || isCurrent) {
                String cmd = KtvUserInfoQueue.Companion.updateKey();
                sendSongName(j, cmd, false);
            }

        }
    }

    /**
     * Tells the queue listener, refreshes the entrant's card, adds them to the car list, batches
     * the welcome message, sends the room status when this user is on stage, and uploads the mute
     * state off the main thread.
     */
    @Override
    public void onUserEnter(QueueUser user) {
        Logger.getInstance().debugLog("onUserEnter");
        notifyQueueListener("" + user.userId, true);

        String users = "";
        this.removeCachedUser("" + user.userId);
        UserInfo userInfo = findUser(user.userId + "", user);
        if (userInfo == null) {
            return;
        }

        boolean update = false;
        //载入坐骑
        this.carUsersLock.lock();
        if (userInfo.getCar() != null && userInfo.getCar().getResource() != null) {
            Long uid = Long.parseLong(userInfo.getUserId());
            if (this.carUserIds != null && !this.carUserIds.contains(uid)) {
                this.carUserIds.add(0, uid);
                update = true;
            }
        }
        this.carUsersLock.unlock();
        if (update) {
            HeroApplication.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (chatPanel != null) {
                        chatPanel.onFollowListUpdated(LiveManager.this.getRecvSongIds());
                    }
                }
            });
        }


        int switchFlag = PublicMsgSettings.switchFlag(0);
        //欢迎消息
        if (switchFlag == 1) { // 开启进房间
            if (pendingSongs2 == null) {
                pendingSongs2 = new ArrayList<>();
            }

            pendingSongs2.add(userInfo);
            // Welcome messages are batched at most once every 5 seconds
            if ((System.currentTimeMillis() - this.lastSongTime) <= 5000) {
                return;
            }
            this.lastSongTime = System.currentTimeMillis();

            if (pendingSongs2.size() <= 0) {
                return;
            }

            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setUserId(pendingSongs2.get(0).getUserId());
            giftMessage.setType(0);
            ArrayList<String> keyArrays = new ArrayList<>();
            ArrayList<Integer> keyColorArrays = new ArrayList<>();
            ArrayList<String> linkKeyArray = new ArrayList<>();
            ArrayList<Integer> userlvs = new ArrayList<>();
            String userIds = "";
            for (int i = 0; i < pendingSongs2.size(); i++) {
                UserInfo us2 = pendingSongs2.get(i);
                // Duplicates within the batch are skipped by searching ",ids," for ",id,": e.g.
                // ids "3,8" holds 8 but not 83.
                if (!("," + userIds + ",").contains("," + us2.getUserId() + ",")) {
                    keyArrays.add(us2.getNickname());
                    keyColorArrays.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));
                    linkKeyArray.add(us2.getUserId());
                    if (i == 0) {
                        userIds = us2.getUserId();
                        users = us2.getNickname();
                    } else {
                        userIds += ("," + us2.getUserId());
                        users += ("、" + us2.getNickname());
                    }
                }
            }

            giftMessage.setKeyArrays(keyArrays);
            giftMessage.setKeyColorArrays(keyColorArrays);
            giftMessage.setLinkKeyArrays(linkKeyArray);
            giftMessage.setUserlvArrays(userlvs);
            giftMessage.setSendUserId(userInfo.getUserId());
            String content = AppUtils.getStringRes(R.string.system_msg) + AppUtils.getStringRes(R.string.into_room_wel) + users + AppUtils.getStringRes(R.string.into_room);
            giftMessage.setMsgContent(content);
            pendingSongs2.clear();
            this.mainHandler.post(() -> LiveManager.this.showSystemNotice(giftMessage));

        }

        dismissSongDialog();

        new Thread(() -> LiveManager.this.uploadMuteStatus(user)).start();
    }

    /**
     * Drops the user from the mute table, redraws them and removes their car; if it was this user,
     * the room screen is closed.
     */
    @Override
    public void onUserExit(QueueUser user) {
        if (user == null) {
            return;
        }

        if (lyricController != null) {
            lyricController.removeUser(user.userId + "");
            lyricController.removeMute(String.valueOf(user.userId));
        }
        try {
            HeroApplication.postToMainThread(() -> LiveManager.this.refreshQueueUser(user));
            boolean update = false;
            Long uid = user.userId;
            this.carUsersLock.lock();
            // Null once the room is torn down (destroy), when the user's own exit still arrives.
            if (this.carUserIds != null && this.carUserIds.contains(uid)) {
                this.carUserIds.remove(uid);
                update = true;
            }
            this.carUsersLock.unlock();

            if (update) {
                HeroApplication.postToMainThread(() -> LiveManager.this.refreshSongList());
            }

        } finally {
            LiveMainActivity activity = this.liveActivity;
            final LiveMainActivity act = activity;
            String liveUserId = userId;
            if (liveUserId != null && user.userId == Long.parseLong(liveUserId) && act != null) {
                HeroApplication.postToMainThread(() -> LiveManager.finishLiveMain(act));
            }
        }
    }

    /**
     * Copies the list into queueUsers under queueLock; the car list and versions are built only
     * the first time or while micCounts is empty, and the panel refresh runs 50 ms later.
     */
    @Override
    public void onUserListChanged(QueueUser[] us) {
        Logger.getInstance().debugLog("***********onUserListChanged:" + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        if (us == null) {
            return;
        }

        if (closed) {
            return;
        }
        final QueueUser[] users = us;

        connectState2 = users.length;

        this.queueLock.lock();
        this.queueUsers.clear();
        Collections.addAll(queueUsers, users);
        this.queueLock.unlock();

        boolean update = false;
        if (carUserIds != null && micCounts.size() > 0) {
            update = false;
        } else {
            this.carUsersLock.lock();
            carUserIds = new ArrayList<>();
            for (QueueUser user : users) {
                micCounts.put(user.userId + "", user.version);
                if (user.haveCar) {
                    carUserIds.add(0, user.userId);
                }
            }
            this.carUsersLock.unlock();
            update = true;
        }

        synchronized (lock) {
            boolean flag = update;
            this.mainHandler.postDelayed(() -> LiveManager.this.refreshUserState(flag, users), 50);
        }
    }

    @Override
    public void onVoiceVolume(float voice, long localId) {
        RoomInfo roomInfo = getRoomInfo();
        if (roomInfo != null) {
            if (roomInfo.volumeMeter != null) {
                // Negative volumes are clamped to 0 before reaching the meter.
                double eq = Math.max(voice, 0);
                roomInfo.volumeMeter.updateVolume(eq, getOffsetSeconds());
            }
        }
    }

    private final byte flag;

    private ApiResult apiResult;

    private BgMusicPlaylist audioInfo;

    private boolean micMuted;

    private boolean allMicMuted;

    /**
     * Checks the record permission, asks for confirmation on source type 5 when the room has a
     * tip, then orders the song.
     */
    public void addSong(Activity activity, SongInfo song) {
        Logger.getInstance().debugLog("*****************live addSong");
        if (!DialogManager.checkPermission(DialogManager.Feature.Record, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (LiveManager.this.isChorusOn()) {
                    LiveManager.this.addSong(activity, song);
                }
            }
        })) {
            SongTaskListener listener = this.songTaskListener;
            if (listener != null) {
                listener.onFailure(song.getSongId(), song.getSongSourceType(), "\u65e0\u9ea6\u514b\u98ce\u6743\u9650");
            }
            return;
        }
        // Songs of source type 5 ask for confirmation when the room has a prompt
        if (song.getSongSourceType() == 5 && getRoomInfo() != null && getRoomInfo().addSongTips != null
                && getRoomInfo().addSongTips.trim().length() > 0) {
            ConfirmDialog dialog = new ConfirmDialog(activity, which -> onAddSongConfirmed(activity, song, which));
            dialog.setButtons(AppUtils.getStringRes(R.string.dia_ok_str), AppUtils.getStringRes(R.string.dia_cancel_str));
            dialog.setTitle(AppUtils.getStringRes(R.string.dia_warm_prompt));
            dialog.setMessage(getRoomInfo().addSongTips);
            dialog.show();
            return;
        }
        startSong(activity, song);
    }

    public String getUserIcon(String userId) {
        if (userId != null && userId.length() > 0) {
            UserInfo info = findUser(userId, null);
            if (info != null) {
                return info.getIcon();
            }
        }
        return null;
    }

    /**
     * Compares with the stage row's id; false with an empty stage.
     */
    private boolean isCurrentSinger(long userId) {
        FriendInfo songInfo = this.currentSongInfo;
        return songInfo != null && songInfo.getId() == userId;
    }

    private boolean checkScoreRange(int score, int mode) {
        // E.g. 99 passes in any mode, 50 only in mode 1, 20 never.
        return score >= 99 || score >= 36 && mode == 1;
    }

    public static LiveManager getInstance2() {
        return instance;
    }

    private void hideHostPanel() {
        liveActivity.updateAdapter();
    }

    public static void dispatchSong(LiveManager manager, UserInfo info, String recordId, GiftMessage giftMessage, SongInfo song, boolean isCarReceive) {
        manager.onSongStarted(info, recordId, giftMessage, song, isCarReceive);
    }

    private void refreshUserMute(String userId) {
        liveActivity.updateUserMute(userId);
    }

    public static String stateName(int state) {
        if (state == 1) {
            return "Open";
        }
        if (state == 2) {
            return "Play";
        }
        if (state == 3) {
            return "Pause";
        }
        if (state == 4) {
            return "Buffing";
        }
        if (state == 5) {
            return "Close";
        }
        return "\u672a\u77e5";
    }

    /**
     * Button 1 confirms the order.
     */
    private void onAddSongConfirmed(Activity activityRef, SongInfo songRef, int resultCode) {
        if (resultCode == 1) {


            startSong(activityRef, songRef);
        }

    }

    private void addSongAfterCheck(Activity activity, SongInfo song) {


        requestSongAsync(activity, song);


    }

    public String getCurrentSongTitle() {
        FriendInfo songId = this.currentSongInfo;
        if (songId == null) return null;
        return songId.getName();
    }

    public long getCurrentSongId() {
        FriendInfo songInfo = this.currentSongInfo;
        if (songInfo != null) {
            return songInfo.getId();
        }
        return 0L;
    }

    public void setTimerHolder(ChorusEventListener timerHolder) {
        this.roomConfig = timerHolder;
    }

    public void setDuration(float duration) {
        this.volume = duration;
    }

    /**
     * Stops analysis for this song; onSingMetric keeps the reported metrics for the next log.
     */
    protected void loadSongOnline(long metaData) {
        stopAnalysis(metaData, this::onSingMetric);
    }

    public abstract SeatInfo getSeatByIndex(int position);

    public boolean isChorusOn() {
        return isReady;
    }

    public abstract SeatInfo getSeatById(String userId);

    /**
     * On a miss the bitmap is loaded and cached through the singleton.
     */
    public Bitmap getCachedBitmap(String songName) {
        Bitmap bitmap = bitmapCache != null && songName != null ? bitmapCache.get(songName) : null;
        Logger.getInstance().debugLog("取到缓存图片:" + songName + " == " + (bitmap != null));
        if (bitmap == null) {
            bitmap = BitmapLoader.load(songName);

            if (bitmap != null) {

                getInstance().cacheBitmap(songName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Keeps the room's code and message as the speak permission canSpeak reads.
     */
    @Override
    public void attachRoom(RoomInfo info) {
        super.attachRoom(info);
        if (info != null) {
            apiResult = new ApiResult();
            this.apiResult.code = info.code;
            apiResult.message = info.message;
        }
    }

    public void setAccompanyController(RefreshListener timerHolder2) {
        this.accompanyController = timerHolder2;
    }

    /**
     * Queues the song ahead (flag 1); sing type 0 goes as 0, others with the room's song mode.
     */
    public void sendSongTop(SongInfo song) {
        byte[] buf = songToBytes(song);
        if (buf != null && okeLive != null) {

            byte singType = song.getSongSingType() == 0 ? (byte) 0 : (byte) getRoomInfo().songMode;
            okeLive.addSong(buf, (byte) 1, singType);
        }
    }

    /**
     * Queues the song in turn (flag 0), with the same sing type rule as sendSongTop.
     */
    public void sendSongNormal(SongInfo song) {
        byte[] buf = songToBytes(song);
        if (buf != null && okeLive != null) {

            byte singType = song.getSongSingType() == 0 ? (byte) 0 : (byte) getRoomInfo().songMode;
            okeLive.addSong(buf, (byte) 0, singType);
        }
    }

    public ArrayList<Long> getRecvSongIds() {
        ArrayList<Long> re = new ArrayList<>();
        if (this.carUserIds != null) {
            this.carUsersLock.lock();
            re.addAll(this.carUserIds);
            this.carUsersLock.unlock();
        }
        return re;
    }

    /**
     * A called partner (not the singer, status 0) leaves the link mic of that song; otherwise the
     * engine gives up the turn.
     */
    public void giveUpSing() {
        FriendInfo singer = this.currentSinger;
        if (singer != null && !singer.getUserId().equals(userId) && singer.status == 0) {
            if (okeLive != null) {
                Logger.getInstance().debugLog("********giveupSing exitLm");
                okeLive.exitLm(singer.getId(), Long.parseLong(userId), true);
            }
            return;
        }
        OkeLive live = okeLive;
        if (live != null) {
            live.giveupSing();
        }
    }

    public boolean isSingerOnline() {
        return getRoomInfo() != null && getRoomInfo().speakerOnline;
    }

    public abstract int getSingMode();

    protected abstract boolean isSinging();

    public void setSongTaskListener(SongTaskListener listener) {
        this.songTaskListener = listener;
    }

    public LiveLevelManager getSongQueue() {
        return nameFormatter;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /**
     * Song of the stage row, or of the called singer when the stage is empty; looked up by id in
     * the queue on first use and given the row's nickname when it has none.
     */
    public SongInfo getCurrentSong2() {
        if (this.currentSongInfo == null) {
            if (this.currentSinger != null) {
                if (this.currentSinger.songInfo == null) {
                    this.currentSinger.songInfo = getSongById(this.currentSinger.getId());
                }
                if (this.currentSinger.songInfo != null
                        && this.currentSinger.songInfo.getLiveUserName() == null) {
                    this.currentSinger.songInfo.setLiveUserName(this.currentSinger.getNickName());
                }
                return this.currentSinger.songInfo;
            }
            return null;
        }
        if (this.currentSongInfo.songInfo == null) {
            this.currentSongInfo.songInfo = getSongById(this.currentSongInfo.getId());
        }
        if (this.currentSongInfo.songInfo != null
                && this.currentSongInfo.songInfo.getLiveUserName() == null) {
            this.currentSongInfo.songInfo.setLiveUserName(this.currentSongInfo.getNickName());
        }
        return this.currentSongInfo.songInfo;
    }

    public abstract void onKtvEvent(CoroutineScope bgService, String subType);

    public OkeLive getOkeLive() {
        return this.okeLive;
    }

    public boolean isEarBackOn() {
        return Prefs.getInt("KURO_OK_ERPHONE_SET1", 0) == 1;
    }

    public void refreshSong() {
        stopSinging();
    }

    @Override
    public void onSongAdd(QueueSong song, int avatar, boolean useOveoek) {
    }

    @Override
    public void onLmAllOffline(QueueSong qsong, QueueUser quser) {
    }

    @Override
    public void onMoveSong(final long iid, final long moveSid, final int action) {
    }

    public BgMusicPlaylist getAudioConfig() {
        return lyricView;
    }

    @Override
    public void on16kBufOut(byte[] bs, int audioSessionId) {
        feedAudio(bs, audioSessionId);
    }

    @Override
    public void onExternalSourceOpen(int sampleRate, int songIdWithId) {
    }

    @Override
    public int onExternalSourceAudioReady(ByteBuffer buffer, long length) {
        return -1;
    }

    @Override
    public void onPrioritySong(final long userId, long iid, int avatarResId, final short status) {
    }

    @Override
    public boolean isAecEnabled(long oveolek) {
        return false;
    }

    @Override
    public String onGetRTMPUrlForQueueSong(final long iid) {
        return null;
    }

    @Override
    public void onGameDataCallBack(final byte[] data) {

    }

    @Override
    public void onPriorityCountChanged(QueueSong queueSong) {
        if (queueSong != null) {
            markPriority(queueSong);

        }
    }

    public FriendInfo getCurrentSongInfo() {
        return this.currentSongInfo;
    }

    /**
     * Handles the payload here, then hands it to the live sdk's receiver.
     */
    public void receiveMsg(byte[] data) {
        onRecvMsg(data, null);
        onMessageReceived(data);
    }

    public void putSongCache(String key, String name) {
        chatManager.save(key, name);
    }

    public boolean isPrivateRoom() {
        return getRoomInfo() != null && getRoomInfo().privateRoom;
    }

    public void setRoomEventListener(RoomEventListener chatPanelListener) {
        this.chatPanel = chatPanelListener;
    }

    public void setLinkMicCallback(LinkMicrophoneCallback linkMicCallback) {
        this.chatPanel2 = linkMicCallback;
    }

    public boolean isUserMuted(String userId) {
        return lyricController.isMuted(userId);
    }

    public void setSongEventListener(SongEventListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public void sendSingMessageNow(String songId, String songName, String songDesc, String imgPath,
                                   int typeTemp) {
        sendWhisper(songId, songName, songDesc, imgPath, typeTemp, true);
    }

    public boolean hasSongPlayer() {
        return okeLive != null;
    }

    public abstract String getRoomTitle();

    public void setAccompanyVolume(float acompanyVolume) {
        Logger.kLog("setAcommpanyVolume:" + acompanyVolume);
        this.accompanyVolume = acompanyVolume;
        OkeLive live = okeLive;
        if (live != null) {
            live.setAcommpanyVolume(acompanyVolume);
        }
    }

    public void setAmationVolume(float amationVolume) {
        OkeLive live = okeLive;
        if (live != null) {
            live.setAmationVolume(amationVolume);
        }
    }

    /**
     * Unmutes the engine mic; with state false also broadcasts MUTE_OFF.
     */
    public void setMuteState(boolean state) {
        setMicActive(false);

        if (!state) {
            final GiftMessage message = new GiftMessage();
            message.setType(10);
            message.setSendUserId(userId);
            message.setUserId("-1");
            message.setMsgContent("MUTE_OFF");
            sendMsg(message);
        }
    }

    /**
     * True while the host's music is not paused.
     */
    public boolean isBgmPlaying() {
        return !enabled;

    }

    /**
     * Marks a challenge turn begun; in a singing room of state 3 the time limit is the current
     * position but at least minPosition, e.g. position 12 and minimum 30 gives 30. Singing then
     * stops.
     */
    public void markStarted() {
        active = true;
        if (this.getRoomInfo() != null && this.getRoomInfo().singing && this.getRoomInfo().roomState == 3) {
            if (this.okeLive != null) {
                challengeTimeLimit = (int) this.okeLive.getPosition();
                if (challengeTimeLimit < this.getRoomInfo().minPosition) {
                    challengeTimeLimit = this.getRoomInfo().minPosition;
                }
            }
        }

        stopSinging();
    }

    public void hostModeStart() {
        if (okeLive != null && isLive()) {
            okeLive.hostModeStartSing();
        }
    }

    /**
     * Updates the waiting song with the same iid: priority count, priority users and link data.
     */
    public void markPriority(QueueSong queueSong) {

        if (this.pendingSongs == null) return;
        queueLock2.lock();

        for (int i = 0; i < this.pendingSongs.size(); ++i) {

            SongInfo song = pendingSongs.get(i);
            if (queueSong.iid == song.getUpdateTime()) {

                song.cachedCount = queueSong.prioirtyCount;
                song.setArtistNames(idsToStrings(queueSong.prioirtyUsers));

                copySongLmUsers(queueSong, song);

                break;
            }
        }
        queueLock2.unlock();
    }

    public void pauseHostBgm() {
        enabled = true;
        Logger.kLog("hostSingBgmIsPause     " + enabled);
        okeLive.switchBgMusiceOn(false);
    }

    /**
     * Orders a hosting turn: a song "-100" for the room's anchor, marked as a hosting turn.
     */
    public void addHostSong() {
        if (!DialogManager.checkPermission(DialogManager.Feature.KLive_AddSong, LiveManager::onNoopClick))
            return;
        Activity mActivity = ActivityStack.getInstance().getTopActivity();
        SongInfo song = new SongInfo();
        song.setSongId("-100");
        song.setSongName("主持麦序");
        song.singer = getRoomInfo().anchorName;
        song.queueSingType = SongInfo.QueueSingType.QueueSingType_Present.getValue();
        song.setSongSingType(0);
        song.setLiveUserName(getRoomInfo().anchorName);
        song.setLiveUserIcon(UserSession.getInstance().getAvatarUrl(getRoomInfo().anchorId));
        song.setLiveUserKlv(getRoomInfo().liveKlv);
        LiveManager.getInstance().addSong(mActivity, song);
    }

    /**
     * Host-banned users are told so and may not speak.
     */
    public boolean checkCanSpeak(String userId) {
        if (lyricController.isMicMuted(userId)) {//Host banned

            MessageHelper.showShortToast("您已被主持人禁言");
            return false;
        } else {
            return true;
        }
    }

    public ArrayList<TagInfo> getRoomUsers(String user) {
        return chatManager.getUsers(user, "" + this.connectState);
    }

    public void dispatchImage(ImageSpec spec) {
        LyricProvider provider = this.lyricProvider;
        if (provider != null) {
            provider.dispatch(spec);
        }
    }

    /**
     * Resets the reconnect helper; when micMuted is set it is only cleared, otherwise the room is
     * entered again.
     */
    public void reconnectLm() {
        lmController.reset2();
        if (micMuted) {
            micMuted = false;
        } else {
            lmController.enterRoom();
        }
    }

    protected void refreshDuration() {
        singTime = (int) getDuration();

    }

    private static void clearLogA() {
        MessageHelper.dismissProgress();
    }

    private static void clearLogB() {
        MessageHelper.dismissProgress();
    }

    public void setProtocolService(ProtocolService protocolService) {
        this.ambientPlayer = protocolService;
    }

    /**
     * Modes outside 1 to 3 are ignored.
     */
    public void setPlayMode(int mode) {
        if (mode < 1 || mode > 3) {
            return;
        }
        this.lyricView.setContinuous(mode == 1);
        this.lyricView.setRepeatOne(mode == 2);
        this.lyricView.setShuffle(mode == 3);
    }

    private static void notifyBgMusicChanged() {
        EventBus.getInstance().post("HostSingChangeBgMusicNotification", null);
    }

    public abstract void onModeChanged(boolean connectMode, int itemIndex);

    private static void notifyBgMusicChangedAgain() {
        EventBus.getInstance().post("HostSingChangeBgMusicNotification", null);
    }

    private static void onNoopClick(DialogInterface dialog, int which) {
    }

    private static Message createMessageFor(String msg, LiveManager manager) {
        return manager.createMessage(msg);
    }

    public void onSongInfo(String iid, SvgaDrawable songInfo) {
    }

    public boolean isPrivateRoomMode() {
        return getRoomInfo() != null && getRoomInfo().privateRoom;
    }

    private static void clearLogC() {
        MessageHelper.dismissProgress();
    }

    /**
     * Queues a fetch of the user's card with their known version, -1000 when none; isInstant puts
     * it ahead of the others. Ids 0 and below are ignored.
     */
    public void sendSongName(long iid, String songName, boolean isInstant) {
        if (iid <= 0) {
            return;
        }
        String userId = "" + iid;
        int level = -1000;
        if (micCounts.get(userId) != null) {
            level = micCounts.get(userId);
        }

        String roomId = getRoomId();
        if (isInstant) {
            KtvUserInfoQueue.Companion.getInstance().startInstantly(userId, roomId, level, songName);
        } else {
            KtvUserInfoQueue.Companion.getInstance().start(userId, roomId, level, songName);
        }

    }

    public String getCurrentSingerId() {
        if (this.currentSongInfo == null) return null;
        return this.currentSongInfo.getUserId();
    }

    /**
     * Type-1 lines need speak permission; other types are sent as they are.
     */
    public void sendMsgIfAllowed(GiftMessage mcMutterInfo) {
        if (mcMutterInfo != null) {
            if (mcMutterInfo.getType() == 1) {//发消息
                if (canSpeak()) {
                    sendMsg(mcMutterInfo);
                }
            } else {
                sendMsg(mcMutterInfo);
            }

        }
    }

    /**
     * Caches the card; a rank of -1000 means none and leaves micCounts unchanged.
     */
    public void setUserRank(UserInfo ui, int rank) {
        if (ui != null) {
            updateUserCache(ui);
            if (rank != -1000)
                micCounts.put(ui.getUserId(), rank);
        }
    }

    /**
     * Message object → JSON → UTF-8 bytes → okeLive.sendMsg
     */
    public void sendMsg(GiftMessage mcMutterInfo) {

        String jsonstr = GiftMessage.toJsonString(mcMutterInfo);
        if (jsonstr != null) {
            byte[] msgData = null;
            try {
                msgData = jsonstr.getBytes("UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (msgData != null && okeLive != null) {
                okeLive.sendMsg(msgData, null);
            } else {
                // Without bytes or an engine the user is told the send failed.
                ConfirmDialog.showMessage("消息发送失败!");
            }


        } else {

            ConfirmDialog.showMessage("消息发送失败");
        }


    }

    public void refreshLiveMain() {
        if (this.liveActivity != null) {


            this.liveActivity.refreshMessages();
        }
    }

    /**
     * Stores a copy, so later changes to the caller's card do not reach the cache.
     */
    public void updateUserCache(UserInfo uinfo) {
        if (uinfo == null) {
            return;
        }
        memberCache.remove(uinfo.getUserId());
        memberCache.put(uinfo.getUserId(), UserInfo.copyOf(uinfo));


    }

    /**
     * Send to the specified user list.
     */
    public void sendMsgToUsers(GiftMessage mcMutterInfo, long[] uids) {
        String jsonstr = GiftMessage.toJsonString(mcMutterInfo);
        if (jsonstr != null) {
            byte[] msgData = null;
            try {
                msgData = jsonstr.getBytes("UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (msgData != null && okeLive != null && uids != null) {
                okeLive.sendMsg(msgData, uids);
            }
        }
    }

    public void restartAudio() {
        lmController.enterRoom();
    }

    /** Enters the attached room's engine (LiveMainActivity, once its room is applied), from its first server line. */
    public void enterLiveRoom2() {
        lmController.enterRoom();
        reconnectRoom();
    }

    /**
     * Announces a removed user; the remover is a manager when isAdmin, otherwise the system.
     */
    public void notifyBeShotOff(UserInfo bs, Boolean isAdmin) {
        final GiftMessage liveMessageInfo = new GiftMessage();
        liveMessageInfo.setType(0);
        liveMessageInfo.setUserId(bs.getUserId());
        String pos = null;
        final String beShotName = bs.getNickname();
        ArrayList<String> keyColorArrays = new ArrayList<>();
        keyColorArrays.add(beShotName);
        ArrayList<Integer> klvArray = new ArrayList<>();
        klvArray.add(AppUtils.getColorCompat(R.color.live_chat_system_msg_color));

        ArrayList<String> keyIdArrays = new ArrayList<>();
        keyIdArrays.add(bs.getUserId());
        liveMessageInfo.setUserlvArrays(new ArrayList<>());

        liveMessageInfo.setKeyArrays(keyColorArrays);

        liveMessageInfo.setKeyColorArrays(klvArray);
        liveMessageInfo.setLinkKeyArrays(keyIdArrays);

        pos = isAdmin ? AppUtils.getStringRes(R.string.manager2) : "系统";
        liveMessageInfo.setMsgContent(AppUtils.getStringRes(R.string.system_msg) + bs.getNickname()
                + String.format(AppUtils.getStringRes(R.string.be_shot_off_room), pos)
        );

        mainHandler.post(new Runnable() {

            @Override
            public void run() {

                if (chatPanel != null) {
                    chatPanel.onUserQueue(liveMessageInfo, null);
                }
            }
        });
    }

    /**
     * Only the stage singer may do this; user id 0 means everyone and also sets the lock flag.
     */
    public void setAllMicMute(boolean isMute, long userId) {
        if (this.userId != null && this.currentSongInfo != null && this.currentSongInfo.getUserId() != null && this.currentSongInfo.getUserId().equals(this.userId)) {
            if (userId == 0)
                this.allMicMuted = isMute;
            this.okeLive.lmAllMicMute(isMute, userId);
        }
    }

    public boolean isMicLock() {
        return this.allMicMuted;
    }

    public void resumeHostBgm() {
        enabled = false;
        Logger.kLog("hostSingBgmIsPause     " + enabled);
        okeLive.switchBgMusiceOn(true);
    }

    /**
     * Loads the cached gift list only while the table is empty.
     */
    public void loadConfigTable() {
        if (this.giftMap == null || this.giftMap.size() <= 0) {
            GiftListManager gams = new GiftListManager();
            gams.loadCachedGiftList();
            this.giftMap = new Hashtable<>(gams.getGiftInfoMap());
            gams.clearPending();
        }
    }

    /**
     * Packs the file, encrypts it, posts it and parses the reply; no network throws, a blank id or
     * any failure returns null.
     */
    public ChatFileResult uploadChatFile(int action, String oid, int sid) throws NetworkException {
        if (oid != null && oid.trim().length() != 0) {
            if (!HttpClientUtil.isNetworkAvailable()) {
                throw new NetworkException();
            } else {
                if (this.network == null) {
                    this.network = new HttpClientUtil();
                }

                String resultStr = null;
                ChatFileResult re = null;
                try {
                    byte[] requestbuf = this.buildImagePacket(action, oid, sid);
                    String url = UrlConfig.getUrl(ApiEndpoint.UPLOAD_CHAT_FILE);
                    resultStr = this.network.sendPostForString(url, KCryptor.encrypt(requestbuf));
                    re = parseVideoInfo(resultStr);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.network = null;
                }

                return re;
            }
        } else {
            return null;
        }
    }

    /**
     * Resumes the chat item player only when it plays this song id.
     */
    public void resumeIfPlaying(Long songName) {
        LyricsState current = player;
        if (current != null && current.isPlaying() && !player.getPath().isEmpty()) {
            if (String.valueOf(songName).equals(player.getSongId())) {
                player.resume();
            }
        }
    }

    public boolean isHostBgmPaused() {
        return enabled;
    }

    public void setLiveActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public RoomInfo getRoomInfo2() {
        return getRoomInfo();
    }

    public void setQueueMode(int queueModel) {
        nameFormatter.loadLevels(queueModel);
    }

    public void postSystemMsg(GiftMessage system) {
        delayHandler.post(() -> sendToPanel(system));
    }

    /** The id of the room now entered, or null before a room is attached. */
    public String getRoomId() {
        RoomInfo info = getRoomInfo();
        return info != null ? info.roomId : null;
    }

    /**
     * Length of a queued song in seconds: the length the queue carries, or for the song now on
     * stage the player's length once the queue gave none, else its song file's. 0 when it is not known.
     */
    public double getSongDuration(SongInfo song) {
        if (song == null) {
            return 0.0d;
        }
        // E.g. a queued song with songTime 215.3 returns 215.3 without reading any file.
        if (song.songTime > 0.0d) {
            return song.songTime;
        }
        SongInfo current = this.currentSong2;
        if (current != null && current.getUpdateTime() == song.getUpdateTime()) {
            return getDuration();
        }
        return AppUtils.getAudioDuration(getSongPath(song));
    }

    public UserInfo findUser(String id) {
        return findUser(id, null);
    }

    /** The room runs in host mode while the host holds the mic and picks who sings. */
    public boolean isHostMode() {
        RoomInfo info = getRoomInfo();
        return info != null && info.hostMic;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopSinging() {
        OkeLive live = okeLive;
        if (live != null) {
            live.stopSing();
        }
    }

    /** A user's mic was muted or unmuted: the mute table is updated and that user's seat redrawn. */
    public void onRecordState(boolean muted, String userId) {
        MuteStateManager manager = this.lyricController;
        if (manager != null) {
            manager.setMuted(muted, userId);
        }
        LiveMainActivity activity = this.liveActivity;
        if (activity != null) {
            activity.runOnUiThread(() -> refreshUserMute(userId));
        }
    }

    /** Whether the user has a song waiting in the room's queue. */
    public boolean isWaitingUser(String userId) {
        if (userId == null || this.pendingSongs == null) {
            return false;
        }
        boolean waiting = false;
        queueLock2.lock();
        for (SongInfo song : this.pendingSongs) {
            if (userId.equals(song.getLiveUserId())) {
                waiting = true;
                break;
            }
        }
        queueLock2.unlock();
        return waiting;
    }

    /** Whether the user is among the room's queue users (the users now in the room). */
    public boolean isUserInQueue(String userId) {
        if (userId == null) {
            return false;
        }
        for (QueueUser user : getOnlineUsers()) {
            if (userId.equals("" + user.userId)) {
                return true;
            }
        }
        return false;
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmapCache != null && key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /** The path the player opens for a queued song. */
    public String getSongPath(SongInfo songInfo) {
        if (songInfo == null) return null;
        // A catalogue song picked on the song page carries no path: it plays from its download.
        return songInfo.getSongPath() != null ? songInfo.getSongPath() : DownloadManager.getInstance().getSongPath(songInfo.getSongId());
    }

    /** Drops a song from the pending queue by its queue id. */
    public void removeSong(long iid) {
        if (this.pendingSongs == null) return;
        queueLock2.lock();
        for (int i = 0; i < this.pendingSongs.size(); ++i) {
            if (this.pendingSongs.get(i).getUpdateTime() == iid) {
                this.pendingSongs.remove(i);
                break;
            }
        }
        queueLock2.unlock();
    }

    /** Sends a whisper only to the user it is addressed to. */
    private void sendDirectMessage(GiftMessage message) {
        String target = message.getUserId();
        if (target != null && target.length() > 0) {
            sendMsgToUsers(message, new long[]{Long.parseLong(target)});
        }
    }

    /** The progress shown while a song loads was cancelled: the dialog goes, the load runs on. */
    private void onSongProgressCancel() {
        Logger.kLog("loadSongAsync cancelled");
        MessageHelper.dismissProgress();
    }

    private void onUserProgressCancel() {
        Logger.kLog("requestLinkMic cancelled");
        MessageHelper.dismissProgress();
    }

    /** The connection to the room was lost: the user is told, and OK leaves the room. */
    public void showDisconnectDialog2() {
        if (exiting || disconnectDialog != null) {
            return;
        }
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (top == null) {
            return;
        }
        disconnectDialog = new ConfirmDialog(top, button -> {
            disconnectDialog = null;
            LiveMainActivity activity = liveActivity;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        });
        disconnectDialog.setCancelable(false);
        disconnectDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        disconnectDialog.setMessage(AppUtils.getStringRes(com.app.hero.ui.R.string.live_disconnect));
        disconnectDialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        disconnectDialog.show();
    }

    /** Whether this user may join the chorus of the song now sung. */
    private boolean chorusEnabled;

    private void setChorusEnabled(boolean enabled) {
        this.chorusEnabled = enabled;
    }

    public boolean isChorusEnabled() {
        return chorusEnabled;
    }

    /** The singers of the song on stage ("id,id,..") join the mute table, so their mic state is kept. */
    private void updateChorusMembers(String memberIds) {
        MuteStateManager manager = this.lyricController;
        if (manager == null || memberIds == null || memberIds.length() == 0) {
            return;
        }
        for (String id : memberIds.split(",")) {
            if (id.trim().length() > 0) {
                manager.addUser(id.trim());
            }
        }
    }

    /** Tells the room that the user was taken onto the link mic of the song now sung. */
    public void sendLinkMicAcceptMsg(UserInfo user) {
        SongInfo song = this.currentSong2;
        if (user == null || song == null) {
            return;
        }
        sendMsg(buildMicRequestMessage(user, song, com.app.hero.ui.R.string.live_room_chorus_accept_msg));
    }

    /** A room message (type 9) from another user is shown in the chat panel. */
    private void postOtherMsg(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onRoomMessage(false, msg.getMsgContent());
        }
    }

    /** A gift to the singer of a challenge room raised the score; the panel shows the gift. */
    private void postScoreMsg(GiftMessage msg) {
        if (chatPanel != null) {
            chatPanel.onUserSendGift(msg);
        }
    }

    /** The accompaniment volume last set, 1 until it is changed. */
    private float accompanyVolume = 1f;

    public float getAccompanyVolume() {
        return accompanyVolume;
    }

    /** Mic (recording) volume of the room's player; 0 while no player exists. */
    public float getRecordVolume() {
        OkeLive live = okeLive;
        return live != null ? live.getRecordVolume() : 0f;
    }

    /** Ear-return (reverb) gain of the room's player; 0 while no player exists. */
    public float getReverbGain() {
        OkeLive live = okeLive;
        return live != null ? live.getReverbGain() : 0f;
    }

    /** Volume of the room's animation sounds, as setAmationVolume set it on the player. */
    public float getAnimationVolume() {
        OkeLive live = okeLive;
        return live != null ? live.getAmationVolume() : 0f;
    }

    /** A gift's SVGA animation from the room's cache, or null when it is not loaded. */
    public SvgaDrawable getCachedData(String key) {
        android.util.LruCache<String, SvgaDrawable> cache = this.dataCache;
        return cache != null && key != null ? cache.get(key) : null;
    }

    /** Playback position of the song on stage in seconds; 0 while no player exists. */
    public double getPosition() {
        OkeLive live = okeLive;
        return live != null ? live.getPosition() : 0.0d;
    }

    /** A copy of the songs waiting in the queue, taken under the queue lock. */
    public ArrayList<SongInfo> getSongList() {
        ArrayList<SongInfo> songs = new ArrayList<>();
        if (this.pendingSongs != null) {
            queueLock2.lock();
            songs.addAll(this.pendingSongs);
            queueLock2.unlock();
        }
        return songs;
    }

    /** Joins the live room with this user; the user's card travels as UTF-8 JSON. */
    public void enterRoom(long roomId, String userId, JSONObject userData) {
        OkeLive live = okeLive;
        if (live == null || userId == null || userId.isEmpty()) {
            return;
        }
        byte[] data = userData != null ? userData.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8) : null;
        live.enter(roomId, Long.parseLong(userId), data, 0);
    }

    /** A mute message (type 10) changed a user's mic: the panel redraws that user. */
    private void updateMessageView(GiftMessage message) {
        if (chatPanel != null) {
            chatPanel.onUserMuted(message);
        }
    }

    /** This user was removed from the room: told so, and OK leaves the room. */
    private void showKickDialog() {
        Activity top = ActivityStack.getInstance().getTopActivity();
        if (exiting || top == null) {
            return;
        }
        ConfirmDialog kickDialog = new ConfirmDialog(top, button -> {
            LiveMainActivity activity = liveActivity;
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        });
        kickDialog.setCancelable(false);
        kickDialog.setTitle(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_prompt_str));
        kickDialog.setMessage(String.format(AppUtils.getStringRes(com.app.hero.ui.R.string.be_shot_off_room),
                AppUtils.getStringRes(com.app.hero.ui.R.string.manager2)));
        kickDialog.setPositiveButton(AppUtils.getStringRes(com.app.hero.ui.R.string.dia_ok_str), null);
        kickDialog.show();
    }

    /** Listens to the time of the singer's YouTube video as it reaches the audience. */
    private PlaybackListener youtubeListener;

    public void setYoutubeListener(PlaybackListener listener) {
        this.youtubeListener = listener;
    }

    private void onAudioChange(float seconds) {
        remotePosition = seconds;
        PlaybackListener listener = this.youtubeListener;
        if (listener != null) {
            listener.onCurrentTime(seconds);
        }
    }

    /** When singing of the song on stage began, in ms since the epoch; 0 while no player exists. */
    public long getStartSingTime() {
        OkeLive live = okeLive;
        // The engine reports seconds, e.g. 12.5 becomes 12500 ms.
        return live != null ? (long) (live.getStartSingTime() * 1000) : 0L;
    }


    /** The first id whose cached name (see registerUserName) is name, or 0 when none is. */
    public long getIdByName(String name) {
        if (name != null && nameCache != null) {
            for (java.util.Map.Entry<Long, String> entry : nameCache.entrySet()) {
                if (name.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return 0L;
    }

    /** Every id whose cached name is name; empty when none is. */
    public ArrayList<Long> getIdsByName(String name) {
        ArrayList<Long> ids = new ArrayList<>();
        if (name != null && nameCache != null) {
            for (java.util.Map.Entry<Long, String> entry : nameCache.entrySet()) {
                if (name.equals(entry.getValue())) {
                    ids.add(entry.getKey());
                }
            }
        }
        return ids;
    }

    public void removeUserName(long id) {
        if (nameCache != null) {
            nameCache.remove(id);
        }
    }

    /** The waiting song with this song id, or null. */
    public SongInfo findSongByKey(String songId) {
        if (songId == null || this.pendingSongs == null) {
            return null;
        }
        SongInfo found = null;
        queueLock2.lock();
        for (SongInfo song : this.pendingSongs) {
            if (songId.equals(song.getSongId())) {
                found = song;
                break;
            }
        }
        queueLock2.unlock();
        return found;
    }

    /** Takes a user off the link mic of the song iid; byHost when the host removes them. */
    public void exitLinkMic(long iid, String userId, boolean byHost) {
        OkeLive live = okeLive;
        if (live != null && userId != null) {
            live.exitLm(iid, Long.parseLong(userId), byHost);
        }
    }

    /** Queues a song of sing type 0 ahead of the others; the room's mediator may route it itself. */
    public void addSongPriority(SongInfo info) {
        sendSongTop(info);
    }

    /** Queues a song of sing type 0 in turn; the room's mediator may route it itself. */
    public void addSongNormal(SongInfo info) {
        sendSongNormal(info);
    }

    /** The waiting song of this user; the room's mediator may look it up in its own queue. */
    public SongInfo findSongById2(String userId) {
        return findSongById(userId);
    }

    // Held by the room's mediator (LiveManagerMediator), which talks to the live sdk.
    /** Turns the room's gift (isGift) or car entrance animations on (1) or off (0). */
    public abstract void updateGiftVisible(boolean isGift, int visible);

    public abstract String getSongName(String userId);

    public abstract String getSessionId();

    /** Hands a room message payload to the live sdk's receiver. */
    public abstract void onMessageReceived(byte[] data);

    public abstract int getQueueCount();

    public abstract void resetUserState(CoroutineScope scope, String userId);

    public abstract LevelIconInfo getLevelInfo(int lv);

    public abstract LevelIconInfo getLevelInfoByIcon(String lvIconUrl);

    /** Forgets the room's users: the entrants waiting for a welcome and the cached user cards. */
    public void clearUsers() {
        memberLock.lock();
        cachedUsers.clear();
        memberLock.unlock();
        if (memberCache != null) {
            memberCache.evictAll();
        }
        if (userCache != null) {
            userCache.evictAll();
        }
    }

    /** The song on stage takes link-mic partners (join mode 0) rather than chorus singers. */
    public boolean isInLinkMode() {
        FriendInfo current = this.currentSongInfo;
        return current != null && current.getJoinMode() == 0;
    }

    /**
     * Shares a lyric line with the room in the frame onRecvLyric reads: sequence, text length,
     * UTF-8 text and sender id, each number 4 bytes little-endian, then encrypted.
     */
    public void sendEncryptedLyric(byte[] lyric, long seq, int userId) {
        OkeLive live = okeLive;
        if (live == null || lyric == null) {
            return;
        }
        // E.g. a 10-byte lyric makes a 22-byte frame: 4 + 4 + 10 + 4.
        byte[] frame = new byte[12 + lyric.length];
        System.arraycopy(ByteUtil.intToBytes((int) seq, false), 0, frame, 0, 4);
        System.arraycopy(ByteUtil.intToBytes(lyric.length, false), 0, frame, 4, 4);
        System.arraycopy(lyric, 0, frame, 8, lyric.length);
        System.arraycopy(ByteUtil.intToBytes(userId, false), 0, frame, 8 + lyric.length, 4);
        live.shareLyric(KCryptor.encrypt(frame));
    }

    /** An audience member's stream player follows the singer's video to this time (seconds). */
    public void seekTo(float seconds) {
        OkeLive live = okeLive;
        if (live != null) {
            live.strmPlayerYoutubeTime(seconds);
        }
    }

    /** The video stopped: the stream player no longer has an external clock to follow. */
    public void resetStreamPlayer() {
        OkeLive live = okeLive;
        if (live != null) {
            live.setExternalPlayerState(com.welrafen.okelive.ExternalPlayerState.UnStarted);
        }
    }

    /** The singer whose lyric this device now shows and saves. */
    public void setCurrentFriend(FriendInfo friend) {
        this.currentSinger = friend;
    }

    /** The users on the seats of the song on stage: its singer, then its other members. */
    private ArrayList<String> getSeatUserIds() {
        ArrayList<String> ids = new ArrayList<>();
        FriendInfo current = this.currentSongInfo;
        if (current != null) {
            if (current.getUserId() != null) {
                ids.add(current.getUserId());
            }
            String members = current.getMemberIds();
            if (members != null) {
                for (String id : members.split(",")) {
                    String memberId = id.trim();
                    if (memberId.length() > 0 && !ids.contains(memberId)) {
                        ids.add(memberId);
                    }
                }
            }
        }
        return ids;
    }

    /** Stops and frees the room's players: the song-length player and the background-music list. */
    public void releasePlayers() {
        KtvMusicPlayer player = this.durationSource;
        if (player != null) {
            player.release();
            this.durationSource = null;
        }
        stopMusic();
    }

    /** Hears users join and leave the room's queue (the song list screen). */
    private QueueListener listListener;

    public void setListListener(QueueListener listener) {
        this.listListener = listener;
    }

    private void notifyQueueListener(String userId, boolean added) {
        QueueListener listener = this.listListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (added) {
                listener.onUserAdded(userId);
            } else {
                listener.onUserRemoved(userId);
            }
        });
    }

    // Asked for by the room screens (LiveMainActivity, LivePrivateChatActivity, LiveKFriendActivity,
    // AddLiveQuickMessageActivity, LiveChorusChooseActivity, LiveApiClient).

    /** The room may not be entered again yet (isInCooldown): the user is told and the room is left. */
    public void exitCooldown() {
        MessageHelper.showWarningToast(AppUtils.getStringRes(R.string.be_kick));
        leaveRoom();
        Activity activity = this.liveActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    /** Where the remote singer is in link mode, in seconds, as the stream player last reported it. */
    public double remotePosition;

    /** The song on stage as the lyric loop reads it: its singer, and whether it is linked and live. */
    public LiveSong getCurrentSong() {
        FriendInfo current = this.currentSongInfo;
        if (current == null || current.getUserId() == null) {
            return null;
        }
        LiveSong song = new LiveSong();
        song.setSingerId(current.getUserId());
        SongState state = new SongState();
        boolean linked = current.getLinkMicUserIds() != null && !current.getLinkMicUserIds().isEmpty();
        state.setLinked(linked);
        // Role "1" is the singer of a linked song; the linked users follow its position.
        state.linkRole = current.getUserId().equals(userId) ? "1" : "0";
        state.setLive(isLivePlaying);
        state.liveState = connectState;
        song.state = state;
        return song;
    }

    /**
     * The group the user's own quick messages are kept in: connectState, the group the room page's
     * custom tab opens under and getRoomUsers labels them with.
     */
    public int quickMessageGroupId;

    public void addQuickMessage(String userId, String text) {
        chatManager.save(userId, text);
    }

    public ArrayList<TagInfo> getQuickMessages(String userId) {
        ArrayList<TagInfo> messages = getRoomUsers(userId);
        for (TagInfo message : messages) {
            message.setLevel(quickMessageGroupId);
        }
        return messages;
    }

    public void deleteQuickMessage(String userId, String text) {
        chatManager.delete(userId, text);
    }

    /** The user's quick messages by their level, in ascending level order. */
    public java.util.Map<Integer, ArrayList<TagInfo>> groupMessagesByType(String userId) {
        java.util.TreeMap<Integer, ArrayList<TagInfo>> groups = new java.util.TreeMap<>();
        for (TagInfo tag : getQuickMessages(userId)) {
            ArrayList<TagInfo> list = groups.get(tag.getLevel());
            if (list == null) {
                list = new ArrayList<>();
                groups.put(tag.getLevel(), list);
            }
            list.add(tag);
        }
        return groups;
    }

    /** Whether the user may sing on the mic: kept in the mic user list of the mute table. */
    public void setSingPrivilege(boolean allowed, String userId) {
        MuteStateManager manager = this.lyricController;
        if (manager == null) {
            return;
        }
        if (allowed) {
            manager.addUser(userId);
        } else {
            manager.removeUser(userId);
        }
    }

    /** A challenge song is running (markStarted set it; a stop reports it failed). */
    public boolean isInChallenge() {
        return active;
    }

    /** The challenge time ran out: the singer of this device stops. */
    public void finishChallenge() {
        FriendInfo current = this.currentSongInfo;
        if (current != null && current.getUserId() != null && current.getUserId().equals(userId)) {
            stopSinging();
        }
    }

    /** No network while the room loads: the disconnect dialog offers to retry or leave. */
    public void onNetworkUnavailable() {
        showDisconnectDialog2();
    }

    /** True while a reconnect may still be tried for this room entry; each call counts one try. */
    public boolean isAutoReconnect() {
        AutoReconnectHelper helper = this.lmController;
        return helper != null && helper.tryReconnect();
    }

    /** Set once the room's chat list has been set up, so the screen does not set it up twice. */
    public boolean isMsgListEnabled;

    /**
     * Leaving a room in host mode: a host on stage is asked first, and only on confirming is the
     * hosting stopped and the room closed (true: the dialog decides). Otherwise the caller closes
     * it (false).
     */
    public boolean exitRoomSafely() {
        LiveMainActivity activity = this.liveActivity;
        if (activity == null || !isPresentSinging()) {
            return false;
        }
        ConfirmDialog confirm = new ConfirmDialog(activity, button -> {
            if (button == ConfirmDialog.BUTTON_CONFIRM) {
                stopSinging();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        confirm.setTitle(AppUtils.getStringRes(R.string.dia_prompt_str));
        confirm.setMessage(AppUtils.getStringRes(R.string.live_exit_room_alert_1));
        confirm.show();
        return true;
    }

    /** The karaoke sound engine of this device; the screen releases it when the room closes. */
    public VocalVolumeController getAudioEngine() {
        return VocalVolumeController.Companion.getInstance();
    }

    /** The room screen that shows figure previews and dialogs above the room, and the room's messages (roomView). */
    public void registerCallback(LiveMainActivity activity) {
        this.mainActivity = activity;
        this.roomView = activity;
    }

    // The current user's own auction data (message type -1).
    private int selfActorPrice;
    private int selfWorth;
    private String selfOwnerId;
    private String selfOwnerName;

    public void setSelfInfo(int actorPrice, int worth, String ownerId, String ownerName) {
        this.selfActorPrice = actorPrice;
        this.selfWorth = worth;
        this.selfOwnerId = ownerId;
        this.selfOwnerName = ownerName;
    }

    /** A network check is starting: the host's music stops and the playlist forgets its track. */
    public void stopAudioMix() {
        // The engine is read once, as elsewhere here: a reconnect on another thread may drop it
        // between a check and its use.
        OkeLive live = okeLive;
        if (live != null) {
            enabled = true;
            live.switchBgMusiceOn(false);
        }
        stopMusic();
    }

    /** Asks, as the signed-in user, to join the song being sung (the engine's mic request, as for link-mic), once the server allows it (checkLmPermission). */
    public void requestChorus(long songId) {
        FriendInfo song = this.currentSongInfo;
        if (song != null) {
            new Thread(() -> checkLmPermission(song.getIid(), song.songInfo)).start();
        }
    }

    /** Leaves, or (byHost) removes a user from, the song on stage (the engine keys it by its iid, as requestChorus does). */
    public void exitChorus(long songId, String userId, boolean byHost) {
        FriendInfo song = this.currentSongInfo;
        if (song != null) {
            exitLinkMic(song.getIid(), userId, byHost);
        }
    }

    /** A private text to one user in the room; chatMessageId travels along to match the send state. */
    public void sendChatMessage(String text, String peerUserId, String peerName, String chatMessageId, int peerLevel) {
        sendWhisper(text, peerUserId, peerName, chatMessageId, peerLevel, true);
    }

    private static final int PRIVATE_PAGE_SIZE = 20;

    /**
     * Page (1-based, newest first) of the private lines kept between the signed-in user and the
     * peer; empty when there are none.
     */
    public ArrayList<ImageSpec> getLyricLines(String loginUserId, String peerUserId, int page) {
        ArrayList<ImageSpec> lines = new ArrayList<>();
        LyricProvider provider = this.lyricProvider;
        if (provider == null || peerUserId == null) {
            return lines;
        }
        for (ImageSpec spec : provider.getMessages()) {
            if (peerUserId.equals(spec.textColor) && (loginUserId == null || loginUserId.equals(spec.colorHex))) {
                lines.add(spec);
            }
        }
        // E.g. 45 lines: page 1 is 25 to 44, page 2 is 5 to 24, page 3 is 0 to 4, and page 4 is
        // empty.
        int end = lines.size() - (page - 1) * PRIVATE_PAGE_SIZE;
        if (page < 1 || end <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(lines.subList(Math.max(0, end - PRIVATE_PAGE_SIZE), end));
    }

    /** The queue as rows: each waiting song with its singer; the song on stage is the row of sing type 1 (点唱之歌). */
    public ArrayList<FriendInfo> getQueueUsers() {
        ArrayList<FriendInfo> rows = new ArrayList<>();
        for (SongInfo song : getSongList()) {
            String id = song.getLiveUserId();
            // The row whose iid matches the stage gets sing type 1 with the singer's card; others
            // get createFriendInfo's type 2.
            rows.add(currentSongInfo != null && song.getUpdateTime() == currentSongInfo.getUserIdLong()
                    ? createKFriend(song, findUser(id), id, isUserInQueue(id), 1) : createFriendInfo(song, id));
        }
        return rows;
    }

    /** Orders a song for auction: it is queued like any song, carrying its auction item. */
    public void startAuction(Activity activity, SongInfo song) {
        new Thread(() -> requestSongOrder(song, activity)).start();
    }

    /** The room's anchor (the host whose room it is); null outside a room. */
    public AnchorInfo getAnchorInfo() {
        RoomInfo info = getRoomInfo();
        return info == null || info.anchorId == null ? null : new AnchorInfo(info.anchorId);
    }

    private final LotteryManager lotteryManager = new LotteryManager();

    /** The room's lottery; the mediator hands it the room's JSON messages. */
    public LotteryManager getLotteryManager() {
        return lotteryManager;
    }

    /** The host's background music for the host music screen, read from the room's playlist. */
    public DownloadRepository downloadRepository() {
        return new HostMusicRepository(getAudioConfig());
    }

    /**
     * A queued song the user wants to join is not on this device: its file (named by the song's
     * id) is fetched through the download manager, off the main thread.
     */
    public void enterRoom(long songIid, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        new Thread(() -> {
            Message message = createMessage(fileName);
            if (message.obj instanceof Song) {
                Logger.kLog("download queued song " + songIid + ": " + fileName);
                DownloadManager.getInstance().startDownload((Song) message.obj);
            }
        }).start();
    }

    /** A user cleared to join at once (no purchase needed) is put on the mic queue of this room. */
    public void queueRemoteUser(String userId, String roomId) {
        if (userId == null || roomId == null || !roomId.equals(getRoomId())) {
            return;
        }
        try {
            requestLm(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file the engine plays for a background-music track: its downloaded copy, else the file
     * it was imported from; null for no track.
     */
    public String resolveName(BgMusicItem item) {
        if (item == null) {
            return null;
        }
        String path = item.getLocalPath();
        // An empty local path counts as none, so the imported file is used.
        return path != null && !path.isEmpty() ? path : item.getFilePath();
    }

    /** The room's background-music player is let go: the host's music stops and no track stays selected. */
    public void releaseBgMusic() {
        stopAudioMix();
    }
}
